package com.startapp.sdk.adsbase.visibility;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells whether at least a given percentage of a view is visible on screen.
 */
public final class VisibilityChecker {

    private VisibilityChecker() {
    }

    public static boolean isVisible(View view, int threshold) {
        if (view == null || !view.isShown()) return false;
        long area = (long) view.getWidth() * view.getHeight();
        Rect visible = new Rect();
        if (area == 0 || !view.getGlobalVisibleRect(visible)) return false;
        return (long) visible.width() * visible.height() * 100 >= threshold * area;
    }
}
