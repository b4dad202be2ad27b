/*
 * Turns a click on a promoted app into an action. handleItemClick launches the app when its
 * package is installed, opens a nested list for "sdk" URLs and places a call for "telephone" URLs.
 * Otherwise it picks a route from the item's actionModel: start a download, show a detail dialog,
 * fire a VIEW intent or show a web dialog. Every route except the nested list and the call first
 * builds a ReportThread carrying the item, slot id and sid. That thread is started only when the
 * builder returns non-null.
 */
package com.es.exchange.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.es.model.AppInfo;
import com.es.common.AppAction;
import com.es.common.AppConstants;
import com.es.common.DeviceUtils;
import com.es.common.FormatUtils;
import com.es.exchange.view.ExchangeDialog;
import com.es.exchange.view.ListDialog;
import com.es.exchange.view.ReportDialog;
import com.es.exchange.view.WebDialog;

public class ExchangeActions
{
	/**
	 * Reports action type 7 with mode 3, then hands the item, actionSource and config to a new
	 * AppAction, which is not stored.
	 */
	static private void startDownload(Context context, ExchangeRequest config, int actionSource, AppInfo item)
	{
		ReportThread reportThread = new ReportThread.ReportBuilder(context).setActionType(7)
				.setCategory(0).setMode(3).setActionSource(actionSource).setItems(new AppInfo[] { item })
				.setSlotId(config.slotId).setSid(config.sid).build();
		if (reportThread != null)
		{
			reportThread.start();
		}
		new AppAction(context, item, actionSource, 0, config);
	}

	/**
	 * Reports action type 2, then shows ExchangeDialog or ReportDialog as
	 * AppConstants.USE_EXCHANGE_DIALOG selects; both receive req.index.
	 */
	static private void showExchangeDialog(ItemRequest req, Context context, ExchangeRequest config,
			int actionSource, AppInfo item)
	{
		ReportThread reportThread = new ReportThread.ReportBuilder(context).setActionType(2).setCategory(0)
				.setMode(3).setActionSource(actionSource).setItems(new AppInfo[] { item })
				.setSlotId(config.slotId).setSid(config.sid).build();
		if (reportThread != null)
		{
			reportThread.start();
		}
		if (AppConstants.USE_EXCHANGE_DIALOG)
		{
			ExchangeDialog dialog = new ExchangeDialog(context, item, actionSource, req.index, config);
			dialog.show();
		}
		else
		{
			// The style is found by name at runtime, so if no style called
			// exchange_dialog_download_window exists, getIdentifier returns 0.
			int downloadWindow = context.getResources()
					.getIdentifier("exchange_dialog_download_window", "style", context.getPackageName());
			ReportDialog dialog = new ReportDialog(context, item, actionSource, req.index, config, downloadWindow);
			dialog.show();
		}
	}

	/**
	 * Reports action type 2 and opens item.url with an ACTION_VIEW intent, so the system picks the
	 * handler for the URL's scheme.
	 */
	static private void openViewIntent(Context context, ExchangeRequest config, int actionSource, AppInfo item)
	{
		ReportThread reportThread = new ReportThread.ReportBuilder(context).setActionType(2).setCategory(0)
				.setMode(3).setActionSource(actionSource).setItems(new AppInfo[] { item })
				.setSlotId(config.slotId).setSid(config.sid).build();
		if (reportThread != null)
		{
			reportThread.start();
		}
		Uri uri = Uri.parse(item.url);
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		context.startActivity(intent);
	}

	/**
	 * Reports action type 2 like the other non-download routes, then shows item.url inside a
	 * WebDialog rather than leaving the app.
	 */
	static private void showWebDialog(Context context, ExchangeRequest config, int actionSource, AppInfo item)
	{
		ReportThread reportThread = new ReportThread.ReportBuilder(context).setActionType(2).setCategory(0)
				.setMode(3).setActionSource(actionSource).setItems(new AppInfo[] { item })
				.setSlotId(config.slotId).setSid(config.sid).build();
		if (reportThread != null)
		{
			reportThread.start();
		}
		WebDialog dialog = new WebDialog(context, item.url);
		dialog.show();
	}

	/**
	 * actionSource is forwarded unchanged to every report and dialog. clickDownload is true when
	 * the row's action button was pressed rather than the row itself.
	 */
	static public void handleItemClick(ItemRequest req, Context context, ExchangeRequest config, int actionSource,
			boolean clickDownload)
	{
		AppInfo item = req.promoter;
		// Installation is checked on each click, so an app installed after the list was built is
		// opened instead of downloaded.
		if (DeviceUtils.isInstalled(item.packageName, context))
		{
			openApp(context, config, actionSource, item);
		}
		else
		{
			Uri uri = Uri.parse(item.url);
			String scheme = uri.getScheme();
			if ((scheme != null) && (scheme.equalsIgnoreCase("sdk")))
			{
				String sdkName = uri.getAuthority();
				ExchangeRequest newConfig = new ExchangeRequest(sdkName);
				newConfig.layoutType = 7;
				ListDialog.showList(context, newConfig, null);
			}
			else if ((scheme != null) && (scheme.equalsIgnoreCase("telephone")))
			{
				String number = uri.getAuthority();
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));
				context.startActivity(intent);
			}
			else
			{
				int model = item.actionModel;
				// A click on the download button skips the detail dialog
				if ((clickDownload) && (model == 0))
				{
					model = 1;
				}
				// Model 1 downloads, 0 shows the detail dialog, 3 opens a VIEW intent, and 2 or 4
				// show a web dialog; any other value does nothing. Example: actionModel 0 with
				// clickDownload true becomes 1 and downloads.
				switch (model)
				{
					case 1:
					{
						startDownload(context, config, actionSource, item);
						break;
					}
					case 0:
					{
						showExchangeDialog(req, context, config, actionSource, item);
						break;
					}
					case 3:
					{
						openViewIntent(context, config, actionSource, item);
						break;
					}
					case 2:
					case 4:
					{
						showWebDialog(context, config, actionSource, item);
						break;
					}

				}
			}
		}
	}

	/**
	 * Reports action type 5 with mode 0. It then opens launchUrl when that is non-empty and
	 * otherwise launches by package name.
	 */
	static private void openApp(Context context, ExchangeRequest config, int actionSource, AppInfo item)
	{
		ReportThread reportThread = new ReportThread.ReportBuilder(context).setActionType(5).setCategory(0)
				.setMode(0).setActionSource(actionSource).setItems(new AppInfo[] { item })
				.setSlotId(config.slotId).setSid(config.sid).build();
		if (reportThread != null)
		{
			reportThread.start();
		}
		if (!FormatUtils.isEmpty(item.launchUrl))
		{
			FormatUtils.openUrl(context, item.launchUrl);
		}
		else
		{
			FormatUtils.launchApp(context, item.packageName);
		}
	}
}
