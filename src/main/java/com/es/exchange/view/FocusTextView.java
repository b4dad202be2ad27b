/*
 * TextView that always reports itself focused and ignores focus loss. TextView behaviour that
 * depends on focus, such as marquee scrolling, therefore stays active in a row whose real focus
 * lies elsewhere.
 */
package com.es.exchange.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class FocusTextView extends TextView
{
  public FocusTextView(Context context)
  {
    super(context);
  }

  public FocusTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public FocusTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean isFocused()
  {
    return true;
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
  {
    // Only gaining focus reaches TextView; a loss is swallowed so the view's focus state is never
    // cleared.
    if (focused)
      super.onFocusChanged(focused, direction, previouslyFocusedRect);
  }

  @Override
  public void onWindowFocusChanged(boolean focused) 
  {
    if (focused)
      super.onWindowFocusChanged(focused);
  }	
}
