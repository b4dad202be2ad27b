/*
 * Turns the market's download result into UI on DownloadAskActivity: a toast when no market app is
 * installed, otherwise a dialog, the market page or a stopped download, chosen by taskStatus and
 * isForce together.
 */
package com.daldato.dxlauncher.update;

import android.widget.Toast;

import com.daldato.weather.R;
import com.market.sdk.client.MarketCallback;
import com.market.sdk.client.MarketClient;

class DownloadResultListener implements MarketCallback {
	private final DownloadAskActivity activity;
	
	DownloadResultListener(DownloadAskActivity act){
		activity = act;
	}

	@Override
	public void onResult(int taskStatus, int isForce, String downloadId) {
		boolean netValid = MarketClient.getInstance().isMarketInstalled(activity.getApplicationContext(), null);

		// A finishing activity can no longer show dialogs or toasts, so the result is dropped
		// here.
		if (activity.isFinishing()) {
			return;
		}

		// The progress dialog is cleared before any outcome is shown.
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}

		if (!netValid) {
			Toast.makeText(activity,  activity.getString(R.string.download_invalid_app_store), Toast.LENGTH_LONG).show();
		} else if (taskStatus == 0) {
			activity.showErrorDialog(activity, activity.getString(R.string.version_update_test));
		} else if (taskStatus == 1) {
			// For status 1, isForce 0 asks for confirmation with the download id, while 1 and 2
			// both mark dialogShown and open the market page; any other isForce does nothing.
			if (isForce == 0) {
				activity.showConfirmDialog(activity, downloadId);
			} else if (isForce == 1) {
				activity.dialogShown = true;
				MarketClient.getInstance().openMarketPage(activity);
			} else if (isForce == 2) {
				activity.dialogShown = true;
				MarketClient.getInstance().openMarketPage(activity);
			}
		} else if (taskStatus == 2) {
			// Status 2 matches status 1 except for isForce 1, which stops the market download
			// instead of opening the page.
			if (isForce == 0) {
				activity.showConfirmDialog(activity, downloadId);
			} else if (isForce == 1) {
				activity.dialogShown = true;
				MarketClient.getInstance().stopDownload(activity.getApplicationContext());
			} else if (isForce == 2) {
				activity.dialogShown = true;
				MarketClient.getInstance().openMarketPage(activity);
			}
		}
	}

}
