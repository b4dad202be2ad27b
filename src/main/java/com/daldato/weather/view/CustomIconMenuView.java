/*
 * Replaces an options menu's panel with a grid of icon-and-title cells built from the menu's
 * visible items. Callers call setMenu, and optionally setActivity, then buildLayout. buildLayout
 * picks one row of up to three columns or two rows of up to four, adds the cells and separators,
 * and records which cells get a corner badge. Clicking a cell closes the menu and panel, then runs
 * that item's action by id. dispatchDraw paints the badge bitmap over each recorded cell after the
 * children are drawn.
 */
package com.daldato.weather.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.weather.R;
import com.daldato.weather.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomIconMenuView extends LinearLayout implements View.OnClickListener{

    private  Activity activity;

    private Context context;

    /**
     * Holds CustomIconMenuItem entries for cells whose item id is in hotspotIds, each keeping the
     * column and row that dispatchDraw uses to place a badge.
     */
    private List hotspots ;// 角标的list
    /**
     * Starts empty from newIdList, so no badge is recorded until ids are added here.
     */
    List hotspotIds;

    /**
     * Both counts stay -1 until buildLayout sets them. dispatchDraw divides by them only for
     * recorded badges, and those exist only after a build.
     */
    private int rowCount ;

    private int columnCount ;

    /**
     * Null after construction, and dispatchDraw skips drawing while it is null or recycled.
     */
    private Bitmap hotspotIcon;

    public Menu menu;
    public CustomIconMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 初始化数据
        hotspots = new ArrayList();
        rowCount = -1;
        columnCount = -1;
        hotspotIcon = null;
        setOrientation(LinearLayout.VERTICAL);
        // The view asks for the full screen width, with height wrapping its rows.
        setLayoutParams(new ViewGroup.LayoutParams(SystemUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.context = context;
        this.hotspotIds =newIdList();
    }

    public CustomIconMenuView(Context context) {
        this(context, null);
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * setMenu must be called first because menu is read directly. Every call clears the children
     * and badges and rebuilds from scratch.
     */
    public void buildLayout() {
        ArrayList visibleMenuItems = new ArrayList();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                visibleMenuItems.add(item);
            }
        }

        int columnCount;
        int rowCount;
        // Worked examples: 2 items give 2 columns and 1 row. 5 items give min(3,4)=3 columns and 2
        // rows. 9 items give 4 columns and 2 rows, so only 8 cells exist.
        if (visibleMenuItems.size() <= 3) {
            columnCount = visibleMenuItems.size();
            rowCount = 1;
        } else {
            columnCount = Math.min((visibleMenuItems.size() + 1) / 2, 4); // 最大四列
            rowCount = 2;
        }

        this.removeAllViews();
        this.rowCount = rowCount;
        this.columnCount = columnCount;

        Bitmap separator_horizontal = SystemUtils.loadBitmapResource(context,
                R.drawable.aw_more_separator_horizontal);
        Bitmap separator_vertical = SystemUtils.loadBitmapResource(context,
                R.drawable.aw_more_separator_vertical);
        hotspots.clear();
        ImageView topSeparator = new ImageView(getContext());
        topSeparator.setBackgroundResource(R.drawable.aw_more_background_top_bar);
        this.addView(topSeparator, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setBackgroundResource(rowCount == 1 ? R.drawable.aw_more_background_bottom_bar_single
                : R.drawable.aw_more_background_bottom_bar_double);
        this.addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1.0f));
        bottom.setPadding(0, 0, 0, 0);

        // 某一项不完整行最前方空出空格数
        int padding = columnCount == 0 ? 0
                : columnCount - (Math.min(visibleMenuItems.size(), rowCount * columnCount) % columnCount);
        // A full grid, such as 6 items in 3 columns, gives 3-0=3; this is reset to 0 so the first
        // row is not emptied.
        if(padding == columnCount){
            padding = 0;
        }
        for(int row =0; row< rowCount; row ++){
            LinearLayout line = new LinearLayout(getContext());
            line.setOrientation(LinearLayout.HORIZONTAL);
            bottom.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.0f));
            for(int col =0; col < columnCount; col ++){
                int index = 0; 
                if(row == 0){
                    // Row 0 shows only columnCount minus padding cells, and the skipped slots add
                    // no view and no separator.
                    if(col + padding < columnCount){
                        index = col;
                    }else{
                        continue; // 空格无需处理
                    }
                }else{
                    int next = row * columnCount + col - padding;
                    index = next;
                }
                // Ends the row once the computed index passes the last visible item.
                if(index >= visibleMenuItems.size()){
                    break;
                }

                MenuItem item = (MenuItem) visibleMenuItems.get(index);
                TextView itemView = createItemView(item);
                itemView.setSingleLine();
                itemView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                itemView.setFocusable(true);
                line.addView(itemView);
                itemView
                        .setBackgroundResource(R.drawable.aw_more_menu_item_background);
                itemView.setPadding(SystemUtils.dpToPx(3),
                        SystemUtils.dpToPx(8), SystemUtils.dpToPx(3),
                        SystemUtils.dpToPx(4));

                // Badges are matched by item id, and the cell's column and row are stored for
                // dispatchDraw.
                if (hotspotIds.contains(item.getItemId())) {
                    CustomIconMenuItem hotSpots = new CustomIconMenuItem(
                            this,
                            item, col, row);
                    hotspots.add(hotSpots);
                }

                // A separator image goes between cells in a row but not after the last column.
                if (col < columnCount - 1) {
                    ImageView separator = new ImageView(getContext());
                    separator.setImageBitmap(separator_horizontal);
                    line.addView(separator, LayoutParams.WRAP_CONTENT,
                            LayoutParams.MATCH_PARENT);
                }
            }

            // A horizontal rule goes between the two rows only.
            if (row < rowCount - 1) {
                ImageView separator2 = new ImageView(getContext());
                separator2.setScaleType(ImageView.ScaleType.FIT_XY);
                separator2.setImageBitmap(separator_vertical);
                bottom.addView(separator2, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
            }
        }

        // A transparent background, so only the top bar and bottom backgrounds show.
        setBackgroundColor(0);
    }

    /**
     * The tag carries the MenuItem back to onClick. A weight of 1.0 shares the row width equally
     * among cells, each 62dp tall.
     */
    private TextView createItemView(MenuItem item) {
        TextView itemView = new TextView(getContext());
        itemView.setGravity(Gravity.CENTER);
        itemView.setText(item.getTitle());
        itemView.setTextColor(Color.rgb(196, 196, 196));
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        itemView.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(),
                null, null);

        itemView.setOnClickListener(this);
        itemView.setTag(item);
        itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                SystemUtils.dpToPx(62), 1.0f));
        return itemView;
    }

    private List newIdList(){
        List idList = new ArrayList();
        return idList;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the parent's background and padding so this view's own backgrounds fill the panel
        // edge to edge; this needs the parent to be a View.
        View parent = ((View) getParent());
        parent.setBackgroundDrawable(null);
        parent.setPadding(0, 0, 0, 0);
        this.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Views without a MenuItem tag are ignored. The menu and options panel close before the
        // item's action runs.
        MenuItem item = (MenuItem) v.getTag();
        if (item != null) {
            this.menu.close();
            if (activity != null) {
                activity.getWindow().closePanel(Window.FEATURE_OPTIONS_PANEL);
            }
            this.menu.performIdentifierAction(item.getItemId(), 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int widthOffset = this.getWidth();
        int heightOffset = this.getHeight();

        for (int i = 0; i < hotspots.size(); i++) {
            CustomIconMenuItem item = (CustomIconMenuItem) hotspots.get(i);
            int row = item.row;
            int col = item.column;
            // Worked example: width 720 with 4 columns gives 180 per cell, so column 2 has left
            // (2+0.6)*180=468. Height 200 with 2 rows gives 100, so row 1 has top 115.
            int eachItemWidth = widthOffset / this.columnCount;
            int eachItemHeight = heightOffset / this.rowCount;
            int left = (int) ((col + 0.6) * eachItemWidth);
            int top = (int) ((row + 0.15) * eachItemHeight);
            // Saving and restoring around the translate makes each badge's offset start from the
            // view's origin, not from the previous badge.
            int count = canvas.save();
            canvas.translate(left, top);

            if (hotspotIcon != null && !hotspotIcon.isRecycled()) {
                canvas.drawBitmap(hotspotIcon, 0, 0, new Paint(
                        Paint.FILTER_BITMAP_FLAG
                ));
            }

            canvas.restoreToCount(count);
        }
    }
}
