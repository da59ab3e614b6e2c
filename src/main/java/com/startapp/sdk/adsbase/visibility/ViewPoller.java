/*
 * Polls a view's visibility on the main thread. The constructor posts a runnable after 100 ms,
 * which passes the result of VisibilityChecker.isVisible to the listener and reposts itself while
 * the listener returns true. stop() cancels whatever is pending.
 */
package com.startapp.sdk.adsbase.visibility;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Checks the view's visibility every 100 ms on the main thread for as long as the listener returns true.
 */
public final class ViewPoller {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so polling does not keep the view alive; get() may then yield null, which is
     * passed on unchanged.
     */
    private final WeakReference<View> viewRef;
    private final int threshold;

    public ViewPoller(View view, int threshold, UpdateListener listener) {
        this.viewRef = new WeakReference<>(view);
        this.threshold = threshold;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (listener.onUpdate(VisibilityChecker.isVisible(viewRef.get(), threshold))) {
                    handler.postDelayed(this, 100L);
                }
            }
        }, 100L);
    }

    public final void stop() {
        // A null token removes every callback on this poller's own handler, which ends the repost
        // chain.
        handler.removeCallbacksAndMessages(null);
    }

    public interface UpdateListener {
        boolean onUpdate(boolean visible);
    }
}
