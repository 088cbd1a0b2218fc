/*
 * Unit tests for the client-side draw presentation rules: choosing a presentation mode, the
 * busy-activity window, building carousel cell sequences, picking carousel candidates, the
 * carousel timeline's phases and pulse, and the store that suppresses repeated draw results.
 */
package org.calnolio.common;

import static org.calnolio.common.config.PresentationPolicy.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.calnolio.common.client.*;
import org.calnolio.common.draw.DrawResult;
import org.junit.jupiter.api.Test;

class ClientRulesTest {
    @Test
    void routerFallsBackToMiniWhileBusyAndNeverPrompts() {
        // Neither AUTO nor PROMPT ever yields a prompt mode: FULL when idle, MINI when busy.
        for (var policy : List.of(AUTO, PROMPT)) {
            assertEquals(PresentationMode.FULL, PresentationRouter.choose(policy, false));
            assertEquals(PresentationMode.MINI, PresentationRouter.choose(policy, true));
        }
        assertEquals(PresentationMode.MINI, PresentationRouter.choose(MINI, false));
    }

    @Test
    void activityWindowIsInclusiveIgnoresFutureAndIdle() {
        ActivityWindow window = new ActivityWindow(100);
        // An IDLE signal is recorded but does not make the window busy.
        window.record(ActivitySignal.IDLE, 1000);
        assertFalse(window.isBusy(1000));
        window.record(ActivitySignal.MOVEMENT, 1000);
        assertTrue(window.isBusy(1000));
        // The window is inclusive: a signal at 1000 keeps it busy through 1000 + 100 = 1100, but
        // not at 1101.
        assertTrue(window.isBusy(1100));
        assertFalse(window.isBusy(1101));
        assertFalse(window.isBusy(999)); // timestamp in the future
        // After reset, even a time inside the old window reports idle.
        window.reset();
        assertFalse(window.isBusy(1050));
    }

    @Test
    void sequencePlacesResultBeforeTrailingCellsAndCyclesFilteredPool() {
        // The result "r", null and blank entries are filtered out, leaving the pool a, b. With 10
        // cells and 3 trailing, the result sits at 10 - 3 - 1 = 6; every other cell takes the pool
        // entry at its index modulo 2, so cell 7 is b.
        CarouselSequence sequence = CarouselSequence.create(Arrays.asList("a", "r", null, " ", "b"), "r", 10, 3);
        assertEquals(6, sequence.resultIndex());
        assertEquals(List.of("a", "b", "a", "b", "a", "b", "r", "b", "a", "b"), sequence.itemIds());
        // When filtering leaves nothing, every cell is the result, here at index 3 - 0 - 1 = 2.
        assertEquals(List.of("r", "r", "r"), CarouselSequence.create(List.of("r", ""), "r", 3, 0).itemIds());
        // Trailing cells must be fewer than the total and not negative, and a blank result id is
        // rejected.
        assertThrows(IllegalArgumentException.class, () -> CarouselSequence.create(List.of("a"), "r", 3, 3));
        assertThrows(IllegalArgumentException.class, () -> CarouselSequence.create(List.of("a"), "r", 3, -1));
        assertThrows(IllegalArgumentException.class, () -> CarouselSequence.create(List.of("a"), " ", 3, 0));
    }

    @Test
    void candidatePoolPrefersNoticeDedupesAndRotatesRegistryFallback() {
        // The notice's own candidates win: after filtering out the result, null and blank and
        // merging duplicates, the first two are a and b, and the registry list is ignored.
        assertEquals(List.of("a", "b"), CarouselCandidatePool.resolve(
                Arrays.asList("a", "r", "a", null, " ", "b", "c"), List.of("x"), "r", "d", 2));
        List<String> registry = List.of("r", "k0", "k1", "k2", "k3", "k4", "k0");
        // Once the notice offers nothing usable, the registry's distinct non-result ids k0 to k4
        // are used, rotated to start at the draw id's hash modulo 5.
        int start = Math.floorMod("draw-7".hashCode(), 5);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 3; i++) expected.add("k" + (start + i) % 5);
        assertEquals(expected, CarouselCandidatePool.resolve(List.of("r", " "), registry, "r", "draw-7", 3));
        // With no usable candidates anywhere, the pool is just the result.
        assertEquals(List.of("r"), CarouselCandidatePool.resolve(List.of("r"), List.of("r", ""), "r", "d", 5));
    }

    @Test
    void timelinePhasesSelectionPulseAndLandingOffset() {
        CarouselTimeline timeline = new CarouselTimeline(1000, 20, 15, 0.4);
        // Rolling lasts up to 549, braking starts at 550, and the result is revealed at 1000.
        assertEquals(CarouselTimeline.Phase.ROLLING, timeline.phase(549));
        assertEquals(CarouselTimeline.Phase.BRAKING, timeline.phase(550));
        assertEquals(CarouselTimeline.Phase.REVEALED, timeline.phase(1000));
        // Progress is eased, not linear: halfway through the time it is already 0.75.
        assertEquals(0.75, timeline.progress(500), 1e-9);
        assertEquals(0, timeline.selectedIndex(0));
        for (long t = 0; t < 1000; t++) {
            int index = timeline.selectedIndex(t);
            // The selected index stays within 0 to 15 for every millisecond, and it ends exactly
            // on 15.
            assertTrue(index >= 0 && index <= 15, "t=" + t + " index=" + index);
        }
        assertEquals(15, timeline.selectedIndex(1000));
        assertEquals(0.0, timeline.revealPulse(1000));
        // The pulse is zero at the reveal and at 1800, and above one half at 1400.
        assertTrue(timeline.revealPulse(1400) > 0.5);
        assertEquals(0.0, timeline.revealPulse(1800));
        // Any id, including the empty string and high characters, maps to an offset between 0.22
        // and 0.40.
        for (String id : List.of("", "a", "draw-1", "zzzzzzzz", "\uffff\uffff")) {
            double offset = CarouselTimeline.landingOffset(id);
            assertTrue(offset >= 0.22 && offset <= 0.40, id + " -> " + offset);
        }
        // Offsets beyond 0.40 in either direction, and NaN, are refused by the constructor.
        for (double bad : new double[] {0.41, -0.41, Double.NaN}) {
            assertThrows(IllegalArgumentException.class, () -> new CarouselTimeline(1000, 20, 15, bad));
        }
        assertThrows(IllegalArgumentException.class, () -> new CarouselTimeline(1000, 20, 20));
    }

    @Test
    void resultStoreAcceptsEachDrawIdOnceUntilReset() {
        ClientResultStore store = new ClientResultStore();
        // The first result for a draw id is accepted.
        assertTrue(store.accept(new DrawResult("d1", "minecraft:dirt", 1, false, "daily", 0)));
        // The same draw id is refused even with a different payload.
        assertFalse(store.accept(new DrawResult("d1", "minecraft:stone", 2, true, "reroll", 9)));
        assertTrue(store.accept(new DrawResult("d2", "minecraft:dirt", 1, false, "daily", 0)));
        store.reset();
        // Reset forgets seen ids, so d1 is accepted again.
        assertTrue(store.accept(new DrawResult("d1", "minecraft:dirt", 1, false, "daily", 0)));
    }
}
