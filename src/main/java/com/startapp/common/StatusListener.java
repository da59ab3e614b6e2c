package com.startapp.common;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Records each signal-strength reading, as its level 0-4, in the monitor's status.
 */
final class StatusListener extends PhoneStateListener {
    private final PhoneStateMonitor monitor;

    StatusListener(PhoneStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        monitor.status = String.valueOf(signalStrength.getLevel());
    }
}
