/*
 * Runs an inline, paged app list inside a host container. The constructor empties the controller's
 * sid, shows a loading indicator and requests the first page. FirstPageCallback then stores the
 * items and calls startLoading, which attaches the footer and ExchangeListManager, sends a first
 * report, sizes the container and installs ScrollLoadListener. That listener and NextPageCallback
 * append later pages, using this object's package fields for items, adapter, footer views,
 * pageSize and pageCount. The footer shows the update time, then a spinner with loading text, and
 * finally either a back-to-top prompt or nothing.
 */
package com.es.exchange.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.es.common.AppConstants;
import com.es.common.DeviceUtils;
import com.es.common.FormatUtils;
import com.es.common.Logger;
import com.es.exchange.controller.ExchangeRequest;
import com.es.exchange.controller.LoadCallback;
import com.es.exchange.controller.ReportThread;
import com.es.model.AppInfo;
import com.es.view.resource.AnimIds;
import com.es.view.resource.LayoutIds;
import com.es.view.resource.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListFooterManager {

	/**
	 * Sent as the report mode for the first page and for every later page.
	 */
	public int pageSize = 8;
	Context context;
	ListView listView;
	List items;
	ExchangeListManager adapter;
	private View container;
	View footerView;
	TextView footerText;
	ImageView footerIcon;
	/**
	 * Column count for the first page's report; NextPageCallback adds the page index to it for
	 * later reports.
	 */
	int pageCount = 5;
	private ExchangeRequest controller;
	private ItemActionHandler actionHandler;

	public ListFooterManager(Context context, ViewGroup container,
			ListView listView, ExchangeRequest controller,
			ItemActionHandler actionHandler) {
		this.container = container;
		this.context = context;
		this.listView = listView;
		this.controller = controller;
		this.actionHandler = actionHandler;
		if (!TextUtils.isEmpty(this.controller.sid)) {
			this.controller.sid = "";
		}
		LoadingIndicator loader = new LoadingIndicator(this.context, container);
		if (AppConstants.SHOW_LOADING) {
			loader.show();
		}

		LoadCallback loadCallback = new FirstPageCallback(this, loader);
		// startLoading uses the footer built by initFooter, so initFooter must have run before
		// FirstPageCallback fires.
		this.controller.load(this.context, loadCallback);

		this.initFooter();
	}

	/**
	 * Same filter as ListDialog's: items with status 1, or with a package name already in
	 * this.items (case ignored), are dropped, and order is kept. Here this.items is iterated with
	 * no null check, so it must be set. In debug mode the names are logged before and after
	 * filtering.
	 */
	List filterNewItems(List items) {

		List data = new ArrayList();

		Iterator it = items.iterator();
		while (it.hasNext()) {
			AppInfo currentItem = (AppInfo) it.next();
			if (currentItem.status != 1
					&& !containsItem(currentItem.packageName, this.items)) {
				data.add(currentItem);
			}
		}

		if (AppConstants.DEBUG_MODE) {

			StringBuilder idStr = new StringBuilder();
			StringBuilder oriIdStr = new StringBuilder();
			it = data.iterator();
			while (it.hasNext()) {
				AppInfo currentItem = (AppInfo) it.next();
				idStr.append(currentItem.name);
				idStr.append(", ");
			}
			it = items.iterator();
			while (it.hasNext()) {
				AppInfo currentItem = (AppInfo) it.next();
				oriIdStr.append(currentItem.name);
				oriIdStr.append(", ");
			}
			Logger.info(
                    AppConstants.LOG_TAG,
                    "Showing next page data, before filtered: "
                            + oriIdStr.toString());
			Logger.info(
                    AppConstants.LOG_TAG,
                    "Showing next page data, after filtered: "
                            + idStr.toString());
		}

		return data;
	}

	/**
	 * The label is four characters ending in a colon, followed by five spaces and the current
	 * time. Both spans run from index 4, the first space, to the end, so only the time part is
	 * 12sp and gray.
	 */
	private void initFooter() {
		this.footerView = ((LayoutInflater) context
				.getSystemService("layout_inflater")).inflate(
				LayoutIds.listFooter(this.context), null);
		this.footerText = (TextView) this.footerView
				.findViewById(ViewIds.footerText(this.context));
		String now = FormatUtils.getCurrentTime();
		SpannableString footerTextStr = new SpannableString("更新于:     " + now);
		// AbsoluteSizeSpan(int) takes pixels, so 12sp is converted with the display metrics first.
		float spSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12,
				this.context.getResources().getDisplayMetrics());
		footerTextStr.setSpan(new AbsoluteSizeSpan((int) spSize), 4,
				footerTextStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		footerTextStr.setSpan(new ForegroundColorSpan(Color.GRAY), 4,
				footerTextStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.footerText.setText(footerTextStr);

		this.footerIcon = (ImageView) this.footerView.findViewById(ViewIds
				.footerIcon(this.context));
		// The icon is hidden but already rotating, so it spins as soon as ScrollLoadListener makes
		// it visible.
		this.footerIcon.setVisibility(View.GONE);

		Animation rotation = AnimationUtils.loadAnimation(this.context,
				AnimIds.loadingRotate(this.context));
		this.footerIcon.startAnimation(rotation);
	}

	private static boolean containsItem(String id, List items) {
		boolean flag = false;
		if (id != null) {
			Iterator it = items.iterator();
			while (it.hasNext()) {
				AppInfo currentItem = (AppInfo) it.next();
				if (!TextUtils.isEmpty(currentItem.packageName)
						&& id.equalsIgnoreCase(currentItem.packageName)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Height in dip is rows times (ITEM_HEIGHT + 1), where rows is the smaller of MAX_ROWS and the
	 * item count. For example, 3 items with MAX_ROWS 5 and ITEM_HEIGHT 60 give 183 dip, which is
	 * then converted to pixels.
	 */
	private void adjustListHeight() {
		int i = AppConstants.MAX_ROWS;
		if (AppConstants.MAX_ROWS > this.items.size()) {
			i = this.items.size();
		}
		ViewGroup.LayoutParams lp = this.container.getLayoutParams();
		lp.height = DeviceUtils.dipToPx(i * (AppConstants.ITEM_HEIGHT + 1),
				this.context);
		this.container.setLayoutParams(lp);
	}

	/**
	 * Gets the first page's items as stored, unfiltered. The footer is shown and added before the
	 * adapter is built. pageIndex is reset to 0 after the listener is installed, so the first
	 * scroll load requests page 2.
	 */
	public void startLoading(int mode) {

		this.footerView.setVisibility(View.VISIBLE);
		this.listView.addFooterView(this.footerView);
		this.adapter = new ExchangeListManager(this.listView, this.context,
				LayoutIds.listItem(this.context), false, items, 8, controller);
		if (actionHandler != null) {
			this.adapter.setItemListener(this.actionHandler);
		}

		ReportThread reportThread = new ReportThread.ReportBuilder(this.context)
		.setActionType(0)
		.setActionSource(0)
		.setColumnCount(this.pageCount)
		.setMode(this.pageSize)
		.setItems(this.items)
		.setSlotId(this.controller.slotId)
		.setSid(this.controller.sid)
		.build();
		if (reportThread != null) {
			reportThread.start();
		}

		if (!AppConstants.FIXED_HEIGHT) {
			this.adjustListHeight();
		}

		ScrollLoadListener scrollListener = new ScrollLoadListener(this,
				this.controller);
		if (this.listView != null) {
			this.listView.setOnScrollListener(scrollListener);
			this.controller.pageIndex = 0;
		}
	}
}
