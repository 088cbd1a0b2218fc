/*
 * One draw outcome with item, count, special flag, source and time; drawId, itemId and source must
 * be non-null.
 */
package org.calnolio.common.draw;

import java.util.Objects;

public record DrawResult(
        String drawId,
        String itemId,
        int count,
        boolean special,
        String source,
        long occurredAtEpochMillis) {
    public DrawResult {
        Objects.requireNonNull(drawId, "drawId");
        Objects.requireNonNull(itemId, "itemId");
        Objects.requireNonNull(source, "source");
    }
}
