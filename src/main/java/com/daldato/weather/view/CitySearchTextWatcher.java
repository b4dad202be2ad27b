/*
 * Drives the city search box as the user types. onTextChanged stores the lowercased text in the
 * panel's keyword and toggles the default layout. afterTextChanged either shows the hint for empty
 * input or runs a search on the trimmed keyword, scrolls to the top on the first search after a
 * reset, and rewrites the input with the trimmed text. The active flag is shared with
 * CitySearchClearListener.
 */
package com.daldato.weather.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

/**
 * Search edittext watcher
 */
class CitySearchTextWatcher implements TextWatcher {
	final CitySearchPanel searchPanel;
	final TableLayout layout;
	final TextView hintView;
	final ListView resultList;

	CitySearchTextWatcher(CitySearchPanel searchPanel,
			TableLayout tableLayout, TextView textView, ListView resultList) {
		this.searchPanel = searchPanel;
		this.layout = tableLayout;
		this.hintView = textView;
		this.resultList = resultList;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int j, int k) {

		// The keyword is read from the input box, not from charSequence, and lowercased, so
		// searches ignore case.
		searchPanel.keyword = searchPanel.searchInput.getText().toString()
				.toLowerCase();
		if (searchPanel.keyword == null
				|| searchPanel.keyword.length() == 0) {
			this.hintView.setVisibility(View.GONE);
			this.resultList.setVisibility(View.GONE);
			this.layout.setVisibility(View.VISIBLE);
		} else {
			// The table layout is made INVISIBLE rather than GONE, so it keeps its space while
			// results are shown.
			this.layout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (searchPanel.keyword == null
				|| searchPanel.keyword.length() == 0) {
			searchPanel.hintView.setVisibility(View.VISIBLE);

			// Empty input re-arms active, so the next search scrolls its results to the top.
			searchPanel.active = true;
		} else {
			searchPanel.refreshResults(searchPanel.keyword.trim());
			// The scroll happens only once per reset of active, so results stay where the user
			// left them while typing.
			if (this.searchPanel.active) {
				this.searchPanel.resultList
						.setSelectionAfterHeaderView();
				this.searchPanel.active = false;
			}
			// Leading or trailing spaces are stripped from the box. For example, "  ab" becomes
			// "ab" with the caret at 2. setText fires the watcher again, but the text is then
			// already trimmed, so this branch does not repeat.
			if (!searchPanel.keyword.trim().equals(
					searchPanel.keyword)) {
				searchPanel.keyword = searchPanel.keyword
						.trim();
				searchPanel.searchInput
						.setText(searchPanel.keyword);
				searchPanel.searchInput
						.setSelection(searchPanel.keyword
								.length());
			}
			searchPanel.hintView.setVisibility(View.GONE);
		}
	}
}
