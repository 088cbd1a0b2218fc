/*
 * Keeps per-world draw state in a Minecraft SavedData: a shared last draw day and event flags,
 * per-player day markers for rerolls and daily draws, a low-quality streak counter, a bounded
 * recent-draw history, and pending reward stacks that each carry a release time. load rebuilds
 * every map from the compound tag that save writes, and skips any key that does not parse as a
 * UUID. get returns the level's instance, creating an empty one if none is stored. Only the
 * pending-reward methods call setDirty, so changes made through the other mutators are written to
 * disk only once something marks this data dirty. The pending-reward methods are synchronized and
 * the others are not.
 */
package org.calnolio;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.saveddata.SavedData;

import org.calnolio.common.draw.DrawResult;
import org.calnolio.common.protocol.HistorySummary;

public final class CalnoLioSavedData extends SavedData {
    private static final int CURRENT_SCHEMA_VERSION = 3;
    /**
     * Cap on history entries per player, applied both when recording and when loading; entries
     * beyond it are dropped from the oldest end.
     */
    private static final int HISTORY_LIMIT = 7;
    private static final String DATA_NAME = "calnolio_data";
    private static final String SCHEMA_VERSION = "SchemaVersion";
    private static final String LAST_DRAW_DAY = "LastDrawDay";
    private static final String REROLL_USED = "RerollUsed";
    private static final String DAILY_DRAWN = "DailyDrawn";
    private static final String LOW_QUALITY = "LowQuality";
    private static final String HISTORY = "History";
    private static final String PENDING_REWARDS = "PendingRewards";
    private static final String THUNDER_PENDING = "ThunderPending";
    private static final String FULL_MOON_PENDING = "FullMoonPending";
    private static final String MOB_SPAWN_ENABLED = "MobSpawnEnabled";

    /**
     * Fresh worlds get the no-arg constructor and existing saves go through load; the null third
     * argument passes no data-fix type.
     */
    private static final Factory<CalnoLioSavedData> FACTORY = new Factory<>(
            CalnoLioSavedData::new, CalnoLioSavedData::load, null);

    /**
     * -1 stands for no draw day recorded, and load keeps it when the tag lacks the key.
     */
    long lastDrawDay = -1L;
    boolean thunderPending;
    boolean fullMoonPending;
    /**
     * Defaults to true, and load overwrites it only when the key exists, so a tag without the key
     * leaves spawning enabled.
     */
    boolean mobSpawnEnabled = true;
    /**
     * Maps a player to the day number of their last reroll, as passed in by callers.
     */
    final Map<UUID, Long> rerollUsedByDay = new HashMap<>();
    /**
     * Maps a player to the exact day of their last daily draw; hasDailyDraw compares it by
     * equality.
     */
    private final Map<UUID, Long> dailyDrawnByDay = new HashMap<>();
    /**
     * Counts consecutive non-special draws per player; a special draw resets it to 0.
     */
    private final Map<UUID, Integer> lowQualityStreak = new HashMap<>();
    /**
     * Each deque holds newest entries at the head and at most HISTORY_LIMIT of them.
     */
    private final Map<UUID, Deque<HistoryEntry>> historyByPlayer = new HashMap<>();
    /**
     * Keyed by drawId, and LinkedHashMap keeps insertion order; putting an existing drawId
     * replaces the value but keeps its original position.
     */
    private final Map<UUID, LinkedHashMap<String, PendingReward>> pendingRewardsByPlayer = new HashMap<>();

    private static CalnoLioSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        CalnoLioSavedData data = new CalnoLioSavedData();
        // The contains check keeps the -1 default when the key is absent, instead of reading 0.
        if (tag.contains(LAST_DRAW_DAY)) {
            data.lastDrawDay = tag.getLong(LAST_DRAW_DAY);
        }
        // getBoolean yields false for a missing key, so both event flags default to off.
        data.thunderPending = tag.getBoolean(THUNDER_PENDING);
        data.fullMoonPending = tag.getBoolean(FULL_MOON_PENDING);
        if (tag.contains(MOB_SPAWN_ENABLED)) {
            data.mobSpawnEnabled = tag.getBoolean(MOB_SPAWN_ENABLED);
        }
        // getCompound returns an empty tag when the key is missing, so an absent section simply
        // leaves the map empty.
        readLongMap(tag.getCompound(REROLL_USED), data.rerollUsedByDay);
        readLongMap(tag.getCompound(DAILY_DRAWN), data.dailyDrawnByDay);
        readIntMap(tag.getCompound(LOW_QUALITY), data.lowQualityStreak);

        CompoundTag historyTag = tag.getCompound(HISTORY);
        for (String key : historyTag.getAllKeys()) {
            UUID playerId = parseUuid(key);
            if (playerId == null) {
                continue;
            }
            ListTag entries = historyTag.getList(key, Tag.TAG_COMPOUND);
            Deque<HistoryEntry> deque = new ArrayDeque<>();
            // Reads from the start of the list, which save writes newest first, so when a list is
            // longer only the newest seven survive.
            for (int i = 0; i < entries.size() && deque.size() < HISTORY_LIMIT; i++) {
                deque.addLast(HistoryEntry.fromTag(entries.getCompound(i), playerId, registries));
            }
            data.historyByPlayer.put(playerId, deque);
        }

        CompoundTag pendingTag = tag.getCompound(PENDING_REWARDS);
        for (String key : pendingTag.getAllKeys()) {
            UUID playerId = parseUuid(key);
            if (playerId == null) {
                continue;
            }
            ListTag entries = pendingTag.getList(key, Tag.TAG_COMPOUND);
            LinkedHashMap<String, PendingReward> rewards = new LinkedHashMap<>();
            for (int index = 0; index < entries.size(); index++) {
                // Entries rejected by fromTag are dropped, and a later entry with a repeated
                // drawId overwrites the earlier one.
                PendingReward.fromTag(entries.getCompound(index), registries)
                        .ifPresent(reward -> rewards.put(reward.drawId(), reward));
            }
            // Players whose rewards all failed to parse get no map at all, the same state the take
            // methods leave once a map is emptied.
            if (!rewards.isEmpty()) {
                data.pendingRewardsByPlayer.put(playerId, rewards);
            }
        }
        return data;
    }

    /**
     * Runs load with RegistryAccess.EMPTY as the registry lookup instead of a live provider.
     */
    public static CalnoLioSavedData loadForTest(CompoundTag tag) {
        return load(tag, RegistryAccess.EMPTY);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt(SCHEMA_VERSION, CURRENT_SCHEMA_VERSION);
        tag.putLong(LAST_DRAW_DAY, lastDrawDay);
        tag.putBoolean(THUNDER_PENDING, thunderPending);
        tag.putBoolean(FULL_MOON_PENDING, fullMoonPending);
        tag.putBoolean(MOB_SPAWN_ENABLED, mobSpawnEnabled);
        tag.put(REROLL_USED, writeLongMap(rerollUsedByDay));
        tag.put(DAILY_DRAWN, writeLongMap(dailyDrawnByDay));
        tag.put(LOW_QUALITY, writeIntMap(lowQualityStreak));

        CompoundTag historyTag = new CompoundTag();
        for (Map.Entry<UUID, Deque<HistoryEntry>> entry : historyByPlayer.entrySet()) {
            ListTag entries = new ListTag();
            // Walks the deque from head to tail, so the saved list is newest first, the order load
            // relies on when it trims.
            for (HistoryEntry historyEntry : entry.getValue()) {
                entries.add(historyEntry.toTag(registries));
            }
            historyTag.put(entry.getKey().toString(), entries);
        }
        tag.put(HISTORY, historyTag);

        CompoundTag pendingTag = new CompoundTag();
        for (Map.Entry<UUID, LinkedHashMap<String, PendingReward>> entry : pendingRewardsByPlayer.entrySet()) {
            ListTag rewards = new ListTag();
            // Values are written in insertion order, so reloading rebuilds the same order.
            entry.getValue().values().forEach(reward -> rewards.add(reward.toTag(registries)));
            pendingTag.put(entry.getKey().toString(), rewards);
        }
        tag.put(PENDING_REWARDS, pendingTag);
        return tag;
    }

    public CompoundTag saveForTest() {
        return save(new CompoundTag(), RegistryAccess.EMPTY);
    }

    /**
     * computeIfAbsent returns the stored instance for DATA_NAME, loading it through the factory or
     * creating it if there is none.
     */
    public static CalnoLioSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean canReroll(UUID playerId, long currentDay) {
        // True when no reroll is recorded or the recorded day is earlier; used on day 5,
        // canReroll(5) is false and canReroll(6) is true, and a recorded day later than currentDay
        // also gives false.
        return !rerollUsedByDay.containsKey(playerId) || rerollUsedByDay.get(playerId) < currentDay;
    }

    void markRerollUsed(UUID playerId, long currentDay) {
        rerollUsedByDay.put(playerId, currentDay);
    }

    public boolean hasDailyDraw(UUID playerId, long currentDay) {
        // Long.MIN_VALUE stands in for no record, and only an exact day match counts: a draw
        // stored for day 4 gives false on day 5.
        return dailyDrawnByDay.getOrDefault(playerId, Long.MIN_VALUE) == currentDay;
    }

    void markDailyDraw(UUID playerId, long currentDay) {
        dailyDrawnByDay.put(playerId, currentDay);
    }

    public long getLastDrawDay() {
        return lastDrawDay;
    }

    public boolean isMobSpawnEnabled() {
        return mobSpawnEnabled;
    }

    public void setMobSpawnEnabled(boolean enabled) {
        mobSpawnEnabled = enabled;
    }

    public int getLowQualityStreak(UUID playerId) {
        return lowQualityStreak.getOrDefault(playerId, 0);
    }

    void updateLowQualityStreak(UUID playerId, boolean special) {
        // A special draw resets the streak to 0, and any other draw adds one, so a streak of 2
        // becomes 3.
        lowQualityStreak.put(playerId, special ? 0 : getLowQualityStreak(playerId) + 1);
    }

    /**
     * Puts the new entry at the head, trims from the tail down to HISTORY_LIMIT, and returns the
     * entry so the caller gets its generated drawId.
     */
    HistoryEntry recordHistory(Player player, ItemStack stack, String source) {
        Deque<HistoryEntry> deque = historyByPlayer.computeIfAbsent(player.getUUID(), key -> new ArrayDeque<>());
        HistoryEntry entry = HistoryEntry.create(player.getName().getString(), stack, source);
        deque.addFirst(entry);
        while (deque.size() > HISTORY_LIMIT) {
            deque.removeLast();
        }
        return entry;
    }

    public List<HistoryEntry> getHistory(UUID playerId) {
        Deque<HistoryEntry> deque = historyByPlayer.get(playerId);
        // Returns an immutable snapshot in newest-first order; the entries themselves are the
        // stored objects, not copies.
        return deque == null ? List.of() : List.copyOf(deque);
    }

    public Optional<HistoryEntry> findHistory(UUID playerId, String drawId) {
        // A linear scan over at most HISTORY_LIMIT entries, returning the newest match.
        return getHistory(playerId).stream().filter(entry -> entry.getDrawId().equals(drawId)).findFirst();
    }

    public synchronized void queuePendingReward(UUID playerId, String drawId, ItemStack stack,
            long releaseAtEpochMillis) {
        // Blank ids and empty stacks are rejected before anything is stored; a repeated drawId for
        // the same player replaces the earlier reward.
        if (drawId == null || drawId.isBlank() || stack.isEmpty()) {
            throw new IllegalArgumentException("Pending reward requires a drawId and item stack");
        }
        pendingRewardsByPlayer.computeIfAbsent(playerId, ignored -> new LinkedHashMap<>())
                .put(drawId, new PendingReward(drawId, stack, releaseAtEpochMillis));
        setDirty();
    }

    /**
     * Removes one reward by drawId and returns a copy of its stack; marks dirty only when
     * something was removed.
     */
    public synchronized Optional<ItemStack> takePendingReward(UUID playerId, String drawId) {
        LinkedHashMap<String, PendingReward> rewards = pendingRewardsByPlayer.get(playerId);
        if (rewards == null) {
            return Optional.empty();
        }
        PendingReward reward = rewards.remove(drawId);
        // Dropping the player's map once it is empty keeps empty entries out of the map and out of
        // the saved tag.
        if (rewards.isEmpty()) {
            pendingRewardsByPlayer.remove(playerId);
        }
        if (reward != null) {
            setDirty();
            return Optional.of(reward.stack());
        }
        return Optional.empty();
    }

    /**
     * Removes and returns every reward whose release time is at or before now, in insertion order;
     * a reward released at 1000 is due when now is 1000.
     */
    public synchronized List<ItemStack> takeDueRewards(UUID playerId, long nowEpochMillis) {
        LinkedHashMap<String, PendingReward> rewards = pendingRewardsByPlayer.get(playerId);
        if (rewards == null) {
            return List.of();
        }
        List<ItemStack> due = new ArrayList<>();
        Iterator<PendingReward> iterator = rewards.values().iterator();
        while (iterator.hasNext()) {
            PendingReward reward = iterator.next();
            if (reward.releaseAtEpochMillis() <= nowEpochMillis) {
                due.add(reward.stack());
                // Removing through the iterator is what allows deleting from the map while walking
                // over it.
                iterator.remove();
            }
        }
        if (rewards.isEmpty()) {
            pendingRewardsByPlayer.remove(playerId);
        }
        // Marks dirty only when something was taken, so a call that finds nothing due leaves the
        // data clean.
        if (!due.isEmpty()) {
            setDirty();
        }
        return List.copyOf(due);
    }

    public synchronized int pendingRewardCount(UUID playerId) {
        Map<String, PendingReward> rewards = pendingRewardsByPlayer.get(playerId);
        return rewards == null ? 0 : rewards.size();
    }

    /**
     * Copies UUID-keyed long values from the tag into target, skipping any key that is not a UUID.
     */
    private static void readLongMap(CompoundTag source, Map<UUID, Long> target) {
        for (String key : source.getAllKeys()) {
            UUID uuid = parseUuid(key);
            if (uuid != null) {
                target.put(uuid, source.getLong(key));
            }
        }
    }

    private static void readIntMap(CompoundTag source, Map<UUID, Integer> target) {
        for (String key : source.getAllKeys()) {
            UUID uuid = parseUuid(key);
            if (uuid != null) {
                target.put(uuid, source.getInt(key));
            }
        }
    }

    private static CompoundTag writeLongMap(Map<UUID, Long> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach((key, value) -> tag.putLong(key.toString(), value));
        return tag;
    }

    private static CompoundTag writeIntMap(Map<UUID, Integer> values) {
        CompoundTag tag = new CompoundTag();
        values.forEach((key, value) -> tag.putInt(key.toString(), value));
        return tag;
    }

    /**
     * Returns null instead of throwing, which lets the readers skip malformed keys.
     */
    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Copies the stack on construction and on every access, so changes callers make to a stack
     * never reach the stored one.
     */
    private record PendingReward(String drawId, ItemStack stack, long releaseAtEpochMillis) {
        private static final String DRAW_ID = "DrawId";
        private static final String STACK = "Stack";
        private static final String RELEASE_AT = "ReleaseAt";

        private PendingReward {
            stack = stack.copy();
        }

        public ItemStack stack() {
            return stack.copy();
        }

        private CompoundTag toTag(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putString(DRAW_ID, drawId);
            tag.put(STACK, stack.save(registries));
            tag.putLong(RELEASE_AT, releaseAtEpochMillis);
            return tag;
        }

        /**
         * Yields empty when the drawId is blank or the stack fails to parse or parses to an empty
         * stack; a missing ReleaseAt reads as 0, which is at or before any positive now in
         * takeDueRewards.
         */
        private static Optional<PendingReward> fromTag(CompoundTag tag, HolderLookup.Provider registries) {
            String drawId = tag.getString(DRAW_ID);
            Optional<ItemStack> stack = ItemStack.parse(registries, tag.get(STACK));
            if (drawId.isBlank() || stack.isEmpty() || stack.orElseThrow().isEmpty()) {
                return Optional.empty();
            }
            return Optional.of(new PendingReward(drawId, stack.orElseThrow(), tag.getLong(RELEASE_AT)));
        }
    }

    /**
     * One recorded draw: the result data, the player name at draw time, and the stack when one is
     * known.
     */
    public static final class HistoryEntry {
        private static final String DRAW_ID = "DrawId";
        private static final String PLAYER_NAME = "PlayerName";
        private static final String ITEM = "Item";
        private static final String COUNT = "Count";
        private static final String SPECIAL = "Special";
        private static final String SOURCE = "Source";
        private static final String TIME = "Time";
        private static final String STACK = "Stack";

        private final String playerName;
        private final DrawResult result;
        private final Optional<ItemStack> stack;

        private HistoryEntry(String playerName, DrawResult result, Optional<ItemStack> stack) {
            this.playerName = playerName;
            this.result = result;
            // Stores its own copy of the stack so the caller's instance can change without
            // affecting history.
            this.stack = stack.map(ItemStack::copy);
        }

        /**
         * Builds a new entry with a random drawId, the current wall-clock time, and the item's
         * registry id and count.
         */
        private static HistoryEntry create(String playerName, ItemStack stack, String source) {
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            long time = System.currentTimeMillis();
            DrawResult result = new DrawResult(
                    UUID.randomUUID().toString(), itemId, stack.getCount(),
                    CalnoLioEvents.isSpecial(stack), source, time);
            return new HistoryEntry(playerName, result, Optional.of(stack));
        }

        private CompoundTag toTag(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putString(DRAW_ID, result.drawId());
            tag.putString(PLAYER_NAME, playerName);
            tag.putString(ITEM, result.itemId());
            tag.putInt(COUNT, result.count());
            tag.putBoolean(SPECIAL, result.special());
            tag.putString(SOURCE, result.source());
            tag.putLong(TIME, result.occurredAtEpochMillis());
            stack.ifPresent(value -> tag.put(STACK, value.save(registries)));
            return tag;
        }

        private static HistoryEntry fromTag(CompoundTag tag, UUID playerId, HolderLookup.Provider registries) {
            String itemId = tag.getString(ITEM);
            int count = tag.getInt(COUNT);
            long time = tag.getLong(TIME);
            String drawId = tag.getString(DRAW_ID);
            // Entries without a DrawId get a name-based UUID built from player, time, item and
            // count, so the same saved entry gets the same id on every load; the key looks like
            // playerUuid|time|itemId|count.
            if (drawId.isBlank()) {
                String legacyKey = playerId + "|" + time + "|" + itemId + "|" + count;
                drawId = UUID.nameUUIDFromBytes(legacyKey.getBytes(StandardCharsets.UTF_8)).toString();
            }
            DrawResult result = new DrawResult(
                    drawId, itemId, count, tag.getBoolean(SPECIAL),
                    tag.getString(SOURCE), time);
            return new HistoryEntry(tag.getString(PLAYER_NAME), result, readStack(tag, itemId, count, registries));
        }

        /**
         * Prefers the saved stack; failing that, it rebuilds a stack from the item id and count,
         * and an unparsable id, an unknown item or air gives empty.
         */
        private static Optional<ItemStack> readStack(CompoundTag tag, String itemId, int count,
                HolderLookup.Provider registries) {
            if (tag.contains(STACK)) {
                return ItemStack.parse(registries, tag.get(STACK));
            }
            ResourceLocation id = ResourceLocation.tryParse(itemId);
            if (id == null) {
                return Optional.empty();
            }
            return BuiltInRegistries.ITEM.getOptional(id)
                    .filter(item -> item != Items.AIR)
                    .map(item -> new ItemStack(item, count));
        }

        public String getDrawId() { return result.drawId(); }
        public String getItemId() { return result.itemId(); }
        public int getCount() { return result.count(); }
        public boolean isSpecial() { return result.special(); }
        public String getSource() { return result.source(); }
        /**
         * Hands out a fresh copy on each call.
         */
        public Optional<ItemStack> getStack() { return stack.map(ItemStack::copy); }
        public DrawResult toDrawResult() { return result; }
        /**
         * Carries the same fields as the DrawResult and leaves out the player name and stack.
         */
        public HistorySummary toSummary() {
            return new HistorySummary(result.drawId(), result.itemId(), result.count(),
                    result.special(), result.source(), result.occurredAtEpochMillis());
        }
    }
}
