/*
 * Offers two choices, a smart update or opening an app market, and returns the choice to its
 * caller as result code 1 or 2 before closing. Opening this screen also marks updates as
 * suppressed in UpdateChecker; DownloadAskActivity clears that flag when result 2 comes back.
 */
package com.daldato.dxlauncher.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.weather.R;

/**
 * 提示用户有market可供下载
 */
public class MarketDownloadAskActivity extends Activity implements AdapterView.OnItemClickListener {
    String[] options;
    LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_download_ask);

        inflater = LayoutInflater.from(this);

        // Order matters: onItemClick maps position 0 to result 1 and every other position to
        // result 2.
        options = new String[2];
        options[0] = getString(R.string.smart_update_option);
        options[1] = getString(R.string.open_market_option);

        // 设置文字信息
        TextView notice = (TextView) findViewById(R.id.app_update);
        notice.setText(R.string.market_chooser_heading);

        Button cancel = (Button) findViewById(R.id.notice_start_download);
        cancel.setOnClickListener(new MarketCloseClickListener(this));
        bindOptionList();

        // Set on every creation, before any choice is made; pressing back without choosing leaves
        // it set.
        UpdateChecker.setUpdateSuppressed(true);
    }

    private void bindOptionList() {
        ListView optionList = (ListView) findViewById(R.id.option_list);
        optionList.setAdapter(new MarketAppAdapter(this));
        optionList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int positon, long id) {
        // Any position other than 0 counts as the market option.
        if (positon == 0) {
            setResult(1);
        } else {
            setResult(2);
        }
        finish();
    }
}
