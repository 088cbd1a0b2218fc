/*
 * Keeps per-world daily-draw state as Minecraft SavedData: a global last draw day, weather and mob
 * flags, per-player reroll and daily-draw day markers, streak counters, a capped newest-first draw
 * history, and rewards queued by draw id. get fetches the instance from the level's data storage,
 * which builds it with load from the stored tag or with the no-arg constructor, and later calls
 * save to write it back. Player maps are stored in NBT under UUID strings, and keys that fail to
 * parse are skipped on read. Only the pending-reward methods call setDirty themselves, so callers
 * of the other mutators must mark the data dirty for those changes to be written.
 */
package org.calnolio.neoforge;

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

public final class NeoForgeSavedData extends SavedData {
    /**
     * Version number stamped into each saved tag as SchemaVersion.
     */
    private static final int CURRENT_SCHEMA_VERSION = 3;
    /**
     * Cap on history entries per player, enforced both when recording, by dropping the oldest, and
     * when loading, by ignoring stored entries past this count.
     */
    private static final int HISTORY_LIMIT = 7;
    private static final String DATA_NAME = "calnolio_data";
    /**
     * Pairs the empty constructor for worlds with no stored data with load for existing data.
     */
    private static final SavedData.Factory<NeoForgeSavedData> FACTORY = new SavedData.Factory<>(
            NeoForgeSavedData::new,
            NeoForgeSavedData::load
    );

    /**
     * -1 stands for no draw recorded, and load keeps this default when the LastDrawDay key is
     * absent.
     */
    long lastDrawDay = -1;
    boolean thunderPending;
    boolean fullMoonPending;
    boolean mobSpawnEnabled = true;
    /**
     * Package-private, unlike the other player maps; each value is the day number on which that
     * player last used a reroll.
     */
    final Map<UUID, Long> rerollUsedByDay = new HashMap<>();
    private final Map<UUID, Long> dailyDrawnByDay = new HashMap<>();
    /**
     * Counts consecutive non-special draws per player; a special draw resets it to zero.
     */
    private final Map<UUID, Integer> lowQualityStreak = new HashMap<>();
    private final Map<UUID, Deque<HistoryEntry>> historyByPlayer = new HashMap<>();
    /**
     * LinkedHashMap keeps each player's rewards in queue order, so save and takeDueRewards walk
     * them in the order they were added. Re-putting an existing draw id replaces the value but
     * keeps its original position.
     */
    private final Map<UUID, LinkedHashMap<String, PendingReward>> pendingRewardsByPlayer = new HashMap<>();

    private static NeoForgeSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        NeoForgeSavedData data = new NeoForgeSavedData();
        // Checked with contains because getLong returns 0 for a missing key, which would read as
        // day 0 instead of the -1 default.
        if (tag.contains("LastDrawDay")) {
            data.lastDrawDay = tag.getLong("LastDrawDay");
        }
        // Missing flags read as false through getBoolean's default.
        data.thunderPending = tag.getBoolean("ThunderPending");
        data.fullMoonPending = tag.getBoolean("FullMoonPending");
        // mobSpawnEnabled defaults to true, so an absent key must not be read as false.
        if (tag.contains("MobSpawnEnabled")) {
            data.mobSpawnEnabled = tag.getBoolean("MobSpawnEnabled");
        }

        // getCompound yields an empty tag for a missing key, so a save without these sections just
        // leaves the maps empty.
        readLongMap(tag.getCompound("RerollUsed"), data.rerollUsedByDay);
        readLongMap(tag.getCompound("DailyDrawn"), data.dailyDrawnByDay);
        readIntMap(tag.getCompound("LowQuality"), data.lowQualityStreak);

        CompoundTag historyTag = tag.getCompound("History");
        for (String key : historyTag.getAllKeys()) {
            UUID playerId = parseUuid(key);
            if (playerId == null) {
                continue;
            }
            ListTag entries = historyTag.getList(key, Tag.TAG_COMPOUND);
            Deque<HistoryEntry> history = new ArrayDeque<>();
            // save writes each deque front to back, so stored lists are newest first. Stopping at
            // HISTORY_LIMIT therefore keeps the most recent entries, and addLast preserves their
            // order.
            for (int index = 0; index < entries.size() && history.size() < HISTORY_LIMIT; index++) {
                history.addLast(HistoryEntry.fromTag(entries.getCompound(index), playerId, registries));
            }
            data.historyByPlayer.put(playerId, history);
        }
        CompoundTag pendingTag = tag.getCompound("PendingRewards");
        for (String key : pendingTag.getAllKeys()) {
            UUID playerId = parseUuid(key);
            if (playerId == null) {
                continue;
            }
            ListTag entries = pendingTag.getList(key, Tag.TAG_COMPOUND);
            LinkedHashMap<String, PendingReward> rewards = new LinkedHashMap<>();
            // Entries that fail to parse are dropped. If two entries share a draw id, the later
            // one wins but takes the earlier one's position.
            for (int index = 0; index < entries.size(); index++) {
                PendingReward.fromTag(entries.getCompound(index), registries)
                        .ifPresent(reward -> rewards.put(reward.drawId(), reward));
            }
            // Players left with no valid rewards get no map at all. This matches the take methods,
            // which remove a player's map once it is emptied.
            if (!rewards.isEmpty()) {
                data.pendingRewardsByPlayer.put(playerId, rewards);
            }
        }
        return data;
    }

    /**
     * Loads with an empty registry lookup in place of a world's registries.
     */
    public static NeoForgeSavedData loadForTest(CompoundTag tag) {
        return load(tag, RegistryAccess.EMPTY);
    }

    static NeoForgeSavedData loadForTest(CompoundTag tag, HolderLookup.Provider registries) {
        return load(tag, registries);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Every field and map is written on each save, including empty ones, so any instance
        // round-trips through load.
        tag.putInt("SchemaVersion", CURRENT_SCHEMA_VERSION);
        tag.putLong("LastDrawDay", lastDrawDay);
        tag.putBoolean("ThunderPending", thunderPending);
        tag.putBoolean("FullMoonPending", fullMoonPending);
        tag.putBoolean("MobSpawnEnabled", mobSpawnEnabled);
        tag.put("RerollUsed", writeLongMap(rerollUsedByDay));
        tag.put("DailyDrawn", writeLongMap(dailyDrawnByDay));
        tag.put("LowQuality", writeIntMap(lowQualityStreak));

        CompoundTag historyTag = new CompoundTag();
        for (Map.Entry<UUID, Deque<HistoryEntry>> entry : historyByPlayer.entrySet()) {
            ListTag entries = new ListTag();
            for (HistoryEntry historyEntry : entry.getValue()) {
                entries.add(historyEntry.toTag(registries));
            }
            // UUID string keys match what parseUuid expects when reading.
            historyTag.put(entry.getKey().toString(), entries);
        }
        tag.put("History", historyTag);
        CompoundTag pendingTag = new CompoundTag();
        for (Map.Entry<UUID, LinkedHashMap<String, PendingReward>> entry : pendingRewardsByPlayer.entrySet()) {
            ListTag rewards = new ListTag();
            entry.getValue().values().forEach(reward -> rewards.add(reward.toTag(registries)));
            pendingTag.put(entry.getKey().toString(), rewards);
        }
        tag.put("PendingRewards", pendingTag);
        return tag;
    }

    public CompoundTag saveForTest() {
        return save(new CompoundTag(), RegistryAccess.EMPTY);
    }

    public static NeoForgeSavedData get(ServerLevel level) {
        // Returns the instance already held by this level's data storage, or creates one through
        // FACTORY under DATA_NAME, so the state is tied to the storage of the level passed in.
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    public boolean canReroll(UUID playerId, long currentDay) {
        // A player with no record compares Long.MIN_VALUE against the day and may reroll. After
        // markRerollUsed on day 5, canReroll is false for day 5 and true for day 6.
        return rerollUsedByDay.getOrDefault(playerId, Long.MIN_VALUE) < currentDay;
    }

    void markRerollUsed(UUID playerId, long currentDay) {
        rerollUsedByDay.put(playerId, currentDay);
    }

    public boolean hasDailyDraw(UUID playerId, long currentDay) {
        // Uses exact equality: a mark from day 5 counts only on day 5, and the MIN_VALUE default
        // never matches a real day.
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
        // Example: a streak of 2 becomes 3 after a non-special draw and 0 after a special one.
        lowQualityStreak.put(playerId, special ? 0 : getLowQualityStreak(playerId) + 1);
    }

    /**
     * Inserts at the front, so index 0 of getHistory is the newest entry, then trims from the back
     * down to HISTORY_LIMIT. The returned entry carries a fresh random draw id that callers can
     * use with findHistory or queuePendingReward.
     */
    HistoryEntry recordHistory(Player player, ItemStack stack, String source) {
        Deque<HistoryEntry> history = historyByPlayer.computeIfAbsent(player.getUUID(), ignored -> new ArrayDeque<>());
        HistoryEntry entry = HistoryEntry.create(player.getName().getString(), stack, source);
        history.addFirst(entry);
        while (history.size() > HISTORY_LIMIT) {
            history.removeLast();
        }
        return entry;
    }

    public List<HistoryEntry> getHistory(UUID playerId) {
        Deque<HistoryEntry> history = historyByPlayer.get(playerId);
        // Returns an immutable snapshot, so callers cannot change the stored deque; each entry's
        // stack is still copied on access.
        return history == null ? List.of() : List.copyOf(history);
    }

    public Optional<HistoryEntry> findHistory(UUID playerId, String drawId) {
        // Searches newest to oldest, over at most HISTORY_LIMIT entries.
        return getHistory(playerId).stream().filter(entry -> entry.getDrawId().equals(drawId)).findFirst();
    }

    public synchronized void queuePendingReward(UUID playerId, String drawId, ItemStack stack, long releaseAtEpochMillis) {
        // Validates before touching the map, so a rejected call leaves the state unchanged.
        // Reusing a draw id replaces the earlier reward for that id.
        if (drawId == null || drawId.isBlank() || stack.isEmpty()) {
            throw new IllegalArgumentException("Pending reward requires a drawId and item stack");
        }
        pendingRewardsByPlayer
                .computeIfAbsent(playerId, ignored -> new LinkedHashMap<>())
                .put(drawId, new PendingReward(drawId, stack, releaseAtEpochMillis));
        setDirty();
    }

    public synchronized Optional<ItemStack> takePendingReward(UUID playerId, String drawId) {
        LinkedHashMap<String, PendingReward> rewards = pendingRewardsByPlayer.get(playerId);
        if (rewards == null) {
            return Optional.empty();
        }
        // Removes an emptied player map so that save writes no empty list and pendingRewardCount
        // falls back to 0.
        PendingReward reward = rewards.remove(drawId);
        if (rewards.isEmpty()) {
            pendingRewardsByPlayer.remove(playerId);
        }
        // Marks the data dirty only when a reward was actually removed.
        if (reward != null) {
            setDirty();
            return Optional.of(reward.stack());
        }
        return Optional.empty();
    }

    public synchronized List<ItemStack> takeDueRewards(UUID playerId, long nowEpochMillis) {
        LinkedHashMap<String, PendingReward> rewards = pendingRewardsByPlayer.get(playerId);
        if (rewards == null) {
            return List.of();
        }
        List<ItemStack> due = new ArrayList<>();
        // Iterator.remove drops rewards during the loop without a ConcurrentModificationException.
        // Example: rewards due at 1000 and 5000 with now at 3000 return the first and keep the
        // second.
        Iterator<PendingReward> iterator = rewards.values().iterator();
        while (iterator.hasNext()) {
            PendingReward reward = iterator.next();
            if (reward.releaseAtEpochMillis() <= nowEpochMillis) {
                due.add(reward.stack());
                iterator.remove();
            }
        }
        if (rewards.isEmpty()) {
            pendingRewardsByPlayer.remove(playerId);
        }
        if (!due.isEmpty()) {
            setDirty();
        }
        // Returns an immutable list of the released stacks, in queue order.
        return List.copyOf(due);
    }

    public synchronized int pendingRewardCount(UUID playerId) {
        Map<String, PendingReward> rewards = pendingRewardsByPlayer.get(playerId);
        return rewards == null ? 0 : rewards.size();
    }

    private static void readLongMap(CompoundTag source, Map<UUID, Long> target) {
        for (String key : source.getAllKeys()) {
            UUID id = parseUuid(key);
            if (id != null) {
                target.put(id, source.getLong(key));
            }
        }
    }

    private static void readIntMap(CompoundTag source, Map<UUID, Integer> target) {
        for (String key : source.getAllKeys()) {
            UUID id = parseUuid(key);
            if (id != null) {
                target.put(id, source.getInt(key));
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
     * Returns null rather than throwing, so callers can skip malformed keys.
     */
    private static UUID parseUuid(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Holds one draw as DrawResult metadata plus an optional stack. The stack is copied in the
     * constructor and in getStack, so later changes to a caller's ItemStack do not alter the
     * stored history.
     */
    public static final class HistoryEntry {
        private final String playerName;
        private final DrawResult result;
        private final Optional<ItemStack> stack;

        private HistoryEntry(String playerName, DrawResult result, Optional<ItemStack> stack) {
            this.playerName = playerName;
            this.result = result;
            this.stack = stack.map(ItemStack::copy);
        }

        private static HistoryEntry create(String playerName, ItemStack stack, String source) {
            // The item id is the item's registry key as a string.
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            long time = System.currentTimeMillis();
            // Each new entry gets a random UUID draw id and the current wall-clock time; the
            // special flag comes from NeoForgeDrawEvents.isSpecial.
            DrawResult result = new DrawResult(
                    UUID.randomUUID().toString(),
                    itemId,
                    stack.getCount(),
                    NeoForgeDrawEvents.isSpecial(stack),
                    source,
                    time
            );
            return new HistoryEntry(playerName, result, Optional.of(stack));
        }

        private CompoundTag toTag(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putString("DrawId", result.drawId());
            tag.putString("PlayerName", playerName);
            tag.putString("Item", result.itemId());
            tag.putInt("Count", result.count());
            tag.putBoolean("Special", result.special());
            tag.putString("Source", result.source());
            tag.putLong("Time", result.occurredAtEpochMillis());
            // The full stack is written only when present. Entries loaded without a stack and
            // without a resolvable item id are saved with the metadata alone.
            stack.ifPresent(value -> tag.put("Stack", value.save(registries)));
            return tag;
        }

        private static HistoryEntry fromTag(CompoundTag tag, UUID playerId, HolderLookup.Provider registries) {
            String itemId = tag.getString("Item");
            int count = tag.getInt("Count");
            long time = tag.getLong("Time");
            String drawId = tag.getString("DrawId");
            if (drawId.isBlank()) {
                // Entries without a draw id get a stable one derived from their contents
                String legacyKey = playerId + "|" + time + "|" + itemId + "|" + count;
                // nameUUIDFromBytes hashes the key into a name-based UUID, so the same fields
                // yield the same id on every load.
                drawId = UUID.nameUUIDFromBytes(legacyKey.getBytes(StandardCharsets.UTF_8)).toString();
            }
            DrawResult result = new DrawResult(
                    drawId,
                    itemId,
                    count,
                    tag.getBoolean("Special"),
                    tag.getString("Source"),
                    time
            );
            return new HistoryEntry(tag.getString("PlayerName"), result, readStack(tag, itemId, count, registries));
        }

        private static Optional<ItemStack> readStack(CompoundTag tag, String itemId, int count, HolderLookup.Provider registries) {
            // A saved full stack takes priority and keeps its component data, though parse may
            // still return empty. Otherwise a plain stack is rebuilt from the item id and count,
            // and unknown ids or air give empty.
            if (tag.contains("Stack")) {
                return ItemStack.parse(registries, tag.get("Stack"));
            }
            ResourceLocation id = ResourceLocation.tryParse(itemId);
            if (id == null) {
                return Optional.empty();
            }
            return BuiltInRegistries.ITEM.getOptional(id)
                    .filter(item -> item != Items.AIR)
                    .map(item -> new ItemStack(item, count));
        }

        public String getDrawId() {
            return result.drawId();
        }

        public String getItemId() {
            return result.itemId();
        }

        public int getCount() {
            return result.count();
        }

        public boolean isSpecial() {
            return result.special();
        }

        public String getSource() {
            return result.source();
        }

        public Optional<ItemStack> getStack() {
            // Returns a copy, so callers cannot mutate the stack held in history.
            return stack.map(ItemStack::copy);
        }

        public DrawResult toDrawResult() {
            return result;
        }

        /**
         * Carries the same fields as DrawResult, without the stack or the player name.
         */
        public HistorySummary toSummary() {
            return new HistorySummary(
                    result.drawId(),
                    result.itemId(),
                    result.count(),
                    result.special(),
                    result.source(),
                    result.occurredAtEpochMillis()
            );
        }
    }

    /**
     * A reward held until its release time, keyed by draw id. Both the compact constructor and the
     * accessor copy the stack, so the queued item cannot be changed from outside.
     */
    private record PendingReward(String drawId, ItemStack stack, long releaseAtEpochMillis) {
        private PendingReward {
            stack = stack.copy();
        }

        @Override
        public ItemStack stack() {
            return stack.copy();
        }

        private CompoundTag toTag(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putString("DrawId", drawId);
            tag.put("Stack", stack.save(registries));
            tag.putLong("ReleaseAt", releaseAtEpochMillis);
            return tag;
        }

        private static Optional<PendingReward> fromTag(CompoundTag tag, HolderLookup.Provider registries) {
            String drawId = tag.getString("DrawId");
            Optional<ItemStack> stack = ItemStack.parse(registries, tag.get("Stack"));
            // Rejects a blank id, an unparsable stack or an empty stack, mirroring the checks in
            // queuePendingReward.
            if (drawId.isBlank() || stack.isEmpty() || stack.orElseThrow().isEmpty()) {
                return Optional.empty();
            }
            return Optional.of(new PendingReward(drawId, stack.orElseThrow(), tag.getLong("ReleaseAt")));
        }
    }
}
