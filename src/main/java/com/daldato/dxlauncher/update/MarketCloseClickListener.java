/*
 * Close button on the market chooser that clears UpdateChecker's static suppression flag before
 * finishing the chooser.
 */
package com.daldato.dxlauncher.update;

import android.view.View;

class MarketCloseClickListener implements View.OnClickListener {

	private final MarketDownloadAskActivity activity;
	
	MarketCloseClickListener(MarketDownloadAskActivity act){
		activity = act;
	}

	/**
	 * NOTE: should call setUpdateSuppressed(false) here
	 */
	@Override
	public void onClick(View v) {
		UpdateChecker.setUpdateSuppressed(false);
		activity.finish();
	}
}
