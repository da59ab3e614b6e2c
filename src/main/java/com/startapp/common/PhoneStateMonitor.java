/*
 * Keeps one process-wide monitor that registers for signal-strength updates with the telephony
 * service and exposes a status string. start creates the singleton once and starts a looper thread
 * that builds a StatusListener bound to it and registers it; any failure there sets the status to
 * "e107". stopListening unregisters that same listener, so it relies on start having run.
 */
package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public final class PhoneStateMonitor {
    private static volatile PhoneStateMonitor instance = null;
    private volatile PhoneStateListener listener;
    /**
     * Starts as "e106"; volatile because the background thread may write it while other threads
     * read it through getStatus.
     */
    volatile String status;

    public PhoneStateMonitor() {
        listener = null;
        status = "e106";
    }

    public final void stopListening(Context ctx) {
        updateListening(ctx, PhoneStateListener.LISTEN_NONE);
    }

    private void updateListening(Context ctx, int events) {
        ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
                .listen(listener, events);
    }

    public static synchronized void start(final Context ctx) {
        // Synchronized with this null check, repeated calls create only one instance and one
        // thread.
        if (instance == null) {
            instance = new PhoneStateMonitor();
            // The listener is registered on its own thread, which needs a Looper to receive callbacks.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    Looper.prepare();
                    try {
                        // The instance was assigned before the thread started, so getInstance is
                        // non-null here.
                        getInstance().listener = new StatusListener(getInstance());
                        getInstance().updateListening(ctx, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    } catch (Throwable th) {
                        getInstance().status = "e107";
                    }
                    Looper.loop();
                }
            }).start();
        }
    }

    public static PhoneStateMonitor getInstance() {
        return instance;
    }

    public final String getStatus() {
        return status;
    }
}
