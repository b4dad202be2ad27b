/*
 * Dialog button that stops the market download through the MarketClient singleton and then
 * finishes the ask activity, whichever button was pressed.
 */
package com.daldato.dxlauncher.update;

import android.content.DialogInterface;

import com.market.sdk.client.MarketClient;

class StopDownloadClickListener implements DialogInterface.OnClickListener {
	
	private final DownloadAskActivity activity;
	StopDownloadClickListener(DownloadAskActivity act){
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MarketClient.getInstance().stopDownload(activity.getApplicationContext());
		activity.finish();
	}

}
