/*
 * Remembers accepted draw ids so each result is taken once. accept returns true only on an id's
 * first sighting, until reset clears the set.
 */
package org.calnolio.common.client;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.calnolio.common.draw.DrawResult;

public final class ClientResultStore {
    private final Set<String> acceptedDrawIds = new HashSet<>();

    public synchronized boolean accept(DrawResult result) {
        return acceptedDrawIds.add(Objects.requireNonNull(result, "result").drawId());
    }

    public synchronized void reset() {
        acceptedDrawIds.clear();
    }
}
