/*
 * Tests the admin config coordinator with a fake persistence and lambda hooks that each append a
 * line to a shared event log. The tests can then assert which steps ran for stale, invalid,
 * failing and successful applies, and in what order. An extra validator rejects the lore color
 * "nope", and the audit hook records the operator, status, revision and changed keys.
 */
package org.calnolio.admin;

import static org.calnolio.common.admin.AdminUpdateStatus.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.util.*;
import org.calnolio.CalnoLioSavedData;
import org.calnolio.common.admin.*;
import org.calnolio.common.config.*;
import org.junit.jupiter.api.Test;

/** Complements ForgeAdminConfigGameTests (stale after an apply, a failing write()). */
class ForgeAdminConfigCoordinatorTest {
    /**
     * The log shared by persistence, cache, runtime and audit hooks; its order is what several
     * assertions check.
     */
    final List<String> events = new ArrayList<>();
    final CalnoLioSavedData savedData = new CalnoLioSavedData();
    final GameProfile operator = new GameProfile(UUID.randomUUID(), "op");

    /**
     * The cache hook logs the saved data's mob-spawn flag at the moment it runs, and the runtime
     * hook logs the applied draw time.
     */
    ForgeAdminConfigCoordinator coordinator(ForgeAdminConfigCoordinator.ConfigPersistence persistence) {
        return new ForgeAdminConfigCoordinator(new ConfigService(DrawConfig.defaults()), savedData, persistence,
                config -> config.loreColor().equals("nope") ? List.of(new ConfigError("loreColor", "unknown")) : List.of(),
                () -> events.add("cache mob=" + savedData.isMobSpawnEnabled()),
                config -> events.add("runtime " + config.drawTime()),
                (who, revision, keys, result) -> events.add(who.getName() + " " + result.status() + " " + revision + " " + keys));
    }

    /**
     * Every submission sends mobSpawnEnabled false against a default of true, which is why
     * mobSpawnEnabled appears in every audited key list.
     */
    AdminUpdateResult apply(ForgeAdminConfigCoordinator coordinator, long revision, DrawConfig config) {
        return coordinator.apply(revision, new AdminSettings(config, false), operator);
    }

    /**
     * These are the values of a fresh coordinator: revision 0, the default draw time of 1000, mob
     * spawning on, and nothing marked dirty.
     */
    void assertUntouched(ForgeAdminConfigCoordinator coordinator) {
        assertEquals(0, coordinator.snapshot().revision());
        assertEquals(1000, coordinator.snapshot().settings().config().drawTime());
        assertTrue(coordinator.snapshot().settings().mobSpawnEnabled());
        assertFalse(savedData.isDirty());
    }

    @Test
    void staleAndInvalidNeverWriteButAreAudited() {
        ForgeAdminConfigCoordinator coordinator = coordinator(config -> {
            events.add("prepare");
            return () -> events.add("write");
        });
        // The client claims revision 5 while the coordinator is at 0; the audit line reports the
        // current revision 0.
        assertEquals(STALE_REVISION, apply(coordinator, 5, DrawConfig.defaults().withDrawTime(2000)).status());
        // A draw time of -1 is meant to fail the config validator, and "nope" the extra check; the
        // lore text also differs from the default, so it shows up as a changed key.
        DrawConfig bad = new DrawConfig(-1, 32, 12, 0.2, 0.01, 8, 5, 128, 1, 255, 255, Set.of(), "lore", "nope",
                PresentationPolicy.AUTO);
        AdminUpdateResult invalid = apply(coordinator, 0, bad);
        assertEquals(INVALID, invalid.status());
        // Validator errors and the extra (registry) check are reported together.
        assertEquals(List.of("drawTime", "loreColor"), invalid.errors().stream().map(ConfigError::field).toList());
        // No "prepare" or "write" event appears, so persistence was never reached, yet both
        // rejections were audited.
        assertEquals(List.of("op STALE_REVISION 0 [drawTime, mobSpawnEnabled]",
                "op INVALID 0 [drawTime, loreText, loreColor, mobSpawnEnabled]"), events);
        assertUntouched(coordinator);
    }

    @Test
    void failingPrepareIsAPersistenceFailure() {
        ForgeAdminConfigCoordinator coordinator = coordinator(config -> {
            // The exception comes from prepare itself, before any write action exists.
            throw new IllegalStateException("config file not loaded");
        });
        assertEquals(PERSISTENCE_FAILED, apply(coordinator, 0, DrawConfig.defaults().withDrawTime(2000)).status());
        assertEquals(List.of("op PERSISTENCE_FAILED 0 [drawTime, mobSpawnEnabled]"), events);
        assertUntouched(coordinator);
    }

    @Test
    void successWritesFirstRaisesRevisionByOneAndAppliesInOrder() {
        // Prepare returns the write step as a deferred action, which logs the draw time it was
        // prepared with.
        ForgeAdminConfigCoordinator coordinator = coordinator(config -> () -> events.add("write " + config.drawTime()));
        AdminUpdateResult result = apply(coordinator, 0, DrawConfig.defaults().withDrawTime(2000));
        assertEquals(APPLIED, result.status());
        assertEquals(1, result.currentRevision());
        // The write comes first. The cache line shows mob=false, so the saved data was updated
        // before the cache hook ran, and the audit logs the new revision 1.
        assertEquals(List.of("write 2000", "cache mob=false", "runtime 2000", "op APPLIED 1 [drawTime, mobSpawnEnabled]"), events);
        assertTrue(savedData.isDirty());
        // The next apply must quote revision 1 and then lands on revision 2.
        assertEquals(2, apply(coordinator, 1, DrawConfig.defaults()).currentRevision());
    }
}
