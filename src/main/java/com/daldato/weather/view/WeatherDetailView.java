package com.daldato.weather.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.weather.R;
import com.daldato.weather.activity.ChangeCityActivity;
import com.daldato.weather.activity.WeatherCityManageActivity;
import com.daldato.weather.cache.WeatherContentManager;
import com.daldato.weather.model.WeatherInfo;
import com.daldato.weather.recommend.UmengRecommendActivity;
import com.daldato.weather.stat.StatReporter;
import com.daldato.weather.util.CalendarInfo;
import com.daldato.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * setHost and setPager must be called before clicks or bindWeather, which use them without null
 * checks.
 */
public class WeatherDetailView extends RelativeLayout implements View.OnClickListener {
    private ImageView weatherIcon;
    
    private TextView weatherTextView;
    
    private TextView cityNameView;
    
    private WeatherInfo weatherInfo;
    
    private TextView dateView;
    
    private TextView windView;
    
    private TextView extraInfoView;
    
    private ImageView manageButton;

    private ImageView recommendButton;
    
    private WeatherDetailItemView firstDetailItem;
    
    private WeatherDetailItemView secondDetailItem;
    
    private WeatherDetailItemView thirdDetailItem;
    
    private long lastUpdateTime = -1;
    
    private ViewPager pager;
    
    private Activity host;
    
    /**
     * Blocks repeat launches of the city picker until resumeRefresh clears it. It is set only when
     * the launch did not throw.
     */
    private boolean cityChangeRequested = false;
    
    public WeatherDetailView(Context context) {
        super(context);
    }
    
    public WeatherDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public WeatherDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setHost(Activity host) {
        this.host = host;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        weatherIcon = (ImageView)findViewById(R.id.weather_detail_icon);
        weatherTextView = (TextView)findViewById(R.id.weather_detail_cloud);
        
        cityNameView = (TextView)findViewById(R.id.weather_detail_city);
        cityNameView.setOnClickListener(this);
        
        dateView = (TextView)findViewById(R.id.weather_detail_date);
        windView = (TextView)findViewById(R.id.weather_detail_wind);
        extraInfoView = (TextView)findViewById(R.id.weather_detail_fuhao);
        
        manageButton = (ImageView)findViewById(R.id.weather_manage_icon);
        manageButton.setOnClickListener(this);
        
        firstDetailItem = (WeatherDetailItemView)findViewById(R.id.weather_detail_index_first);
        secondDetailItem = (WeatherDetailItemView)findViewById(R.id.weather_detail_index_second);
        thirdDetailItem = (WeatherDetailItemView)findViewById(R.id.weather_detail_index_third);
        
        // Must come after the date, wind and extra text views are looked up.
        updateDateText();

        recommendButton = (ImageView) findViewById(R.id.recommend_icon);
        recommendButton.setOnClickListener(this);
        
        findViewById(R.id.weather_detail_city_set_layout).setOnClickListener(this);
    }
    
    public void updateDateText() {
        CalendarInfo info = new CalendarInfo(getContext(), Calendar.getInstance().getTime());
        
        // 更新日期
        String dateText = getContext().getString(R.string.city_date_text, info.getDateText(), info.getWeekText());
        dateView.setText(dateText);
        
        // 更新风力
        String windText = getContext().getString(R.string.wind_power_text, info.getWindPower()) +
                getContext().getString(R.string.last_update_time, info.getUpdateTime());
        windView.setText(windText);
        
        // 更新福号、星座等信息
        String extraText = info.getBlessingText() + info.getConstellationText();
        extraInfoView.setText(extraText);
    }
    
    /**
     * With null info, the previous weather's background is kept (weather id 1 if none), the icon
     * is hidden, and all three detail items are cleared.
     */
    public void bindWeather(WeatherInfo info) {
        updateDateText();
        if (null != info) {
            weatherInfo = info;
            pager.setBackgroundResource(WeatherUtils.getWeatherBackgroundId(
                    getContext(), info.weatherId));

            int imageId = 0;
            // A negative textId means the image comes from weatherId instead.
            if (info.textId < 0) {
                imageId = WeatherUtils.getWeatherTextId(
                        getContext(), info.weatherId);
            } else {
                imageId = WeatherUtils.getWeatherAllTextId(
                        getContext(), info.textId);
            }
            
            weatherIcon.setImageResource(imageId);
            weatherIcon.setVisibility(View.VISIBLE);
            weatherTextView.setText(info.weather);
            
            cityNameView.setVisibility(View.VISIBLE);
            cityNameView.setText(info.cityName == null ? getContext().getResources()
                    .getString(R.string.locating) : info.cityName);
            

            Context context = getContext();
            // One list is cleared and refilled for each detail item. An item that kept the
            // reference would see later contents. Null or blank fields are skipped, so an item
            // gets zero to three lines.
            ArrayList datas = new ArrayList(3);
            if(info.lunarText != null && !info.lunarText.trim().equals("")) {
                String text = context.getString(R.string.nongli_weather_text, info.lunarText);
                datas.add(text);
            }
            if(info.indexKqwr != null && !info.indexKqwr.trim().equals("")) {
                String text = context.getString(R.string.kongqi_zhiliang_text, info.indexKqwr);
                datas.add(text);
            }
            if(info.indexSsd != null && !info.indexSsd.trim().equals("")) {
                String text = context.getString(R.string.tiantian_shushi_text, info.indexSsd);
                datas.add(text);
            }
            firstDetailItem.bindItem(R.string.weather_detail_item_life, 
                    R.drawable.detail_icon_life_index,
                    datas);

            datas.clear();
            
            if(info.indexCy != null && !info.indexCy.trim().equals("")) {
                String text = context.getString(R.string.chuanyi_zhishu_text, info.indexCy);
                datas.add(text);
            }
            if(info.indexGm != null && !info.indexGm.trim().equals("")) {
                String text = context.getString(R.string.ganmao_zhishu_text, info.indexGm);
                datas.add(text);
            }
            if(info.indexCl != null && !info.indexCl.trim().equals("")) {
                String text = context.getString(R.string.zhuifeng_zhishu_text, info.indexCl);
                datas.add(text);
            }
            secondDetailItem.bindItem(R.string.weather_detail_item_sport,
                    R.drawable.detail_icon_sports_index, 
                    datas);
            
            datas.clear();
            
            if(info.stemBranchText != null && !info.stemBranchText.trim().equals("")) {
                String text = context.getString(R.string.ganzhi_text, info.stemBranchText);
                datas.add(text);
            }
            if(info.fortuneIndex != null && !info.fortuneIndex.trim().equals("")) {
                String text = context.getString(R.string.yiji_zhishu_text, info.fortuneIndex);
                datas.add(text);
            }
            if(info.zodiacText != null && !info.zodiacText.trim().equals("")) {
                String text = context.getString(R.string.benming_xiaoshen_text, info.zodiacText);
                datas.add(text);
            }
            
            // On low-density screens the third item is not rebound and keeps its earlier content.
            if (getResources().getDisplayMetrics().densityDpi != DisplayMetrics.DENSITY_LOW) {
                thirdDetailItem.bindItem(
                        R.string.weather_detail_item_luck, 
                        R.drawable.detail_icon_luck, 
                        datas);
            }
        } else {
            if (weatherInfo != null) {
                pager.setBackgroundResource(WeatherUtils.getWeatherBackgroundId(
                        getContext(), weatherInfo.weatherId));
            } else {
                pager.setBackgroundResource(WeatherUtils.getWeatherBackgroundId(
                        getContext(), 1));
            }
            
            weatherIcon.setImageResource(WeatherUtils.getWeatherTextId(
                    getContext(), 1));
            weatherIcon.setVisibility(View.INVISIBLE);
            weatherTextView.setText(null);
            
            cityNameView.setVisibility(View.VISIBLE);
            cityNameView.setText(WeatherContentManager.sCurrentCity == null ? getContext()
                    .getResources().getString(R.string.locating)
                    : WeatherContentManager.sCurrentCity);

            firstDetailItem.bindItem(R.string.weather_detail_item_life,
                    R.drawable.detail_icon_life_index, null);
            secondDetailItem.bindItem(R.string.weather_detail_item_sport,
                    R.drawable.detail_icon_sports_index, null);
            thirdDetailItem.bindItem(R.string.weather_detail_item_luck,
                    R.drawable.detail_icon_luck, null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.weather_detail_city || v.getId() == R.id.weather_detail_city_set_layout) {
            // 打开切换城市的界面
            if(!cityChangeRequested) {
	            Intent intent = new Intent(host, ChangeCityActivity.class);
	            try {
	                // Request code 2. Launch failures are swallowed, leaving the flag unset so the
	                // user can tap again.
	                host.startActivityForResult(intent, 2);
	                cityChangeRequested = true;
	            } catch (Exception e) {
	            }
            }
        } else if (v.getId() == R.id.weather_manage_icon) {
        	// 打开管理菜单
        	if (WeatherContentManager.sHasLocation) {
        		Intent intent = new Intent(host, WeatherCityManageActivity.class);
        		try {
        			host.startActivityForResult(intent, 3);
        		} catch (Exception e) {
        		}
        	}
        } else if (v.getId() == R.id.recommend_icon) {
            Intent intent = new Intent(host, UmengRecommendActivity.class);
            try {
                host.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reported even when the launch failed.
            StatReporter.reportUpdate(getContext());
        }
    }
    
    public static WeatherDetailView inflate(Context context, ViewGroup container) {
        // attachToRoot is false, so the caller adds the view. The layout's root must be this
        // class.
        return (WeatherDetailView) LayoutInflater.from(context).inflate(
                R.layout.weather_detail_view3, container, false);
    }

	public void updateWeather(WeatherInfo cachedWeather) {
		bindWeather(cachedWeather);
	}

    public void setPager(ViewPager pager) {
        this.pager = pager;
        
    }
    
    /**
     * Clears the launch guard and rebinds from cache. A missing cache entry shows the empty state.
     */
    public void resumeRefresh() {
        cityChangeRequested = false;
        
        // 重新取一下当前的天气数据
        String currentCity = WeatherContentManager.sCurrentCity;
        WeatherInfo cachedWeather = WeatherContentManager.getCachedWeather(currentCity);
        bindWeather(cachedWeather);
    }

	public void clearWeather() {
		// 清空WeatherInfo
		cityNameView.setText(WeatherContentManager.sCurrentCity);
		// bindWeather(null) sets the city text again, showing the locating text when there is no
		// current city.
		bindWeather(null);
	}
}
