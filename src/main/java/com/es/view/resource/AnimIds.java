/*
 * Resolves the slide-in, slide-out and loading-rotation animation ids by resource name through
 * FormatUtils.getResId, with one lookup per call.
 */
package com.es.view.resource;

import android.content.Context;

import com.es.common.FormatUtils;

/** Ids of the exchange anim resources, looked up by name. */
public class AnimIds {

	public static int dialogShow(Context context) {
		return FormatUtils.getResId(context, "anim", "exchange_push_up_in");
	}

	public static int dialogHide(Context context) {
		return FormatUtils.getResId(context, "anim", "exchange_push_up_out");
	}

	public static int loadingRotate(Context context) {
		return FormatUtils.getResId(context, "anim", "exchange_progressbar");
	}
}
