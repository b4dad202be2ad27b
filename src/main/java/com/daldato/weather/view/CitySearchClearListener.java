package com.daldato.weather.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Clears the search input and hides the hint and the result list.
 */
class CitySearchClearListener implements View.OnClickListener {
	final CitySearchPanel searchPanel;
	final TextView hintView;
	final ListView resultList;

	CitySearchClearListener(CitySearchPanel paramCitySearchPanel,
			TextView paramTextView, ListView paramListView) {
		this.searchPanel = paramCitySearchPanel;
		this.hintView = paramTextView;
		this.resultList = paramListView;
	}

	@Override
	public void onClick(View view) {
		this.searchPanel.searchInput.setText("");
		this.searchPanel.active = true;
		this.hintView.setVisibility(View.GONE);
		this.resultList.setVisibility(View.GONE);

	}
}
