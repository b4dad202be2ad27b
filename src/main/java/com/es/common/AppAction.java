/*
 * Starts the download service with the ad name, URL and a report log as intent extras. The second
 * constructor builds that log through ReportBuilder, using toReportCode to turn the action source
 * into a report mode.
 */
package com.es.common;

import android.content.Context;
import android.content.Intent;

import com.es.exchange.controller.ExchangeRequest;
import com.es.exchange.controller.ReportThread;
import com.es.exchange.controller.ReportThread.ReportBuilder;
import com.es.model.AppInfo;

import java.util.ArrayList;

public class AppAction {

	private Context context;


	/**
	 * Maps the action source to a mode: 4 or 5 give 3, 7 gives 5, 8 gives 0, and any other value
	 * gives 2; context is not read.
	 */
	public int toReportCode(Context context, int type) {
		int code = 2;
		switch (type) {
		case 4:
		case 5:
			code = 3;
			break;
		case 7:
			code = 5;
			break;
		case 8:
			code = 0;
			break;
		default:
			break;
		}
		return code;
	}

	/*
	 * context whatever context adUrl 下载地址
	 */
	public AppAction(Context context, String adUrl) {
		this.context = context;
		// Name and report log go out as empty strings, so only the URL carries data.
		Intent intent = new Intent(this.context.getApplicationContext(),
				DownloadingService.class);
		intent.putExtra("adName", "");
		intent.putExtra("adUrl", adUrl);
		intent.putExtra("reportLog", "");
		context.startService(intent);
	}

	/*
	 * Starts the download service for the app and attaches a report log
	 * built from the request.
	 */
	public AppAction(Context context, AppInfo app, int actionSource,
					int category, ExchangeRequest requestParams) {
		this.context = context;
		Intent intent = new Intent(this.context.getApplicationContext(),
				DownloadingService.class);
		intent.putExtra("adName", app.adName);
		intent.putExtra("adUrl", app.adUrl);

		ArrayList<AppInfo> appItems = new ArrayList<AppInfo>();
		appItems.add(app);

		// The log stays empty if build returns null, and then no reportLog extra is put.
		String log = "";
		// Action type is fixed at 1 and the items list holds only this app.
		ReportThread reportThread = new ReportBuilder(this.context)
				.setActionType(1).setCategory(category).setMode(toReportCode(this.context, actionSource)).setActionSource(
						actionSource).setItems(appItems).setSlotId(requestParams.slotId).setSid(requestParams.sid).build();
		if (reportThread != null) {
			log = reportThread.getReport().toString();
		}
		if (!FormatUtils.isEmpty(log)) {
			intent.putExtra("reportLog", log);
		}
		Logger.log(AppConstants.LOG_TAG, 
				String.format("Kick off Service Start'ing: adName = %1$15s\t|\tadUrl = %2$15s\t|\treportLog = %3$15s",
						app.adName, app.adUrl, log));
		context.startService(intent);
	}
}
