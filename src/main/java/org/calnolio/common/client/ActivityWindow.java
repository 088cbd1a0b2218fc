/*
 * Remembers the latest time each activity signal was seen and reports whether any busy signal
 * falls inside a fixed trailing window ending at a given time. Every method synchronizes on the
 * instance, so record, isBusy and reset can be called from different threads.
 */
package org.calnolio.common.client;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public final class ActivityWindow {
    /**
     * IDLE is left out, so recording it never makes isBusy return true.
     */
    private static final Set<ActivitySignal> BUSY_SIGNALS =
        EnumSet.of(
            ActivitySignal.COMBAT,
            ActivitySignal.ITEM_USE,
            ActivitySignal.MOVEMENT,
            ActivitySignal.RAPID_MOVE_AND_LOOK,
            ActivitySignal.CONTAINER_CLICKS,
            ActivitySignal.CHAT_INPUT);

    private final long windowMillis;
    private final Map<ActivitySignal, Long> timestamps = new EnumMap<>(ActivitySignal.class);

    public ActivityWindow(long windowMillis) {
        if (windowMillis < 0L) {
            throw new IllegalArgumentException("windowMillis must not be negative");
        }
        this.windowMillis = windowMillis;
    }

    public synchronized void record(ActivitySignal signal, long occurredAtMillis) {
        // Only one timestamp per signal is kept, and a call with an older time still replaces a
        // newer one.
        timestamps.put(signal, occurredAtMillis);
    }

    public synchronized boolean isBusy(long nowMillis) {
        for (ActivitySignal signal : BUSY_SIGNALS) {
            Long timestamp = timestamps.get(signal);
            if (timestamp == null) {
                continue;
            }
            long elapsed = nowMillis - timestamp;
            // Both ends are inclusive: with a 500 ms window, a signal at 1000 counts as busy for
            // now from 1000 to 1500, while a timestamp later than now gives a negative elapsed and
            // is skipped.
            if (elapsed >= 0L && elapsed <= windowMillis) {
                return true;
            }
        }
        return false;
    }

    public synchronized void reset() {
        timestamps.clear();
    }
}
