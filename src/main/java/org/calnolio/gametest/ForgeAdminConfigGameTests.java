/*
 * Forge game tests for ForgeAdminConfigCoordinator, built over a ConfigService at defaults with
 * fresh saved data and stub callbacks. One test applies twice from the same revision and expects
 * the second apply to be reported stale while the first change stays. The other forces a
 * persistence failure and expects the revision, the mob setting and the cache counter to be left
 * as they were.
 */
package org.calnolio.gametest;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;

import org.calnolio.CalnoLioSavedData;
import org.calnolio.admin.ForgeAdminConfigCoordinator;
import org.calnolio.common.admin.AdminSettings;
import org.calnolio.common.admin.AdminUpdateResult;
import org.calnolio.common.admin.AdminUpdateStatus;
import org.calnolio.common.config.ConfigService;
import org.calnolio.common.config.DrawConfig;

@GameTestHolder("calnolio")
public final class ForgeAdminConfigGameTests {
    private ForgeAdminConfigGameTests() {
    }

    @GameTest(template = "empty")
    public static void staleUpdateChangesNothing(GameTestHelper helper) {
        // The persistence stub ignores the config and returns an action that does nothing, so
        // saving succeeds.
        TestContext context = create(config -> () -> {
        });
        // Both applies use this revision; the first raises the service revision, which makes the
        // second stale.
        long revision = context.coordinator.snapshot().revision();
        helper.assertTrue(context.coordinator.apply(revision, context.settings().withDrawTime(2000), context.operator).applied(), "first apply");
        AdminUpdateResult stale = context.coordinator.apply(revision, context.settings().withDrawTime(3000), context.operator);
        helper.assertTrue(stale.status() == AdminUpdateStatus.STALE_REVISION, "stale status");
        // drawTime is still 2000 from the first apply, so the stale value 3000 was not written.
        helper.assertTrue(context.coordinator.snapshot().settings().config().drawTime() == 2000, "draw time");
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void persistenceFailureChangesNothing(GameTestHelper helper) {
        AtomicInteger cacheGeneration = new AtomicInteger();
        // The returned action throws IOException, which drives the coordinator onto its
        // persistence-failure path.
        ForgeAdminConfigCoordinator.ConfigPersistence failure = config -> () -> {
            throw new IOException("injected failure");
        };
        TestContext context = create(failure, cacheGeneration);
        // Revision 0 matches the fresh service, so only the persistence step can reject this
        // update.
        AdminUpdateResult result = context.coordinator.apply(
                0,
                new AdminSettings(DrawConfig.defaults().withDrawTime(2000), false),
                context.operator);
        helper.assertTrue(result.status() == AdminUpdateStatus.PERSISTENCE_FAILED, "failure status");
        helper.assertTrue(context.coordinator.snapshot().revision() == 0, "revision");
        // The draft passed false as its second setting, yet the snapshot must still report mob
        // spawning enabled.
        helper.assertTrue(context.coordinator.snapshot().settings().mobSpawnEnabled(), "mob setting unchanged");
        // The counter is only incremented by the callback handed to the coordinator, so 0 means
        // that callback never ran.
        helper.assertTrue(cacheGeneration.get() == 0, "cache generation");
        helper.succeed();
    }

    private static TestContext create(ForgeAdminConfigCoordinator.ConfigPersistence persistence) {
        return create(persistence, new AtomicInteger());
    }

    private static TestContext create(ForgeAdminConfigCoordinator.ConfigPersistence persistence,
            AtomicInteger cacheGeneration) {
        CalnoLioSavedData savedData = new CalnoLioSavedData();
        // Only persistence and the cache counter vary between tests; the other callbacks return an
        // empty list or do nothing.
        ForgeAdminConfigCoordinator coordinator = new ForgeAdminConfigCoordinator(
                new ConfigService(DrawConfig.defaults()),
                savedData,
                persistence,
                config -> List.of(),
                cacheGeneration::incrementAndGet,
                config -> {
                },
                (operator, revision, keys, result) -> {
                });
        // A random id gives each test its own operator profile.
        return new TestContext(coordinator, new GameProfile(UUID.randomUUID(), "operator"));
    }

    private record TestContext(ForgeAdminConfigCoordinator coordinator, GameProfile operator) {
        /**
         * Reads from the live snapshot, so a call made after an apply sees the new settings.
         */
        private AdminSettings settings() {
            return coordinator.snapshot().settings();
        }
    }
}
