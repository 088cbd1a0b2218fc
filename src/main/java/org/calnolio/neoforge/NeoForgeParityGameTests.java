/*
 * Game tests for the draw logic in NeoForgeDrawEvents and the persistent state in
 * NeoForgeSavedData, each run on the empty structure template with a mock survival player and a
 * fresh saved-data object. The tests call the draw entry points directly (rollStack,
 * grantAndRecord, runDailyDraw, reroll) and then check inventory totals, dropped item entities and
 * recorded history. Several tests save the data to NBT and load it back to confirm that draw ids,
 * item snapshots, daily eligibility and pending rewards survive. One test loads a hand-built tag
 * with no schema version to check migration to schema 3. Fixed RandomSource seeds make each roll
 * repeat from run to run.
 */
package org.calnolio.neoforge;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * With prefixing turned off, the template name "empty" is looked up as given in the "calnolio"
 * namespace instead of being prefixed with the class name.
 */
@GameTestHolder("calnolio")
@PrefixGameTestTemplate(false)
public final class NeoForgeParityGameTests {
    /**
     * Fixed player key for state that needs no live player: the migration fixture, the
     * pending-reward queue and the reroll usage in the no-players test.
     */
    private static final UUID LEGACY_PLAYER_ID =
            UUID.fromString("00000000-0000-0000-0000-000000000042");

    private NeoForgeParityGameTests() {}

    /**
     * A single grant with room in the inventory must add the whole rolled stack and write exactly
     * one history entry.
     */
    @GameTest(template = "empty", templateNamespace = "calnolio")
    public static void normalGrantRecordsExactlyOneResult(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        NeoForgeSavedData data = new NeoForgeSavedData();
        ItemStack rolled = NeoForgeDrawEvents.rollStack(
                RandomSource.create(0x1A2B_3C4DL), false, false, false, player);
        // This baseline is taken before the grant, so the check measures only what the grant
        // added, whatever the mock player already held.
        int before = player.getInventory().countItem(rolled.getItem());

        NeoForgeDrawEvents.grantAndRecord(player, rolled, data, "draw");

        helper.assertTrue(
                player.getInventory().countItem(rolled.getItem()) == before + rolled.getCount(),
                "rolled item count");
        helper.assertTrue(data.getHistory(player.getUUID()).size() == 1, "history size");
        helper.succeed();
    }

    /**
     * With every slot full, the whole grant must end up as dropped item entities, and the history
     * entry must still be written.
     */
    @GameTest(template = "empty", templateNamespace = "calnolio")
    public static void fullInventoryDropsGrantRemainder(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Each slot gets a full 64-stack of cobblestone, so no slot can take any diamonds.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            player.getInventory().setItem(slot, new ItemStack(Items.COBBLESTONE, 64));
        }
        // nextInt(8) returns 0 to 7, so the granted count is between 1 and 8 and at least one
        // diamond must drop.
        int count = 1 + RandomSource.create(0x2233_4455L).nextInt(8);
        NeoForgeSavedData data = new NeoForgeSavedData();

        NeoForgeDrawEvents.grantAndRecord(
                player, new ItemStack(Items.DIAMOND, count), data, "draw");

        // Adds up the diamond counts of item entities within 4 blocks of the player's bounding
        // box, so a drop split into several entities is still counted in full.
        int dropped = helper.getLevel().getEntitiesOfClass(
                        ItemEntity.class, player.getBoundingBox().inflate(4.0)).stream()
                .filter(entity -> entity.getItem().is(Items.DIAMOND))
                .mapToInt(entity -> entity.getItem().getCount())
                .sum();
        helper.assertTrue(player.getInventory().countItem(Items.DIAMOND) == 0,
                "inventory diamonds");
        helper.assertTrue(dropped == count, "dropped diamond count");
        helper.assertTrue(data.getHistory(player.getUUID()).size() == 1, "history size");
        helper.succeed();
    }

    /**
     * Two calls for the same day with the same seed: only the first may run, hand out items and
     * write history.
     */
    @GameTest(template = "empty", templateNamespace = "calnolio")
    public static void dailyDrawRunsOnlyOncePerDay(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        NeoForgeSavedData data = new NeoForgeSavedData();
        // Reroll usage is marked for day 41, the day before the draw, so the test can check that
        // the day-42 draw removes it.
        data.markRerollUsed(player.getUUID(), 41L);
        // The whole-inventory total is used because the rolled item is not known in advance.
        int before = inventoryCount(player);

        boolean first = NeoForgeDrawEvents.runDailyDraw(
                helper.getLevel(), List.of(player), data,
                RandomSource.create(0x3344_5566L), 42L, false, false);
        int afterFirst = inventoryCount(player);
        boolean second = NeoForgeDrawEvents.runDailyDraw(
                helper.getLevel(), List.of(player), data,
                RandomSource.create(0x3344_5566L), 42L, false, false);

        helper.assertTrue(first, "first daily draw");
        helper.assertFalse(second, "second daily draw");
        helper.assertTrue(afterFirst > before, "first draw item count");
        helper.assertTrue(inventoryCount(player) == afterFirst, "second draw item count");
        helper.assertTrue(data.getHistory(player.getUUID()).size() == 1, "history size");
        helper.assertTrue(data.rerollUsedByDay.isEmpty(), "old reroll usage cleared");
        helper.succeed();
    }

    /**
     * A fresh data object on day 0 must still run the draw, then store 0 as both the last draw day
     * and the player's eligible day.
     */
    @GameTest(template = "empty", templateNamespace = "calnolio")
    public static void newWorldDrawsOnDayZero(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        NeoForgeSavedData data = new NeoForgeSavedData();

        boolean ran = NeoForgeDrawEvents.runDailyDraw(
                helper.getLevel(), List.of(player), data,
                RandomSource.create(0x4050_6070L), 0L, false, false);

        helper.assertTrue(ran, "day zero draw");
        helper.assertTrue(data.getLastDrawDay() == 0L, "day zero persisted");
        helper.assertTrue(data.hasDailyDraw(player.getUUID(), 0L), "day zero eligibility");
        helper.succeed();
    }

    /**
     * The first reroll on a day must hand out items and record history, and a second reroll that
     * day must be refused and change nothing.
     */
    @GameTest(template = "empty", templateNamespace = "calnolio")
    public static void rerollLocksAfterOneUsePerDay(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        NeoForgeSavedData data = new NeoForgeSavedData();
        // The no-players test shows that a player with no daily draw on a day cannot reroll, so
        // this mark is what makes the first reroll allowed.
        data.markDailyDraw(player.getUUID(), 73L);

        boolean first = NeoForgeDrawEvents.reroll(
                helper.getLevel(), player, data,
                RandomSource.create(0x4455_6677L), 73L);
        int afterFirst = inventoryCount(player);
        boolean second = NeoForgeDrawEvents.reroll(
                helper.getLevel(), player, data,
                RandomSource.create(0x4455_6677L), 73L);

        helper.assertTrue(first, "first reroll");
        helper.assertFalse(second, "second reroll");
        helper.assertTrue(afterFirst > 0, "reroll item count");
        helper.assertTrue(inventoryCount(player) == afterFirst, "locked reroll item count");
        // A history size of 1 means only the first, accepted reroll was recorded.
        helper.assertTrue(data.getHistory(player.getUUID()).size() == 1, "history size");
        helper.succeed();
    }

    /**
     * With nobody online the draw must still run: it moves the last draw day to 41, clears both
     * pending flags and drops reroll usage from day 40.
     */
    @GameTest(template = "empty", templateNamespace = "calnolio")
    public static void dailyDrawAdvancesWithoutOnlinePlayers(GameTestHelper helper) {
        NeoForgeSavedData data = new NeoForgeSavedData();
        data.thunderPending = true;
        data.fullMoonPending = true;
        data.markRerollUsed(LEGACY_PLAYER_ID, 40L);

        boolean ran = NeoForgeDrawEvents.runDailyDraw(
                helper.getLevel(), List.of(), data,
                RandomSource.create(0x5566_7788L), 41L, true, true);

        helper.assertTrue(ran, "empty daily draw");
        helper.assertTrue(data.getLastDrawDay() == 41L, "last draw day");
        helper.assertFalse(data.thunderPending, "thunder cleared");
        helper.assertFalse(data.fullMoonPending, "full moon cleared");
        helper.assertTrue(data.rerollUsedByDay.isEmpty(), "reroll usage cleared");

        // This player is created after the day-41 draw, so no daily draw exists for them on that
        // day, and the reroll must be refused with an inventory still at 0.
        Player latePlayer = helper.makeMockPlayer(GameType.SURVIVAL);
        boolean rerolled = NeoForgeDrawEvents.reroll(
                helper.getLevel(), latePlayer, data,
                RandomSource.create(0x6677_8899L), 41L);
        helper.assertFalse(rerolled, "late player reroll");
        helper.assertTrue(inventoryCount(latePlayer) == 0, "late player inventory");
        helper.succeed();
    }

    /**
     * Loads the old-format tag and expects the day, setting, reroll use and streak to carry over.
     * No daily eligibility is expected, because the fixture holds none. A draw id must be
     * generated for the old history entry. The unknown item id must be kept as text with an empty
     * stack, and a later save must write SchemaVersion 3.
     */
    @GameTest(template = "empty", templateNamespace = "calnolio")
    public static void migratesUnversionedSavedData(GameTestHelper helper) {
        NeoForgeSavedData migrated = NeoForgeSavedData.loadForTest(unversionedState());

        helper.assertTrue(migrated.getLastDrawDay() == 42L, "last draw day");
        helper.assertFalse(migrated.isMobSpawnEnabled(), "mob spawn setting");
        helper.assertFalse(migrated.canReroll(LEGACY_PLAYER_ID, 42L), "reroll usage");
        helper.assertFalse(migrated.hasDailyDraw(LEGACY_PLAYER_ID, 42L), "daily eligibility");
        helper.assertTrue(migrated.getLowQualityStreak(LEGACY_PLAYER_ID) == 3,
                "low quality streak");
        helper.assertTrue(migrated.getHistory(LEGACY_PLAYER_ID).size() == 1,
                "history size");
        helper.assertFalse(migrated.getHistory(LEGACY_PLAYER_ID).getFirst().getDrawId()
                .isBlank(), "draw id");
        helper.assertTrue(migrated.getHistory(LEGACY_PLAYER_ID).getFirst().getItemId()
                .equals("removed_mod:missing_item"), "unknown item id");
        helper.assertTrue(migrated.getHistory(LEGACY_PLAYER_ID).getFirst().getStack()
                .isEmpty(), "unknown item stack");
        helper.assertTrue(migrated.saveForTest().getInt("SchemaVersion") == 3, "schema");
        helper.succeed();
    }

    /**
     * A custom name is set on the stack, so the round trip must keep the item's data components as
     * well as its id and count.
     */
    @GameTest(template = "empty", templateNamespace = "calnolio")
    public static void savedDataRoundTripsModernItemSnapshot(GameTestHelper helper) {
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        ItemStack stack = new ItemStack(Items.DIAMOND, 3);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Lucky snapshot"));
        NeoForgeSavedData original = new NeoForgeSavedData();
        original.recordHistory(player, stack, "draw");
        original.markDailyDraw(player.getUUID(), 12L);
        NeoForgeSavedData.HistoryEntry before =
                original.getHistory(player.getUUID()).getFirst();

        // save and loadForTest take the level's registry access because item stacks are encoded
        // through registry-aware codecs.
        CompoundTag serialized = original.save(new CompoundTag(),
                helper.getLevel().registryAccess());
        NeoForgeSavedData restored = NeoForgeSavedData.loadForTest(
                serialized, helper.getLevel().registryAccess());
        NeoForgeSavedData.HistoryEntry after =
                restored.getHistory(player.getUUID()).getFirst();
        ItemStack restoredStack = after.getStack().orElse(ItemStack.EMPTY);

        helper.assertTrue(after.getDrawId().equals(before.getDrawId()), "draw id");
        helper.assertTrue(after.getItemId().equals("minecraft:diamond"), "item id");
        helper.assertTrue(restoredStack.getCount() == 3, "stack count");
        helper.assertTrue(restored.hasDailyDraw(player.getUUID(), 12L),
                "daily eligibility");
        helper.assertTrue(restoredStack.getHoverName().getString()
                .equals("Lucky snapshot"), "custom name");
        helper.succeed();
    }

    /**
     * A reward queued with due time 5000 must stay queued when checked at 4999. It must be handed
     * out once by its draw id and then be gone.
     */
    @GameTest(template = "empty", templateNamespace = "calnolio")
    public static void pendingRewardRoundTripsAndReleasesOnce(GameTestHelper helper) {
        NeoForgeSavedData data = new NeoForgeSavedData();
        data.queuePendingReward(
                LEGACY_PLAYER_ID, "pending-draw",
                new ItemStack(Items.DIAMOND, 2), 5_000L);

        CompoundTag serialized = data.save(new CompoundTag(),
                helper.getLevel().registryAccess());
        NeoForgeSavedData restored = NeoForgeSavedData.loadForTest(
                serialized, helper.getLevel().registryAccess());

        // 4999 is one less than the due time, so nothing may be released yet, and the reward stays
        // queued for the takePendingReward call below.
        helper.assertTrue(restored.takeDueRewards(LEGACY_PLAYER_ID, 4_999L).isEmpty(),
                "early timeout");
        helper.assertTrue(restored.takePendingReward(
                        LEGACY_PLAYER_ID, "pending-draw").orElseThrow().getCount() == 2,
                "completed reward");
        // The first take removes the reward, so a repeated take with the same id returns empty
        // instead of a second copy.
        helper.assertTrue(restored.takePendingReward(
                        LEGACY_PLAYER_ID, "pending-draw").isEmpty(),
                "duplicate completion");
        helper.succeed();
    }

    /**
     * Totals the stack counts in every slot, whatever the item, which lets tests compare
     * inventories without knowing what was rolled.
     */
    private static int inventoryCount(Player player) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            total += player.getInventory().getItem(slot).getCount();
        }
        return total;
    }

    /**
     * Builds state in the old layout. It has no SchemaVersion key, per-player maps are keyed by
     * UUID string, and each history entry has a plain item id and count but no draw id or encoded
     * stack.
     */
    private static CompoundTag unversionedState() {
        CompoundTag root = new CompoundTag();
        root.putLong("LastDrawDay", 42L);
        root.putBoolean("MobSpawnEnabled", false);

        CompoundTag rerolls = new CompoundTag();
        // Reroll usage is set for day 42, the same as LastDrawDay, so after migration canReroll
        // must report false for that day.
        rerolls.putLong(LEGACY_PLAYER_ID.toString(), 42L);
        root.put("RerollUsed", rerolls);

        CompoundTag lowQuality = new CompoundTag();
        lowQuality.putInt(LEGACY_PLAYER_ID.toString(), 3);
        root.put("LowQuality", lowQuality);

        CompoundTag oldEntry = new CompoundTag();
        oldEntry.putString("PlayerName", "Migration Player");
        // The migration test expects this id text to be kept on the history entry while its stack
        // comes back empty.
        oldEntry.putString("Item", "removed_mod:missing_item");
        oldEntry.putInt("Count", 5);
        oldEntry.putBoolean("Special", false);
        oldEntry.putString("Source", "draw");
        oldEntry.putLong("Time", 1_700_000_000_000L);

        ListTag entries = new ListTag();
        entries.add(oldEntry);
        CompoundTag history = new CompoundTag();
        history.put(LEGACY_PLAYER_ID.toString(), entries);
        root.put("History", history);
        return root;
    }
}
