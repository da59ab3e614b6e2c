/*
 * A flag set by setScrollingEnabled gates both touch hooks; while it is false they return false
 * without calling the base class, so finger drags never reach the scroller's own handling.
 */
package com.valnora.bestpianokeyboard.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose finger scrolling can be switched off; scrollBy from code still works.
 */
public class LockedScrollView extends HorizontalScrollView {

    private boolean scrollingEnabled = true;

    public LockedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: when disabled, the base interception is skipped and child views keep the
        // whole gesture.
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
