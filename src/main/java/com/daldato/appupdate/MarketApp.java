/*
 * An installed app store as getMarkets builds it: intent, icon and label.
 */
package com.daldato.appupdate;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 已安装的应用商店，intent打开本应用在该商店的页面
 */
public class MarketApp {
    public Intent intent;
    public Drawable icon;
    public CharSequence label;
}
