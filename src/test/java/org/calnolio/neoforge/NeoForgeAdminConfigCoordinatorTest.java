/*
 * Drives NeoForgeAdminConfigCoordinator with in-memory hooks that each append a string to events,
 * so a test sees which side effects ran and in what order. The persistence hook throws IOException
 * while failWrite is set. A result other than APPLIED must leave both the event list and the
 * snapshot untouched.
 */
package org.calnolio.neoforge;

import static org.calnolio.common.admin.AdminUpdateStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.*;
import org.calnolio.common.admin.*;
import org.calnolio.common.config.DrawConfig;
import org.calnolio.neoforge.admin.*;
import org.junit.jupiter.api.Test;

class NeoForgeAdminConfigCoordinatorTest {
    /**
     * JUnit creates a new test instance per method, so each test starts with no events and a fresh
     * coordinator.
     */
    final List<String> events = new ArrayList<>();
    boolean failWrite;
    /**
     * The hooks are passed as writer, mob toggle, cache, audit and runtime, but they run in a
     * different order, as the last test checks.
     */
    final NeoForgeAdminConfigCoordinator coordinator = new NeoForgeAdminConfigCoordinator(
            new AdminSettings(DrawConfig.defaults(), true),
            new NeoForgeConfigPersistence(config -> {
                // Throwing here stands for a failed disk write.
                if (failWrite) throw new IOException("disk full");
                events.add("commit " + config.drawTime());
            }),
            enabled -> events.add("mob " + enabled), () -> events.add("cache"),
            revision -> events.add("audit " + revision), config -> events.add("runtime " + config.drawTime()));

    static AdminSettings settings(int drawTime, boolean mobs) {
        return new AdminSettings(DrawConfig.defaults().withDrawTime(drawTime), mobs);
    }

    /**
     * Asserts that no hook ran and that revision, drawTime and mob flag hold the expected values.
     */
    void assertUntouched(long revision, int drawTime, boolean mobs) {
        assertEquals(List.of(), events, "no commit or side effect");
        assertEquals(revision, coordinator.snapshot().revision());
        assertEquals(drawTime, coordinator.snapshot().settings().config().drawTime());
        assertEquals(mobs, coordinator.snapshot().settings().mobSpawnEnabled());
    }

    @Test
    void deniedStaleAndInvalidLeaveStateUntouched() {
        // Moves the revision to 1. Clearing events leaves only what the rejected calls would add.
        assertTrue(coordinator.apply(0, settings(2000, false)).applied());
        events.clear();
        // Denied even with the matching revision, stale even though permitted, invalid with the
        // correct base. Each reports the current revision 1.
        AdminUpdateResult denied = coordinator.apply(1, settings(3000, true), false);
        AdminUpdateResult stale = coordinator.apply(0, settings(3000, true), true);
        AdminUpdateResult invalid = coordinator.apply(1, settings(-1, true));
        assertEquals(List.of(DENIED, STALE_REVISION, INVALID), List.of(denied.status(), stale.status(), invalid.status()));
        assertEquals(List.of(1L, 1L, 1L), List.of(denied.currentRevision(), stale.currentRevision(), invalid.currentRevision()));
        assertEquals("drawTime", invalid.errors().get(0).field());
        assertUntouched(1, 2000, false);
    }

    @Test
    void persistenceFailureChangesNothingAndAllowsRetry() {
        // The failed write leaves revision 0, default drawTime 1000 and mobs true. The retry with
        // the same base 0 succeeds because nothing advanced.
        failWrite = true;
        AdminUpdateResult result = coordinator.apply(0, settings(2000, false));
        assertEquals(PERSISTENCE_FAILED, result.status());
        assertEquals(0, result.currentRevision());
        assertUntouched(0, 1000, true);
        failWrite = false;
        assertTrue(coordinator.apply(0, settings(2000, false)).applied());
    }

    @Test
    void successRaisesRevisionByOneAndRunsSideEffectsInOrder() {
        AdminUpdateResult first = coordinator.apply(0, settings(2000, false));
        assertEquals(APPLIED, first.status());
        assertEquals(1, first.currentRevision());
        // Commit first, then runtime, mob toggle, cache, and audit with the new revision 1.
        assertEquals(List.of("commit 2000", "runtime 2000", "mob false", "cache", "audit 1"), events);
        assertFalse(coordinator.snapshot().settings().mobSpawnEnabled());
        // A second update based on revision 1 raises it to 2.
        assertEquals(2, coordinator.apply(1, settings(1000, true)).currentRevision());
    }
}
