/*
 * Resolves drawable ids by resource name through FormatUtils.getResId, with a fresh lookup on
 * every call.
 */
package com.es.view.resource;

import android.content.Context;

import com.es.common.FormatUtils;

/** Ids of the exchange drawable resources, looked up by name. */
public class DrawableIds {

	public static int downloadButton(Context context) {
		return FormatUtils.getResId(context, "drawable", "exchange_button_download");
	}

	public static int browseButton(Context context) {
		return FormatUtils.getResId(context, "drawable", "exchange_jump");
	}

	public static int openButton(Context context) {
		return FormatUtils.getResId(context, "drawable", "exchange_ad_action_bg");
	}

	/**
	 * phoneButton uses the clicked variant of the action background that openButton uses.
	 */
	public static int phoneButton(Context context) {
		return FormatUtils.getResId(context, "drawable", "exchange_ad_action_bg_clicked");
	}

	public static int placeholder(Context context) {
		return FormatUtils.getResId(context, "drawable", "exchange_zhanwei");
	}
}
