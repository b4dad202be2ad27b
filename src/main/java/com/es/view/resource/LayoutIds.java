/*
 * Resolves layout ids by resource name through FormatUtils.getResId, with one lookup per call.
 */
package com.es.view.resource;

import android.content.Context;

import com.es.common.FormatUtils;

/** Ids of the exchange layout resources, looked up by name. */
public class LayoutIds {

	public static int headerLayout(Context context) {
		return FormatUtils.getResId(context, "layout", "exchange_recom_header");
	}

	public static int listDialog(Context context) {
		return FormatUtils.getResId(context, "layout", "exchange_full_screen_list");
	}

	/**
	 * dialogFooter and listFooter resolve the same layout name, as do dialogListItem and listItem.
	 * The dialog and the plain list therefore share one footer and one row layout, and changing a
	 * name here splits them.
	 */
	public static int dialogFooter(Context context) {
		return FormatUtils.getResId(context, "layout", "exchange_component_back_bottom");
	}

	public static int dialogListItem(Context context) {
		return FormatUtils.getResId(context, "layout", "exchange_component_foucused_app");
	}

	public static int listFooter(Context context) {
		return FormatUtils.getResId(context, "layout", "exchange_component_back_bottom");
	}

	public static int listItem(Context context) {
		return FormatUtils.getResId(context, "layout", "exchange_component_foucused_app");
	}

	public static int reportDialog(Context context) {
		return FormatUtils.getResId(context, "layout", "exchange_download_dialog");
	}

	public static int downloadNotification(Context context) {
		return FormatUtils.getResId(context, "layout", "exchange_download_notification");
	}
}
