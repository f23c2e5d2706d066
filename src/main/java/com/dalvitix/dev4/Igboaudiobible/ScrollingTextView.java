/*
 * A TextView that always reports itself focused and passes only focus gains to TextView, so
 * focus-driven behaviour such as a marquee keeps running when the view or its window loses focus.
 */
package com.dalvitix.dev4.Igboaudiobible;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override 
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect){
        // Focus losses are dropped, so the superclass never sees this view lose focus.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused)
            super.onWindowFocusChanged(focused);
    }

    @Override 
    public boolean isFocused() {
        return true;
	}
}
