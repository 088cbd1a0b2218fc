/*
 * Forge game tests for how CalnoLioSavedData loads, saves and migrates its NBT form.
 * unversionedState builds a tag without SchemaVersion, and loading it must keep its day, settings,
 * reroll, streak and history values and save back as schema 3. Other tests check that daily draws
 * and pending rewards survive a save-and-load round trip, and that history lookup is per player
 * and leaves the saved form unchanged.
 */
package org.calnolio.gametest;

import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;

import org.calnolio.CalnoLioSavedData;

@GameTestHolder("calnolio")
public final class ForgeMigrationGameTests {
    /**
     * One fixed id, so the tag keys built from it match the lookups in every test.
     */
    private static final UUID PLAYER_ID = UUID.fromString("00000000-0000-0000-0000-000000000042");

    private ForgeMigrationGameTests() {
    }

    @GameTest(template = "empty")
    public static void newStateStartsBeforeDayZero(GameTestHelper helper) {
        CalnoLioSavedData data = new CalnoLioSavedData();
        // Fresh data starts at -1 and records no daily draw, even for day 0.
        helper.assertTrue(data.getLastDrawDay() == -1L, "last draw day");
        helper.assertFalse(data.hasDailyDraw(PLAYER_ID, 0L), "daily eligibility");
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void migratesUnversionedSavedData(GameTestHelper helper) {
        // The tag stores LastDrawDay 42 and RerollUsed 42 for the player, so the reroll for day 42
        // counts as already spent.
        CalnoLioSavedData migrated = CalnoLioSavedData.loadForTest(unversionedState());
        helper.assertTrue(migrated.getLastDrawDay() == 42L, "last draw day");
        helper.assertFalse(migrated.isMobSpawnEnabled(), "mob spawn setting");
        helper.assertFalse(migrated.canReroll(PLAYER_ID, 42L), "reroll usage");
        helper.assertFalse(migrated.hasDailyDraw(PLAYER_ID, 42L), "daily eligibility");
        helper.assertTrue(migrated.getLowQualityStreak(PLAYER_ID) == 3, "low quality streak");
        helper.assertTrue(migrated.getHistory(PLAYER_ID).size() == 1, "history size");
        // The entry was stored with DrawId legacy-draw, so the loaded id must not be blank.
        helper.assertFalse(migrated.getHistory(PLAYER_ID).get(0).getDrawId().isBlank(), "draw id");
        // An item whose mod is not present keeps its text id but loads as an empty stack.
        helper.assertTrue(migrated.getHistory(PLAYER_ID).get(0).getItemId().equals("removed_mod:missing_item"),
                "unknown item id");
        helper.assertTrue(migrated.getHistory(PLAYER_ID).get(0).getStack().isEmpty(), "unknown item stack");
        // Saving writes SchemaVersion 3 even though the input tag carried none.
        helper.assertTrue(migrated.saveForTest().getInt("SchemaVersion") == 3, "schema");
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void dailyEligibilityRoundTrips(GameTestHelper helper) {
        CompoundTag root = new CompoundTag();
        CompoundTag dailyDrawn = new CompoundTag();
        // DailyDrawn maps the player's UUID string to day 7.
        dailyDrawn.putLong(PLAYER_ID.toString(), 7L);
        root.put("DailyDrawn", dailyDrawn);
        CalnoLioSavedData loaded = CalnoLioSavedData.loadForTest(root);
        // Loads, saves and reloads, so day 7 must pass through both the reader and the writer.
        CalnoLioSavedData restored = CalnoLioSavedData.loadForTest(loaded.saveForTest());
        helper.assertTrue(restored.hasDailyDraw(PLAYER_ID, 7L), "daily eligibility");
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void historyLookupIsPlayerOwnedAndReadOnly(GameTestHelper helper) {
        CompoundTag root = unversionedState();
        CalnoLioSavedData data = CalnoLioSavedData.loadForTest(root);
        // The serialized form is captured as a string so it can be compared after the lookups.
        String before = data.saveForTest().toString();
        helper.assertTrue(data.findHistory(PLAYER_ID, "legacy-draw").isPresent(), "owner should find saved draw");
        // A different UUID must not find the entry that is stored under PLAYER_ID.
        helper.assertFalse(
                data.findHistory(UUID.fromString("22222222-2222-2222-2222-222222222222"), "legacy-draw").isPresent(),
                "another player must not find the saved draw");
        helper.assertTrue(before.equals(data.saveForTest().toString()), "history lookup must not mutate saved data");
        helper.succeed();
    }

    @GameTest(template = "empty")
    public static void pendingRewardRoundTripsAndReleasesOnce(GameTestHelper helper) {
        CalnoLioSavedData data = new CalnoLioSavedData();
        // Queues two diamonds for draw pending-draw with a due time of 5000.
        data.queuePendingReward(PLAYER_ID, "pending-draw", new ItemStack(Items.DIAMOND, 2), 5000L);
        CalnoLioSavedData restored = CalnoLioSavedData.loadForTest(data.saveForTest());
        // 4999 is one short of the due time 5000, so nothing is released yet.
        helper.assertTrue(restored.takeDueRewards(PLAYER_ID, 4999L).isEmpty(), "early timeout");
        // Taking by draw id returns the queued stack of 2; the repeated take right after must find
        // nothing.
        helper.assertTrue(restored.takePendingReward(PLAYER_ID, "pending-draw").orElseThrow().getCount() == 2,
                "completed reward");
        helper.assertTrue(restored.takePendingReward(PLAYER_ID, "pending-draw").isEmpty(), "duplicate completion");
        helper.succeed();
    }

    private static CompoundTag unversionedState() {
        // Builds the unversioned layout: top-level values plus per-player compounds keyed by UUID
        // string.
        CompoundTag root = new CompoundTag();
        root.putLong("LastDrawDay", 42L);
        root.putBoolean("MobSpawnEnabled", false);
        CompoundTag rerolls = new CompoundTag();
        rerolls.putLong(PLAYER_ID.toString(), 42L);
        root.put("RerollUsed", rerolls);
        CompoundTag lowQuality = new CompoundTag();
        lowQuality.putInt(PLAYER_ID.toString(), 3);
        root.put("LowQuality", lowQuality);
        // One history entry under this tag's field names, including PlayerName and an item id from
        // a mod that is not present.
        CompoundTag oldEntry = new CompoundTag();
        oldEntry.putString("DrawId", "legacy-draw");
        oldEntry.putString("PlayerName", "Migration Player");
        oldEntry.putString("Item", "removed_mod:missing_item");
        oldEntry.putInt("Count", 5);
        oldEntry.putBoolean("Special", false);
        oldEntry.putString("Source", "draw");
        oldEntry.putLong("Time", 1_700_000_000_000L);
        ListTag entries = new ListTag();
        entries.add(oldEntry);
        CompoundTag history = new CompoundTag();
        // History maps each player's UUID string to a list of entries.
        history.put(PLAYER_ID.toString(), entries);
        root.put("History", history);
        return root;
    }
}
