package com.daldato.weather.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.daldato.weather.R;
import com.daldato.weather.view.CitySearchPanel;

/**
 * 搜索城市数据库并选择城市
 */
public class ChangeCityActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_city);

        CitySearchPanel panel = (CitySearchPanel) findViewById(R.id.city_search_panel);
        panel.bindViews((TableLayout) findViewById(R.id.city_search_table),
                (ListView) findViewById(R.id.city_search_list),
                (TextView) findViewById(R.id.city_search_no_result),
                (TextView) findViewById(R.id.city_search_hint), this);
        // 从桌面插件打开时直接切换城市，否则把城市返回给调用者
        panel.setExpanded(getIntent().getBooleanExtra("fromWidget", false));
    }
}
