/*
 * Resolves view ids of the "id" resource type by name through FormatUtils.getResId, with a fresh
 * lookup on every call. Several names are shared with strings in StringIds, but each lookup passes
 * its own type.
 */
package com.es.view.resource;

import android.content.Context;

import com.es.common.FormatUtils;

/** Ids of the exchange id resources, looked up by name. */
public class ViewIds {

	public static int actionButton(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_ad_action_btn");
	}

	public static int icon(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_icon");
	}

	public static int openType(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_open_type");
	}

	/**
	 * subtitle resolves exchange_name, while nameText below resolves exchange_appname, a different
	 * view.
	 */
	public static int subtitle(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_name");
	}

	public static int summary(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_des");
	}

	/**
	 * price resolves exchange_size0. The id named exchange_size is the one sizeText returns.
	 */
	public static int price(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_size0");
	}

	public static int developerText(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_dev");
	}

	public static int nameText(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_appname");
	}

	/**
	 * This has the same name as StringIds.getCountLabel but a different resource type, so the two
	 * ids differ.
	 */
	public static int sizeText(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_size");
	}

	public static int descriptionText(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_description");
	}

	public static int iconImage(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_appIcon");
	}

	public static int confirmButton(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_ok");
	}

	/**
	 * This is the exchange_cancel id that WebDialog also looks up directly for its close button.
	 */
	public static int cancelButton(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_cancel");
	}

	public static int listView(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_list");
	}

	public static int closeButton(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_back");
	}

	/**
	 * footerText resolves exchange_more, the name that StringIds.loading uses for a string.
	 */
	public static int footerText(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_more");
	}

	public static int footerIcon(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_loading");
	}

	public static int notificationTitle(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_title");
	}

	public static int notificationProgressText(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_progress_text");
	}

	public static int notificationProgressBar(Context context) {
		return FormatUtils.getResId(context, "id", "exchange_progress_bar");
	}
}
