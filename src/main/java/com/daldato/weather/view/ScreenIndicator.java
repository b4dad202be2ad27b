/*
 * A row of dot ImageViews marking the current page. setDotCount rebuilds the dots only when the
 * count changes, then marks the given index. setCurrentIndex gives the previous dot back the
 * inactive drawable and gives the new one the current-dot shape, with its level set to the index.
 */
package com.daldato.weather.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldato.weather.R;
import com.daldato.weather.util.SystemUtils;

/**
 * 屏幕指示器，更新指示点状态
 */
public class ScreenIndicator extends LinearLayout{

    private int currentIndex = 0;

    private Drawable inactiveDrawable = null;

    public ScreenIndicator(Context context) {
        this(context, null);
    }

    public ScreenIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // One Drawable instance is loaded once and shared by every inactive dot.
        inactiveDrawable = getContext().getResources().getDrawable(R.drawable.aw_sliding_active_dot_shape);
    }

    private void rebuildDots(int dotNumbers) {
        removeAllViews();

        for (int i = 0; i < dotNumbers; i++) {
            addDot();
        }
    }

    public void setCurrentIndex(int index) {
        int dotNumbers = getChildCount();

        // An index at or beyond the dot count is ignored. The check on currentIndex skips a stale
        // value: with 5 dots, current 4, rebuilt to 3, dot 4 is not touched.
        if (index < dotNumbers) {
            if ((currentIndex < dotNumbers) && (currentIndex != index)) {
                ((ImageView) getChildAt(currentIndex)).setImageDrawable(inactiveDrawable);
            }

            ImageView view = (ImageView) getChildAt(index);
            view.setImageResource(R.drawable.aw_sliding_current_dot_shape);

            // The level equals the position, so the third dot gets level 2.
            view.getDrawable().setLevel(index);

            currentIndex = index;
        }
    }

    public void addDot() {
        ImageView dot = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        lp.leftMargin = SystemUtils.dpToPx(1);
        lp.rightMargin = SystemUtils.dpToPx(1);
        dot.setImageDrawable(inactiveDrawable);
        dot.getDrawable().setDither(false);
        addView(dot, lp);
    }

    public void setDotCount(int count, int index) {
        // When the count is unchanged, neither the rebuild nor setCurrentIndex runs, so the index
        // argument has no effect then.
        if (count != getChildCount()) { // 新的个数和原来的个数不等
            rebuildDots(count);
            setCurrentIndex(index);
        }
    }
}
