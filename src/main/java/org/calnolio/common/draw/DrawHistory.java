/*
 * Keeps the most recent draw results, newest first, capped at a fixed limit. Both methods
 * synchronize on the instance, so one history can be shared across threads.
 */
package org.calnolio.common.draw;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

public final class DrawHistory {
    private final int limit;
    private final Deque<DrawResult> entries = new ArrayDeque<>();

    public DrawHistory(int limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("limit must be positive");
        }
        this.limit = limit;
    }

    public synchronized void record(DrawResult result) {
        entries.addFirst(Objects.requireNonNull(result, "result"));
        // With limit 3, a fourth record drops the oldest entry from the tail.
        while (entries.size() > limit) {
            entries.removeLast();
        }
    }

    public synchronized List<DrawResult> entries() {
        // Returns an immutable copy, so callers never iterate the live deque.
        return List.copyOf(entries);
    }
}
