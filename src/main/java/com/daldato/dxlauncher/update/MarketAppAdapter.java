/*
 * List adapter over MarketDownloadAskActivity's options array, one text row per entry, reading the
 * array and inflater straight from the activity; item ids are the row positions.
 */
package com.daldato.dxlauncher.update;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldato.weather.R;

class MarketAppAdapter extends BaseAdapter {

	private final MarketDownloadAskActivity activity;
	
	MarketAppAdapter(MarketDownloadAskActivity act){
		activity = act;
	}

	@Override
	public int getCount() {
		return activity.options.length;
	}

	@Override
	public Object getItem(int position) {
	    return activity.options[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only fresh rows are inflated; the text is set on every call so a recycled row never
		// keeps an old label.
		if (convertView == null) {
			convertView = activity.inflater.inflate(R.layout.activity_market_list_item, parent, false);
		}
		
		((TextView) convertView.findViewById(R.id.text)).setText(activity.options[position]);
		
		return convertView;
	}
}
