/*
 * A LinearLayout holding a city search input whose results come from a CitySearchAdapter.
 * bindViews must run after the panel's own children exist, because it finds the input and the
 * empty container by id. It wires these, together with the outer result views passed in, to a
 * clear listener, a text watcher and an item-click listener that all receive this panel.
 * refreshResults reloads the adapter and switches between the empty view and the list.
 */
package com.daldato.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.daldato.weather.R;
import com.daldato.weather.activity.ChangeCityActivity;

/**
 * Search panels to display search results.
 */
public class CitySearchPanel extends LinearLayout implements View.OnClickListener{

    ChangeCityActivity activity;

    EditText searchInput;

    private TextView emptyView;

    ListView resultList;

    CitySearchAdapter adapter;

    TextView hintView;

    private TableLayout resultTable;

    private LinearLayout emptyContainer;

    /**
     * refreshResults loads from this field, so it must hold the search text before a refresh.
     */
    String keyword;

    boolean active = false;

    boolean expanded = false;

    private Context context;

    LayoutInflater inflater;

    private long lastInputTime;

    public void setLastInputTime(long lastInputTime) {
        this.lastInputTime = lastInputTime;
    }

    public CitySearchPanel(Context context) {
        this(context, null);
    }

    public CitySearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The adapter exists from construction, and bindViews only attaches it to resultList after
        // the listeners are set.
        this.adapter = new CitySearchAdapter(this);
        this.hintView = null;
        this.activity = null;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void bindViews(final TableLayout resultTable, ListView resultList,
            TextView emptyView, TextView hintView, ChangeCityActivity activity) {
        this.resultTable = resultTable;
        this.resultList = resultList;
        this.emptyView = emptyView;
        this.hintView = hintView;
        this.activity = activity;
        this.searchInput = (EditText) findViewById(R.id.et_cityname);
        this.emptyContainer = ((LinearLayout) findViewById(R.id.empty));
        this.emptyContainer.setOnClickListener(
                new CitySearchClearListener(this, emptyView, resultList));
        this.searchInput.addTextChangedListener(
                new CitySearchTextWatcher(this, resultTable, emptyView, resultList));
        resultList.setOnItemClickListener(
                new CitySearchItemClickListener(this));
        resultList.setAdapter(this.adapter);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Synchronized on the panel, so two refreshes cannot interleave the load with the visibility
     * switch.
     */
    synchronized void refreshResults(String keyword) {
        // Loads using the keyword field rather than the argument.
        adapter.loadCities(this.keyword);
        if (adapter.isResultEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's layout space while the empty view shows, whereas GONE on
            // emptyView frees its space when results exist.
            resultList.setVisibility(View.INVISIBLE);
        } else {
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
