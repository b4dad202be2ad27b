/*
 * Supplies the three pages of the main weather pager: the almanac at position 0, the main view at
 * 1 and the detail view at 2. While building them, it stores each page and its key child views in
 * fields of MainActivity, which the receivers and callbacks later read. A page is added to the
 * container when it is created and removed when it is destroyed. The page view itself serves as
 * the page's key object.
 */
package com.daldato.weather.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.weather.R;
import com.daldato.weather.view.WeatherAlmanacView;
import com.daldato.weather.view.WeatherDetailView;
import com.daldato.weather.view.WeatherMainView;

public class WeatherPagerAdapter extends PagerAdapter {
    final MainActivity activity;

    public WeatherPagerAdapter(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Each call inflates the page again and overwrites the activity field, so after the pager
        // destroys and recreates a page, the field points at the new view.
        if (0 == position) {
            // Almanac view
            activity.almanacView = WeatherAlmanacView.inflate(activity.getApplicationContext(), container);
            container.addView(activity.almanacView);
            return activity.almanacView;
        } else if (1 == position) {
            // Main view
            activity.mainView = WeatherMainView.inflate(activity.getApplicationContext(), container);
            activity.mainView.setActivity(activity);
            activity.titleView = (TextView) activity.mainView.findViewById(R.id.main_title);
            // The activity is the click listener for both the title and the refresh icon.
            activity.titleView.setOnClickListener(activity);
            activity.refreshIcon = (ImageView) activity.mainView.findViewById(R.id.refresh_icon);
            activity.refreshIcon.setOnClickListener(activity);
            activity.mainView.setViewPager(activity.viewPager);
            container.addView(activity.mainView);
            return activity.mainView;
        }  else {
            // Detail view
            activity.detailView = WeatherDetailView.inflate(activity.getApplicationContext(), container);
            activity.detailView.setHost(activity);
            activity.detailView.setPager(activity.viewPager);
            container.addView(activity.detailView);
            // This runs after detailView is assigned, so anything refreshWeather reads from the
            // activity already sees the new detail view.
            activity.refreshWeather();
            return activity.detailView;
        }
    }
}
