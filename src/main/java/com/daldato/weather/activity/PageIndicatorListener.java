/*
 * Keeps the main activity's page indicator in step with the ViewPager by passing each newly
 * selected position to its setCurrentIndex.
 */
package com.daldato.weather.activity;

import android.support.v4.view.ViewPager;

class PageIndicatorListener extends ViewPager.SimpleOnPageChangeListener {
    final MainActivity activity;

    PageIndicatorListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        activity.indicator.setCurrentIndex(position);
    }
}
