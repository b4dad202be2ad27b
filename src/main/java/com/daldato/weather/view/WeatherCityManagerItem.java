/*
 * One cell of the city grid, in two forms: a city with its name, icon, current-city mark and
 * delete control, or an add slot. onFinishInflate looks up the child views, so the bind methods
 * work only after inflation. The delete button and name view have the ids that
 * WeatherCityManager's onClick tests, and the getters expose them so their tags and listeners can
 * be set from outside.
 */
package com.daldato.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.weather.R;

public class WeatherCityManagerItem extends RelativeLayout {
    private ImageView iconView;
    
    private ImageView deleteButton;
    
    private ImageView addButton;
    private TextView cityNameView;
    // the buttons' words, shown and hidden with them
    View deleteLabel;
    private View addLabel;
    
    public ImageView getDeleteButton() {
        return deleteButton;
    }
    
    public TextView getCityNameView() {
        return cityNameView;
    }
    
    public WeatherCityManagerItem(Context context) {
        this(context, null);
    }
    
    public WeatherCityManagerItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public WeatherCityManagerItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        iconView = (ImageView) findViewById(R.id.city_manage_icon);
        deleteButton = (ImageView) findViewById(R.id.city_manage_delete);
        addButton = (ImageView) findViewById(R.id.city_manage_add);
        cityNameView = (TextView) findViewById(R.id.city_manage_city);
        deleteLabel = findViewById(R.id.city_manage_delete_label);
        addLabel = findViewById(R.id.city_manage_add_label);
    }
    
    /**
     * The name view gets a bottom drawable, one for the current city and another for the rest. The
     * name, icon and delete controls become visible and the add controls GONE, so a cell used
     * earlier as the add slot returns to city form. index is not read.
     */
    public void bindCity(int index, boolean isCurrentCity, String city) {
        if (isCurrentCity) {
            // 这里应该显示已经选中的position
            cityNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.city_position_current);
        } else {
            cityNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.city_position_manage_mark);
        }
        cityNameView.setText(city);
        
        cityNameView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        deleteLabel.setVisibility(View.VISIBLE);
        
        addButton.setVisibility(View.GONE);
        addLabel.setVisibility(View.GONE);
    }
    
    /**
     * The icon, name and delete controls are made INVISIBLE rather than GONE, so they still take
     * up space and the add slot keeps the size of a city cell.
     */
    public void showAddButton() {
        iconView.setVisibility(View.INVISIBLE);
        cityNameView.setVisibility(View.INVISIBLE);
        
        addButton.setVisibility(View.VISIBLE);
        addLabel.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        deleteLabel.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Only swaps the bottom marker drawable, so WeatherCityManager can move the selection between
     * visible cells without binding them again.
     */
    public void updateCurrentState(boolean isCurrent) {
        if (isCurrent) {
            // 这里应该显示已经选中的position
            cityNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.city_position_current);
        } else {
            cityNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.city_position_manage_mark);
        }
    }
    
    public ImageView getIconView() {
        return iconView;
    }
}
