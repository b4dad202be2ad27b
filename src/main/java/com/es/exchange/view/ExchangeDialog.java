/*
 * An alert dialog that shows one app's title, developer, optional formatted size and description,
 * with download and cancel buttons. The download click reports a click event with the dialog's
 * mode, its page index and the request's slot and sid. It then hands the app to AppAction and
 * cancels the dialog.
 */
package com.es.exchange.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.es.common.AppAction;
import com.es.common.AppConstants;
import com.es.common.FormatUtils;
import com.es.exchange.controller.ExchangeRequest;
import com.es.exchange.controller.ReportThread;
import com.es.model.AppInfo;
import com.es.view.resource.StringIds;

import java.util.ArrayList;

/** The detail dialog of an app as a plain AlertDialog: download or cancel. */
public class ExchangeDialog extends AlertDialog implements DialogInterface.OnClickListener {

	Context context;
	private final AppInfo app;
	private final int mode;
	private final int pageIndex;
	private final ExchangeRequest request;

	public ExchangeDialog(Context context, AppInfo app, int mode, int pageIndex, ExchangeRequest req) {
		super(context);
		this.context = context;
		this.app = app;
		this.mode = mode;
		this.pageIndex = pageIndex;
		this.request = req;
		setTitle(app.title);
		StringBuilder message = new StringBuilder();
		message.append("开发:").append(app.developer).append('\n');
		// The size line appears only when the global showSize flag is set.
		if (AppConstants.showSize) {
			message.append(FormatUtils.formatCount(context, app.size)).append('\n');
		}
		message.append(app.description);
		setMessage(message);
		setButton(BUTTON_POSITIVE, context.getString(StringIds.download(context)), this);
		// Cancel has a listener of its own, so this class's onClick serves only the positive
		// button.
		setButton(BUTTON_NEGATIVE, "取消", new CancelClickListener(this));
	}

	public void onClick(DialogInterface dialog, int which) {
		ArrayList values = new ArrayList();
		values.add(this.app);
		ReportThread clickReportThread = new ReportThread.ReportBuilder(this.context)
				.setActionType(3)
				.setActionSource(this.pageIndex)
				.setMode(this.mode)
				.setItems(values)
				.setSlotId(this.request.slotId)
				.setSid(this.request.sid)
				.build();
		if (clickReportThread != null) {
			clickReportThread.start();
		}
		// AppAction is built only for what its constructor does; the instance is not kept.
		new AppAction(this.context, this.app, this.mode, this.pageIndex, this.request);
		dialog.cancel();
	}
}
