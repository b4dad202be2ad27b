/*
 * A detail row with a header and up to three value lines. onFinishInflate collects the three value
 * views in fixed order, and bindItem fills them from a list or hides the whole row when there is
 * nothing to show.
 */
package com.daldato.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.weather.R;

import java.util.ArrayList;

public class WeatherDetailItemView extends RelativeLayout {
    private TextView titleView;
    
    private ArrayList valueViews = new ArrayList();
    
    public WeatherDetailItemView(Context context) {
        super(context);
    }
    
    public WeatherDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public WeatherDetailItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        titleView = (TextView) findViewById(R.id.weather_detail_item_header);
        valueViews.add(findViewById(R.id.weather_detail_item_content1));
        valueViews.add(findViewById(R.id.weather_detail_item_content2));
        valueViews.add(findViewById(R.id.weather_detail_item_content3));
    }
    
    /**
     * header is a string resource id and imageResId a drawable drawn left of it. A null or empty
     * list makes the row INVISIBLE, so it keeps its space. Each value must be a CharSequence;
     * slots past the list's end get a single space and values past the third are dropped. Example:
     * ["a","b"] puts "a" and "b" in the first two lines and " " in the third.
     */
    public void bindItem(int header, int imageResId, ArrayList values) {
        if(values == null || values.size() == 0) {
        	this.setVisibility(View.INVISIBLE);
        } else {
            this.setVisibility(View.VISIBLE);
            titleView.setText(header);
            titleView.setCompoundDrawablesWithIntrinsicBounds(imageResId, 0, 0, 0);
            
            for (int i = 0; i < valueViews.size(); i++) {
                if (i >= values.size()) {
                	((TextView)valueViews.get(i)).setText(" ");
                } else {
                	((TextView)valueViews.get(i)).setText((CharSequence)values.get(i));
                }
            }
        }
    }
}
