/*
 * An icon and six fixed text slots filled from a list. onFinishInflate collects the six TextViews
 * in order, so setData must come after inflation. setData sets the icon, colors every slot and
 * blanks it, then copies as many entries as both the list and the six slots allow.
 */
package com.daldato.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.weather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 黄历条目组件
 */
public class WeatherAlmanacItemView extends RelativeLayout {

    private ArrayList textViews;

    private ImageView iconView;

    public WeatherAlmanacItemView(Context context) {
        super(context);
    }

    public WeatherAlmanacItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherAlmanacItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.icon);

        textViews = new ArrayList(6);
        textViews.add((TextView) findViewById(R.id.text1));
        textViews.add((TextView) findViewById(R.id.text2));
        textViews.add((TextView) findViewById(R.id.text3));
        textViews.add((TextView) findViewById(R.id.text4));
        textViews.add((TextView) findViewById(R.id.text5));
        textViews.add((TextView) findViewById(R.id.text6));
    }

    public void setData(List data, int iconId, int textColorId) {
        iconView.setImageResource(iconId);

        // Every slot is reset to a single space first, so text from an earlier call does not
        // linger when the new list is shorter.
        for (int i = 0; i < textViews.size(); i++) {
            ((TextView) textViews.get(i)).setTextColor(getResources().getColor(textColorId));
            ((TextView) textViews.get(i)).setText(" ");
        }

        if (data != null && data.size() > 0) {
            // With 8 entries, slots 1 to 6 are filled and the last two entries are dropped. With 2
            // entries, only slots 1 and 2 are filled. Each entry is cast to CharSequence.
            for (int i = 0; i < textViews.size() && i < data.size(); i++) {
                ((TextView) textViews.get(i)).setText((CharSequence) data.get(i));
            }
        }
    }
}
