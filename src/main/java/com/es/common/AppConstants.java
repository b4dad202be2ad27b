package com.es.common;

public class AppConstants {

	public static final String SDK_VERSION = "1.4.0";

	public static final String PROTOCOL_VERSION = "3.0";

	public static final String LOG_TAG = "ExchangeSDK";

	/** The exchange server's list endpoints, tried in order. */
	public static final String[] URLS = {
			"http://exchange.example/api/v3/promoters",
			"http://exchange.example/api/v2/promoters" };

	public static final String REPORT_URL = "http://exchange.example/api/v3/report";

	/**
	 * Holds one slash-prefixed directory name; the slash is part of the value.
	 */
	public static final String CACHE_DIR_NAME = "/exchange_cache";

	public static boolean DEBUG_MODE = false;

	public static boolean FULL_SCREEN = false;

	public static boolean USE_EXCHANGE_DIALOG = false;

	public static boolean SHOW_LOADING = true;

	public static boolean SHOW_PRICE = false;

	public static boolean FIXED_HEIGHT = true;

	/** Rows and row height (dip) of a list whose height is not fixed. */
	public static int MAX_ROWS = 5;

	/**
	 * With the defaults, five rows of 64 dip make 320 dip.
	 */
	public static int ITEM_HEIGHT = 64;

	/**
	 * The non-final fields are process-wide settings; one assignment changes them for every later
	 * reader.
	 */
	public static boolean englishOsFilter = false;

	/** Set from the server's answers. */
	public static boolean showSize = false;

	public static boolean filterEnabled = false;

	public static long intervalMillis = 0;

	public static String channelCache = null;
}
