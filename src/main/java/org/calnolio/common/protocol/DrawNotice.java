/*
 * Bundles a draw result with its presentation policy and an immutable copy of the candidate item
 * ids.
 */
package org.calnolio.common.protocol;

import java.util.List;

import org.calnolio.common.config.PresentationPolicy;
import org.calnolio.common.draw.DrawResult;

public record DrawNotice(
        DrawResult result,
        PresentationPolicy policy,
        List<String> candidateItemIds) {
    public DrawNotice {
        candidateItemIds = List.copyOf(candidateItemIds);
    }
}
