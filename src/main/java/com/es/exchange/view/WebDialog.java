/*
 * A dialog that shows one URL in a web view inside a layout resolved by name. It hides the three
 * navigation buttons' containers and wires the close button to a listener. show starts a slide-in
 * animation with a listener built on this dialog. onAnimationFinished shows the loading view and
 * loads the URL, and onPageLoaded hides the loading view.
 */
package com.es.exchange.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.es.common.AppConstants;
import com.es.common.FormatUtils;

/** A page shown in a full-screen dialog over the list. */
public class WebDialog extends Dialog {

	Context context;
	private String url;
	private View webMain;
	private View loadingView;
	private WebView webView;

	public WebDialog(Context context, String url) {
		// The theme follows the global FULL_SCREEN flag: full screen without a title bar, or only
		// no title bar.
		super(context, AppConstants.FULL_SCREEN ? android.R.style.Theme_NoTitleBar_Fullscreen
				: android.R.style.Theme_NoTitleBar);
		this.context = context;
		this.url = url;
		setContentView(FormatUtils.getResId(context, "layout", "exchange_clould_dialog"));
		this.webMain = findViewById(FormatUtils.getResId(context, "id", "exchange_web_main"));
		this.loadingView = findViewById(FormatUtils.getResId(context, "id", "exchange_loading_view"));
		this.webView = (WebView) findViewById(FormatUtils.getResId(context, "id", "webView"));
		// the dialog only closes: no back/forward/reload here (each button hides with its word)
		((View) findViewById(FormatUtils.getResId(context, "id", "exchange_pre")).getParent()).setVisibility(View.GONE);
		((View) findViewById(FormatUtils.getResId(context, "id", "exchange_next")).getParent()).setVisibility(View.GONE);
		((View) findViewById(FormatUtils.getResId(context, "id", "exchange_reflesh")).getParent()).setVisibility(View.GONE);
		findViewById(FormatUtils.getResId(context, "id", "exchange_cancel")).setOnClickListener(
				new WebDialogCloseListener(this));
		// JavaScript is on, and the chrome, page and download events go to helper objects, each
		// built with this dialog.
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebChromeClient(new WebDialogChromeClient(this));
		this.webView.setWebViewClient(new ErrorViewClient(this));
		this.webView.setDownloadListener(new DownloadStartListener(this));
	}

	@Override
	public void show() {
		super.show();
		Animation animation = AnimationUtils.loadAnimation(this.context,
				FormatUtils.getResId(this.context, "anim", "exchange_push_up_in"));
		animation.setAnimationListener(new AnimationEndListener(this));
		// The animation runs on the content view, not on the dialog window.
		this.webMain.startAnimation(animation);
	}

	/** The dialog has slid in: load the page. */
	void onAnimationFinished() {
		// The loading view is shown before loadUrl and stays until onPageLoaded hides it.
		this.loadingView.setVisibility(View.VISIBLE);
		this.webView.loadUrl(this.url);
	}

	void onPageLoaded() {
		this.loadingView.setVisibility(View.GONE);
	}
}
