/*
 * Chooses which item ids fill a carousel around a draw result. Ids from the notice win if any
 * remain after cleaning. Otherwise registry ids are taken in a rotation fixed by the draw id. As a
 * last resort the result id alone is returned. Both sources pass through distinctUsable first,
 * which drops nulls, blanks, repeats and the result id itself.
 */
package org.calnolio.common.client;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class CarouselCandidatePool {
    private CarouselCandidatePool() {}

    public static List<String> resolve(
            List<String> noticeCandidates,
            List<String> registryCandidates,
            String resultItemId,
            String drawId,
            int limit) {
        Objects.requireNonNull(noticeCandidates, "noticeCandidates");
        Objects.requireNonNull(registryCandidates, "registryCandidates");
        Objects.requireNonNull(resultItemId, "resultItemId");
        Objects.requireNonNull(drawId, "drawId");
        if (limit <= 0) {
            throw new IllegalArgumentException("limit must be positive");
        }

        List<String> supplied = distinctUsable(noticeCandidates, resultItemId);
        // Notice candidates keep their given order and are only cut to limit, with no rotation.
        if (!supplied.isEmpty()) {
            return supplied.stream().limit(limit).toList();
        }

        List<String> fallback = distinctUsable(registryCandidates, resultItemId);
        if (fallback.isEmpty()) {
            return List.of(resultItemId);
        }

        // The same draw id always gives the same start, and floorMod keeps negative hashes in
        // range: a hash of -7 over 3 candidates starts at 2, so picks go 2, 0, 1.
        int start = Math.floorMod(drawId.hashCode(), fallback.size());
        List<String> selected = new ArrayList<>(Math.min(limit, fallback.size()));
        // Stops at limit or after one full lap, so no candidate appears twice.
        for (int offset = 0; offset < fallback.size() && selected.size() < limit; offset++) {
            selected.add(fallback.get((start + offset) % fallback.size()));
        }
        return List.copyOf(selected);
    }

    private static List<String> distinctUsable(List<String> candidates, String resultItemId) {
        // LinkedHashSet drops repeats while keeping first-seen order.
        Set<String> result = new LinkedHashSet<>();
        for (String candidate : candidates) {
            if (candidate != null
                    && !candidate.isBlank()
                    && !candidate.equals(resultItemId)) {
                result.add(candidate);
            }
        }
        return List.copyOf(result);
    }
}
