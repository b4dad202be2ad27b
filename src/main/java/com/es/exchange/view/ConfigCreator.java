/*
 * Parcelable creator for ExchangeConfig. createFromParcel builds one through its Parcel
 * constructor, and newArray returns an ExchangeConfig array of nulls of the requested size.
 */
package com.es.exchange.view;

import android.os.Parcel;
import android.os.Parcelable;

class ConfigCreator implements Parcelable.Creator
{
	public ExchangeConfig createConfig(Parcel in)
	{
		return new ExchangeConfig(in);
	}

	public ExchangeConfig[] newConfigArray(int size)
	{
		return new ExchangeConfig[size];
	}

	@Override
	public Object createFromParcel(Parcel in)
	{
		return createConfig(in);
	}

	@Override
	public Object[] newArray(int size)
	{
		return newConfigArray(size);
	}
}
