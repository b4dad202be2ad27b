/*
 * Shows an app list in a full-window, cancelable dialog. showList keeps at most one instance by
 * dismissing any showing dialog before it builds and fills a new one. setData either attaches the
 * adapter at once (state 1) or leaves the list empty (state 0). In the empty case,
 * ShowAnimationListener starts the first load when the show animation ends, and DialogDataCallback
 * attaches the adapter. ListScrollListener then fetches more pages through the shared controller
 * and the footer view. The back key and the close button both run a hide animation whose listener
 * dismisses the dialog.
 */
package com.es.exchange.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.es.common.AppConstants;
import com.es.common.DeviceUtils;
import com.es.common.Logger;
import com.es.exchange.controller.ExchangeRequest;
import com.es.exchange.controller.LoadCallback;
import com.es.exchange.controller.ReportThread;
import com.es.model.AppInfo;
import com.es.view.resource.AnimIds;
import com.es.view.resource.LayoutIds;
import com.es.view.resource.StringIds;
import com.es.view.resource.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListDialog extends Dialog {

	Context context;
	ListView listView;
	List items;
	ExchangeRequest controller = null;
	ExchangeListManager adapter;
	/**
	 * Set by the back-key handler while the hide animation runs and cleared by
	 * HideAnimationListener, so repeated back presses start only one close.
	 */
	boolean closing = false;
	private ItemActionHandler actionHandler = null;
	LoadingIndicator loader = null;
	int pageSize = 5;
	/**
	 * -1 before setData, 1 when items were given and shown at once, and 0 when the first page must
	 * still be loaded after the show animation.
	 */
	int state = -1;
	TextView statusText;
	View loadingView;
	ImageView loadingIcon;
	LoadCallback loadCallback;
	private RelativeLayout rootLayout;
	private ViewGroup contentView;
	private Animation showAnimation, rotateAnimation;
	/**
	 * Dialog created by the last showList call; dismiss clears it.
	 */
	private static ListDialog instance = null;

	private ListDialog(Context context) {
		super(
				context,
				(!AppConstants.FULL_SCREEN) ? android.R.style.Theme_Translucent_NoTitleBar
						: android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);

		this.initViews(context);

		this.loadCallback = new DialogDataCallback(this);
	}

	private View createFooterView() {
		return ((LayoutInflater) this.context
				.getSystemService("layout_inflater")).inflate(
				LayoutIds.dialogFooter(this.context), null);
	}

	/**
	 * Keeps, in order, the items whose status is not 1 and whose package name is not already in
	 * this.items, compared without case. Example: with this.items holding a.b, incoming A.B and
	 * c.d (both status 0) yield only c.d. A null this.items, as setData leaves it, excludes
	 * nothing.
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
		}

		return data;
	}

	private void initViews(Context context) {

		this.context = context;

		this.rootLayout = (RelativeLayout) View.inflate(this.context,
				LayoutIds.listDialog(this.context), null);

		this.getWindow().setContentView(this.rootLayout,
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

		this.listView = (ListView) this.rootLayout
				.findViewById(ViewIds.listView(this.context));
		// The hide animation runs on this content frame, while the show animation runs on
		// rootLayout.
		this.contentView = (ViewGroup) this
				.findViewById(android.R.id.content);

		this.loader = new LoadingIndicator(this.context,
				this.rootLayout);
		if (AppConstants.SHOW_LOADING) {
			this.loader.show();
		}

		// Animation
		this.showAnimation = AnimationUtils.loadAnimation(this.context,
				AnimIds.dialogShow(this.context));
		this.showAnimation
				.setAnimationListener(new ShowAnimationListener(this));

		View v = this.rootLayout.findViewById(ViewIds
				.closeButton(this.context));
		v.setOnClickListener(new AnimatedCloseListener(this));

		this.setCancelable(true);

		// The footer is built once. Its icon starts spinning now, though attachAdapter keeps the
		// footer hidden until ListScrollListener shows it.
		this.loadingView = createFooterView();
		this.statusText = (TextView) this.loadingView.findViewById(ViewIds
				.footerText(this.context));
		this.loadingIcon = (ImageView) this.loadingView
				.findViewById(ViewIds.footerIcon(this.context));

		this.rotateAnimation = AnimationUtils.loadAnimation(this.context,
				AnimIds.loadingRotate(this.context));
		this.loadingIcon.startAnimation(this.rotateAnimation);

		this.actionHandler = new ActionDispatcher(this);
	}

	/**
	 * Shows a long toast instead of the dialog only when the app holds ACCESS_NETWORK_STATE and no
	 * network is found; without that permission the check is skipped. A failure to dismiss the old
	 * dialog is only logged, so the new dialog still opens.
	 */
	public static void showList(Context context, ExchangeRequest controller,
			List data) {

		if (DeviceUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")
				&& !DeviceUtils.isNetworkAvailable(context)) {
			Toast.makeText(context,
					context.getResources().getString(StringIds
							.networkUnavailable(context)),
					Toast.LENGTH_LONG).show();
		} else {
			if ((instance != null) && instance.isShowing()) {
				try {
					instance.dismiss();
				} catch (Exception e) {
					Logger.info(
                            AppConstants.LOG_TAG,
                            "Reset list dialog...", e);
				}
			}
			
			instance = new ListDialog(context);
			instance.setData(controller, data);
			instance.show();
		}
	}

	/**
	 * Case-insensitive package-name lookup that returns false for a null id or a null or empty
	 * list; entries with empty package names never match.
	 */
	private static boolean containsItem(String id, List items) {
		boolean flag = false;
		if (id != null && items != null && items.size() >= 1) {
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
	 * Needs items and controller to be set. The footer is added hidden and unclickable, and the
	 * adapter is built over items with mode 7 and the controller. The scroll listener is then
	 * installed and pageIndex is reset to 0, so its first load asks for page 2. The report uses
	 * action type 0, source 0 and pageSize (5) as column count.
	 */
	final void attachAdapter() {

		this.loadingView.setVisibility(View.INVISIBLE);
		this.loadingView.setClickable(false);

		this.listView.addFooterView(this.loadingView);

		this.adapter = new ExchangeListManager(this.listView, this.context,
				LayoutIds.dialogListItem(this.context), false, items, 7, this.controller);
		this.adapter.setItemListener(this.actionHandler);

		ListScrollListener scrollListener = new ListScrollListener(this,
				this.controller);
		if (this.listView != null) {
			this.listView.setOnScrollListener(scrollListener);
			this.controller.pageIndex = 0;
		}

		ReportThread reportThread = new ReportThread.ReportBuilder(this.context)
				.setActionType(0).setActionSource(0).setColumnCount(this.pageSize)
				.setMode(7).setItems(this.items).setSlotId(this.controller.slotId)
				.setSid(this.controller.sid).build();
		if (reportThread != null) {
			reportThread.start();
		}
	}

	/**
	 * Reached from the close button directly and from the back key after closing is set; each call
	 * loads a fresh hide animation.
	 */
	final void animateClose() {
		Animation animation = AnimationUtils.loadAnimation(this.context,
				AnimIds.dialogHide(this.context));
		animation
				.setAnimationListener(new HideAnimationListener(this));
		this.contentView.startAnimation(animation);
	}

	/**
	 * A null request becomes a new ExchangeRequest. Items are shown at once only when they are
	 * non-empty and the controller's sid is non-empty. Otherwise the sid is set empty, and state 0
	 * makes the show animation trigger a load.
	 */
	public void setData(ExchangeRequest req, List items) {
		this.controller = req;

		if (this.controller == null) {
			this.controller = new ExchangeRequest();
		}
		this.items = null;
		this.listView.setAdapter(null);

		if ((items != null) && (items.size() > 0)
				&& !TextUtils.isEmpty(this.controller.sid)) {
			this.items = filterNewItems(items);
			this.state = 1;
			this.loader.hide();
			this.attachAdapter();
		} else {
			this.items = null;
			this.state = 0;

			if (!TextUtils.isEmpty(this.controller.sid)) {
				this.controller.sid = "";
			}
		}
	}

	/**
	 * Clearing instance keeps showList from dismissing a dialog that is already gone.
	 */
	public void dismiss() {
		super.dismiss();
		instance = null;
	}

	/**
	 * Back is consumed while the dialog is showing and not closing; closing is set under the
	 * dialog's lock before the animation starts. During closing, back returns false and skips the
	 * default Dialog key handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (this.isShowing() && (!this.closing)) {
				synchronized (this) {
					this.closing = true;
					this.animateClose();
				}
				handled = true;
			}
			break;
		default:
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * The show animation starts only after super.show, and its listener may then begin the first
	 * load.
	 */
	public void show() {
		super.show();
		this.rootLayout.startAnimation(this.showAnimation);
	}
}
