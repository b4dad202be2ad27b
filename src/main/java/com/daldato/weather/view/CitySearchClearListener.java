/*
 * Click handler for the search box's clear button that empties the input and hides the hint and
 * result list.
 */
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

	CitySearchClearListener(CitySearchPanel searchPanel,
			TextView hintView, ListView resultList) {
		this.searchPanel = searchPanel;
		this.hintView = hintView;
		this.resultList = resultList;
	}

	@Override
	public void onClick(View view) {
		// Setting the text to empty fires CitySearchTextWatcher, which takes over the
		// empty-keyword layout.
		this.searchPanel.searchInput.setText("");
		// Setting active makes the next non-empty search scroll the result list back to its top in
		// CitySearchTextWatcher.afterTextChanged.
		this.searchPanel.active = true;
		this.hintView.setVisibility(View.GONE);
		this.resultList.setVisibility(View.GONE);

	}
}
