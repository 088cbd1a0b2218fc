/*
 * Builds the fixed strip of item ids a carousel scrolls through, with the draw result placed
 * trailingCells cells before the end. The record constructor copies the list and rejects a result
 * index outside it.
 */
package org.calnolio.common.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public record CarouselSequence(List<String> itemIds, int resultIndex) {
    public CarouselSequence {
        itemIds = List.copyOf(itemIds);
        if (resultIndex < 0 || resultIndex >= itemIds.size()) {
            throw new IllegalArgumentException("resultIndex must be within itemIds");
        }
    }

    public static CarouselSequence create(
            List<String> candidateItemIds,
            String resultItemId,
            int minimumSize,
            int trailingCells) {
        Objects.requireNonNull(candidateItemIds, "candidateItemIds");
        Objects.requireNonNull(resultItemId, "resultItemId");
        if (resultItemId.isBlank()) {
            throw new IllegalArgumentException("resultItemId must not be blank");
        }
        // Requiring minimumSize above trailingCells keeps the computed resultIndex at zero or
        // more.
        if (minimumSize <= trailingCells || trailingCells < 0) {
            throw new IllegalArgumentException("minimumSize must leave room for the result cell");
        }

        List<String> pool = candidateItemIds.stream()
                .filter(Objects::nonNull)
                .filter(id -> !id.isBlank())
                .filter(id -> !id.equals(resultItemId))
                .toList();
        if (pool.isEmpty()) {
            pool = List.of(resultItemId);
        }

        List<String> sequence = new ArrayList<>(minimumSize);
        for (int index = 0; index < minimumSize; index++) {
            // Candidates repeat in order. With pool [a, b], minimumSize 5 and trailingCells 1, the
            // strip is a b a b a, and index 3 then becomes the result: a b a R a.
            sequence.add(pool.get(index % pool.size()));
        }

        int resultIndex = minimumSize - trailingCells - 1;
        sequence.set(resultIndex, resultItemId);
        return new CarouselSequence(sequence, resultIndex);
    }
}
