/*
 * Shows a URL in a WebView with an optional navigation bar. onCreate reads an ExchangeConfig
 * parcel from the "configs" extra and applies theme, orientation and full-screen flags before any
 * content exists. It then resolves resource ids by name, inflates the layout, configures the
 * WebView and loads the "url_key" extra. Without a URL it asks the static requestConfig, if set,
 * to load, and UrlLoadCallback decides what follows. Other classes in the package reach directly
 * into the package-private webView, loadingView, progressBar, url, context and exchangeConfig
 * fields.
 */
package com.es.exchange.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.es.common.AppConstants;
import com.es.common.DeviceUtils;
import com.es.common.FormatUtils;
import com.es.common.Logger;
import com.es.exchange.controller.ExchangeRequest;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ExchangeWebActivity extends Activity
{
	/**
	 * Read directly by the navigation listeners and web clients in this package.
	 */
	WebView webView;
	ViewGroup loadingView;
	ProgressBar progressBar;
	String url;
	Context context;
	private View actionBar;
	private ImageView closeButton;
	private ImageView reloadButton;
	private ImageView backButton;
	private ImageView forwardButton;
	private ViewGroup webContainer;
	/**
	 * This id and the ones below are filled by resolveResourceIds from resource names at runtime
	 * rather than from generated constants.
	 */
	private int layoutId;
	private int loadingViewId;
	private int webViewId;
	private int cancelId;
	private int reloadId;
	private int preId;
	private int nextId;
	private int webContainerId;
	private int loadingProgressId;
	private int actionBarId;
	private int preIconId;
	private int preDisabledIconId;
	private int nextIconId;
	private int nextDisabledIconId;
	private static ExchangeRequest requestConfig = null;
	ExchangeConfig exchangeConfig;
	private static final String logTag = ExchangeWebActivity.class
			.getName();

	// The app cache setters are looked up by reflection; a missing method is ignored
	private void enableAppCache(WebSettings settings)
	{
		try
		{
			// If WebSettings has no setAppCacheEnabled, getMethod throws NoSuchMethodException
			// here and none of the three setters runs.
			Method setAppCacheEnabled = WebSettings.class.getMethod("setAppCacheEnabled", new Class[]
			{ Boolean.TYPE });
			setAppCacheEnabled.invoke(settings, new Object[]
			{ Boolean.valueOf(true) });
			Method setAppCachePath = WebSettings.class.getMethod("setAppCachePath", new Class[]
			{ String.class });
			String cachePath;
			// External storage is used when it is ready, otherwise the app's internal cache
			// directory. The directory is created before its path is passed to the WebView.
			if (DeviceUtils.isExternalStorageReady())
			{
				cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.CACHE_DIR_NAME;
			}
			else
			{
				cachePath = context.getCacheDir().getAbsolutePath() + AppConstants.CACHE_DIR_NAME;
			}
			File cacheDir = new File(cachePath);
			if (!cacheDir.exists())
			{
				cacheDir.mkdirs();
			}
			setAppCachePath.invoke(settings, new Object[]
					{ cachePath });
			Method setAppCacheMaxSize = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]
					{ Long.TYPE });
			// The limit is 1048576 bytes, which is 1 MiB; Method.invoke unboxes the Integer and
			// widens it to the long parameter.
			setAppCacheMaxSize.invoke(settings, new Object[]
					{ Integer.valueOf(1048576) });
		}
		catch (NoSuchMethodException e)
		{
		}
		catch (IllegalArgumentException e)
		{
			// An IllegalArgumentException from invoke is rethrown, so it escapes setupWebView and
			// onCreate; the other reflective failures are only logged.
			throw e;
		}
		catch (IllegalAccessException e)
		{
			Logger.error(logTag, "ClouldDialog DynamicSelectionSetting Error:" + e);
		}
		catch (InvocationTargetException e)
		{
			Logger.error(logTag, "ClouldDialog DynamicSelectionSetting Error:" + e);
		}
		catch (SecurityException e)
		{
			Logger.error(logTag, "ClouldDialog DynamicSelectionSetting Error:" + e);
		}
	}

	/**
	 * Switches the back and forward icons between enabled and disabled drawables and sets
	 * clickability from the WebView's history. It needs the buttons found by initViews, which only
	 * happens when showNavigation is set.
	 */
	protected void updateNavButtons()
	{
		if (this.webView.canGoBack())
		{
			this.backButton.setImageResource(this.preIconId);
			this.backButton.setClickable(true);
		}
		else
		{
			this.backButton.setImageResource(this.preDisabledIconId);
			this.backButton.setClickable(false);
		}
		if (this.webView.canGoForward())
		{
			this.forwardButton.setImageResource(this.nextIconId);
			this.forwardButton.setClickable(true);
		}
		else
		{
			this.forwardButton.setImageResource(this.nextDisabledIconId);
			this.forwardButton.setClickable(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The "configs" extra is required: without it exchangeConfig is null and the next line
		// throws.
		this.exchangeConfig = ((ExchangeConfig) getIntent().getParcelableExtra("configs"));
		// setTheme must come before super.onCreate to take effect. Without a custom theme, the
		// platform Theme is applied.
		if (!this.exchangeConfig.customTheme)
		{
			setTheme(android.R.style.Theme);
		}
		super.onCreate(savedInstanceState);
		this.context = this;
		// Orientation 1 locks portrait and 2 locks landscape; any other value keeps the manifest
		// setting.
		switch (this.exchangeConfig.orientation)
		{
			case 1:
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			}
			case 2:
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			}

		}
		// Window features must be requested before setContentView, so this runs before the layout
		// is set.
		if (AppConstants.FULL_SCREEN)
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Ids must be resolved before layoutId is used by setContentView.
		resolveResourceIds();
		setContentView(this.layoutId);
		initViews();
		setupWebView();
		this.url = getIntent().getStringExtra("url_key");
		if (!TextUtils.isEmpty(this.url))
		{
			this.webView.loadUrl(this.url);
		}
		else
		{
			loadFallbackPage();
		}
	}

	/**
	 * Runs when the intent has no url_key. The load result, handled by UrlLoadCallback, decides
	 * whether a page is shown or the activity finishes.
	 */
	private void loadFallbackPage()
	{
		if (requestConfig != null)
		{
			UrlLoadCallback callback = new UrlLoadCallback(this);
			requestConfig.load(this.context, callback);
		}
	}

	private void resolveResourceIds()
	{
		this.layoutId = FormatUtils.getResId(this.context, "layout", "exchange_clould_dialog");
		this.loadingViewId = FormatUtils.getResId(this.context, "id", "exchange_loading_view");
		this.webViewId = FormatUtils.getResId(this.context, "id", "webView");
		this.cancelId = FormatUtils.getResId(this.context, "id", "exchange_cancel");
		this.reloadId = FormatUtils.getResId(this.context, "id", "exchange_reflesh");
		this.preId = FormatUtils.getResId(this.context, "id", "exchange_pre");
		this.nextId = FormatUtils.getResId(this.context, "id", "exchange_next");
		this.webContainerId = FormatUtils.getResId(this.context, "id", "exchange_web_main");
		this.loadingProgressId = FormatUtils.getResId(this.context, "id", "exchange_loading_progress");
		this.actionBarId = FormatUtils.getResId(this.context, "id", "exchange_actionBar");
		this.preIconId = FormatUtils.getResId(this.context, "drawable", "exchange_pre");
		this.preDisabledIconId = FormatUtils.getResId(this.context, "drawable", "exchange_pre_no");
		this.nextIconId = FormatUtils.getResId(this.context, "drawable", "exchange_next");
		this.nextDisabledIconId = FormatUtils.getResId(this.context, "drawable", "exchange_next_no");
	}

	/**
	 * With showNavigation off, the bar is hidden and the four buttons are never looked up, so
	 * their fields stay null.
	 */
	private void initViews()
	{
		setContentView(this.layoutId);
		this.loadingView = ((ViewGroup) findViewById(this.loadingViewId));
		this.webView = ((WebView) findViewById(this.webViewId));
		this.webContainer = ((ViewGroup) findViewById(this.webContainerId));
		this.progressBar = ((ProgressBar) findViewById(this.loadingProgressId));
		this.actionBar = findViewById(this.actionBarId);
		if (!this.exchangeConfig.showNavigation)
		{
			this.actionBar.setVisibility(View.GONE);
		}
		if (this.exchangeConfig.showNavigation)
		{
			this.closeButton = ((ImageView) findViewById(this.cancelId));
			this.closeButton.setOnClickListener(new CloseClickListener(this));

			this.reloadButton = ((ImageView) findViewById(this.reloadId));
			this.reloadButton.setOnClickListener(new ReloadClickListener(this));

			this.backButton = ((ImageView) findViewById(this.preId));
			this.backButton.setOnClickListener(new BackClickListener(this));

			this.forwardButton = ((ImageView) findViewById(this.nextId));
			this.forwardButton.setOnClickListener(new ForwardClickListener(this));
		}
	}

	/**
	 * Cache-else-network mode serves a stored copy even when it is stale. JavaScript is enabled,
	 * and the attached clients drive the progress bar, the loading overlay, the navigation state
	 * and download requests.
	 */
	private void setupWebView()
	{
		this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		enableAppCache(webSettings);
		webSettings.setJavaScriptEnabled(true);
		this.webView.setWebChromeClient(new ProgressChromeClient(this));
		this.webView.setWebViewClient(new ExchangeWebViewClient(this));
		this.webView.setDownloadListener(new ExchangeDownloadListener(this));
	}
}
