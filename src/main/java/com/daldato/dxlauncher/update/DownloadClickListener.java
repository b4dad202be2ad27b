/*
 * Click handler on the ask screen's download view that takes one of two paths from the update
 * config: in async mode it hides the ask screen and opens the market chooser for a result;
 * otherwise it hands off to the activity's market-or-fallback routine.
 */
package com.daldato.dxlauncher.update;

import android.content.Intent;
import android.view.View;

class DownloadClickListener implements View.OnClickListener {

	private final DownloadAskActivity activity;
	
	DownloadClickListener(DownloadAskActivity act){
		activity = act;
	}

	@Override
	public void onClick(View v) {
		if (UpdateConfigManager.getInstance(activity.getApplicationContext()).isAsyncUpdateMode()) {
			Intent intent = new Intent(activity, MarketDownloadAskActivity.class);
			activity.mainView.setVisibility(View.INVISIBLE);
			activity.startActivityForResult(intent, 0);
		} else {
			activity.openMarketOrFallback();
		}
	}
}
