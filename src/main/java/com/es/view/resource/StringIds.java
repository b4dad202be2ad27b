/*
 * Resolves string ids by resource name through FormatUtils.getResId, with one lookup per call.
 */
package com.es.view.resource;

import android.content.Context;

import com.es.common.FormatUtils;

/** Ids of the exchange string resources, looked up by name. */
public class StringIds {

	public static int networkUnavailable(Context context) {
		return FormatUtils.getResId(context, "string", "exchange_network_break_alert");
	}

	public static int open(Context context) {
		return FormatUtils.getResId(context, "string", "exchange_action_open");
	}

	public static int visit(Context context) {
		return FormatUtils.getResId(context, "string", "exchange_action_browse");
	}

	public static int download(Context context) {
		return FormatUtils.getResId(context, "string", "exchange_action_download");
	}

	public static int backToTop(Context context) {
		return FormatUtils.getResId(context, "string", "exchange_back_to_top");
	}

	/**
	 * loading resolves exchange_more, a name that ViewIds.footerText also uses, for a view id.
	 */
	public static int loading(Context context) {
		return FormatUtils.getResId(context, "string", "exchange_more");
	}

	/**
	 * This resolves exchange_size, the same name that ViewIds.sizeText uses for an id.
	 */
	public static int getCountLabel(Context context) {
		return FormatUtils.getResId(context, "string", "exchange_size");
	}
}
