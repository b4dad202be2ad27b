/*
 * Shows two tabs of exchange listings on one screen, and each tab's panel is filled by its own
 * ExchangeViewManager built from a different ExchangeRequest id. onCreate attaches the first
 * manager straight away and keeps the second panel hidden. onClick swaps which tab button is
 * selected and which panel is visible. It attaches the second manager only the first time its tab
 * is opened, which mHasTabTwoLoaded tracks.
 */
package com.daldato.weather.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.daldato.weather.R;
import com.es.exchange.controller.ExchangeRequest;
import com.es.exchange.view.ExchangeViewManager;

public class UmengRecommendActivity extends Activity implements
        View.OnClickListener {

    private Button mFirstTab;
    private Button mSecondTab;

    private ViewGroup mFirstPanel;
    private ViewGroup mSecondPanel;

    /**
     * Becomes true the first time tab2 is shown and never goes back to false, so manager2.attach
     * runs at most once per activity.
     */
    private boolean mHasTabTwoLoaded;

    private ListView mFirstList;
    private ListView mSecondList;

    private ExchangeViewManager manager1, manager2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aw_recommand_main);
        findViewById(R.id.tab1).setOnClickListener(this);
        findViewById(R.id.tab1).setSelected(true);
        findViewById(R.id.tab2).setOnClickListener(this);
        
        mFirstPanel = (ViewGroup) findViewById(R.id.panel1);
        mFirstList = (ListView) findViewById(R.id.exchangeList1);
        ExchangeRequest request = new ExchangeRequest("40500");
        manager1 = new ExchangeViewManager(this, request);
        mFirstPanel.setVisibility(View.VISIBLE);
        manager1.attach(mFirstPanel, mFirstList);
        
        mSecondPanel = (ViewGroup) findViewById(R.id.panel2);
        mSecondList = (ListView) findViewById(R.id.exchangeList2);
        // The second panel starts GONE, and its manager is created here but not attached, so its
        // attach waits until tab2 is clicked.
        mSecondPanel.setVisibility(View.GONE);
        ExchangeRequest request2 = new ExchangeRequest("40501");
        manager2 = new ExchangeViewManager(this, request2);
        
        this.mFirstTab = (Button) findViewById(R.id.tab1);
        this.mSecondTab = (Button) findViewById(R.id.tab2);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab1) {
            findViewById(R.id.tab1).setSelected(true);
            findViewById(R.id.tab2).setSelected(false);

            mFirstPanel.setVisibility(View.VISIBLE);
            mSecondPanel.setVisibility(View.GONE);
        } else if (id == R.id.tab2) {
            findViewById(R.id.tab1).setSelected(false);
            findViewById(R.id.tab2).setSelected(true);

            mFirstPanel.setVisibility(View.GONE);
            mSecondPanel.setVisibility(View.VISIBLE);

            // Repeated clicks on tab2 skip this, so manager2 is never attached to the same panel
            // twice.
            if (!mHasTabTwoLoaded) {
                manager2.attach(mSecondPanel, mSecondList);
            }

            mHasTabTwoLoaded = true;
        }
    }
}
