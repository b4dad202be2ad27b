/*
 * Parcelable display settings for the web screen: a theme flag, an orientation code and a
 * navigation flag.
 */
package com.es.exchange.view;

import android.os.Parcel;
import android.os.Parcelable;

/** How ExchangeWebActivity shows itself; passed in the intent as "configs". */
public class ExchangeConfig implements Parcelable {

	public static final Parcelable.Creator CREATOR = new ConfigCreator();

	public boolean customTheme = false;
	/** 0 any, 1 portrait, 2 landscape. */
	public int orientation = 0;
	public boolean showNavigation = true;

	public ExchangeConfig() {
	}

	/**
	 * Reads the three ints in the order writeToParcel writes them. A boolean reads back true only
	 * for 1.
	 */
	ExchangeConfig(Parcel in) {
		this.customTheme = in.readInt() == 1;
		this.orientation = in.readInt();
		this.showNavigation = in.readInt() == 1;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.customTheme ? 1 : 0);
		dest.writeInt(this.orientation);
		dest.writeInt(this.showNavigation ? 1 : 0);
	}
}
