/*
 * Runs the once-a-day item draw on the server tick and also handles the per-player reroll and the
 * operator-granted benefit draw. Each draw picks an item from a cached pool built from the item
 * registry and rolls a stack size. Some stacks become special, with an enchantment and lucky data,
 * and the draw is recorded in CalnoLioSavedData. Players whose client supports the network channel
 * have their stack held as a pending reward. That reward is granted when the client finishes its
 * presentation, or by the tick loop once a fallback deadline passes; other players get the stack
 * at once. Thunder and full-moon bonuses seen during a day are latched in the saved data and
 * consumed by the next daily draw.
 */
package org.calnolio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;

import org.calnolio.common.config.ItemListMode;
import org.calnolio.common.draw.DrawMath;
import org.calnolio.common.protocol.DrawNotice;
import org.calnolio.neoforge.NeoForgeMobSpawner;
import org.calnolio.network.DrawNoticePacket;
import org.calnolio.network.ForgeNetwork;

/**
 * Server side of the Forge draw: daily draw on the server tick, reroll, benefit draws, held rewards
 * and the item pool, with the two calnolio commands.
 */
public final class CalnoLioEvents {
    /**
     * The chat reroll link runs this command text, which must match the literal path registered in
     * onRegisterCommands.
     */
    private static final String REROLL_COMMAND = "/calnolio reroll";
    /**
     * isSpecial tests for this custom-data key, so it marks a stack as special for the low-quality
     * streak and the name styling.
     */
    private static final String LUCKY_TAG = "calnolio_tag";
    private static final String LUCKY_TAG_SEED = "calnolio_seed";
    /**
     * A player whose low-quality streak has reached this many draws gets a forced special draw.
     */
    private static final int LOW_QUALITY_LIMIT = 3;
    private static final double ENCHANT_CHANCE = 0.10;
    private static final double THUNDER_BONUS_CHANCE = 0.10;
    private static final double FULL_MOON_ATTRIBUTE_BONUS = 1.5;
    /**
     * A held reward waits this long for the client to confirm its presentation before
     * releaseDueRewards grants it anyway.
     */
    private static final long REWARD_FALLBACK_MILLIS = 10_000L;

    /**
     * Lazily built item pool shared by draws and presentation candidates; null means it is rebuilt
     * from the registry and the current config on next use.
     */
    private static List<Item> cachedItems;

    private CalnoLioEvents() {
    }

    /**
     * Runs only at the END phase, so each server tick is handled once rather than twice.
     */
    static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            return;
        }

        // One Minecraft day is 24000 ticks, so dayTime 78500 gives currentDay 3 and timeOfDay
        // 6500.
        long dayTime = overworld.getDayTime();
        long currentDay = dayTime / 24_000L;
        long timeOfDay = Math.floorMod(dayTime, 24_000L);
        CalnoLioSavedData data = CalnoLioSavedData.get(overworld);
        // Held rewards are released on every tick, before the draw-time check, so timed-out
        // rewards are granted even outside draw time.
        releaseDueRewards(server, data, System.currentTimeMillis());
        boolean changed = false;

        // The bonus flags latch: a thunderstorm or full-moon night seen at any point stays pending
        // until runDailyDraw clears it, even if the weather has ended.
        if (overworld.isThundering() && !data.thunderPending) {
            data.thunderPending = true;
            changed = true;
        }
        if (isFullMoonNight(overworld, timeOfDay) && !data.fullMoonPending) {
            data.fullMoonPending = true;
            changed = true;
        }
        if (changed) {
            data.setDirty();
        }

        // Before the configured draw time nothing more happens; from then until the day ends,
        // runDailyDraw is called each tick and its lastDrawDay check lets only the first call
        // through.
        if (timeOfDay < Config.current().drawTime()) {
            return;
        }

        runDailyDraw(overworld, server.getPlayerList().getPlayers(), data, overworld.getRandom(), currentDay, data.thunderPending, data.fullMoonPending);
    }

    /**
     * Draws one stack for each given player, at most once per day number, then sends every player
     * the day's announcement. Returns false when this day (or a later one) has already been drawn.
     */
    static boolean runDailyDraw(ServerLevel level, Collection<? extends Player> players, CalnoLioSavedData data,
                                RandomSource random, long currentDay, boolean thunderBonus, boolean fullMoonBonus) {
        if (data.lastDrawDay >= currentDay) {
            return false;
        }

        // The day is marked drawn and the bonuses and reroll usage are reset before the loop, so
        // the day counts as drawn even when the pool is empty and no player receives anything.
        data.lastDrawDay = currentDay;
        data.thunderPending = false;
        data.fullMoonPending = false;
        data.rerollUsedByDay.clear();
        data.setDirty();

        for (Player player : players) {
            // With a limit of 3, a player whose streak is 3 or more is forced to a special stack.
            boolean forceSpecial = data.getLowQualityStreak(player.getUUID()) >= LOW_QUALITY_LIMIT;
            ItemStack stack = rollStack(random, forceSpecial, thunderBonus, fullMoonBonus, player);
            // An empty stack means the item pool is empty; that player gets no draw record and so
            // cannot reroll today.
            if (stack.isEmpty()) {
                continue;
            }

            CalnoLioSavedData.HistoryEntry historyEntry = grantAndRecord(player, stack, data, "draw");
            data.markDailyDraw(player.getUUID(), currentDay);
            data.setDirty();
            notifyDraw(player, historyEntry, stack);
            maybeApplyPotion(level, player, random);
            if (data.mobSpawnEnabled) {
                NeoForgeMobSpawner.maybeSpawnMob(level, player, Config.current().mobSpawnChance(), Config.current().mobSpawnMax(),
                        Config.current().mobSizeBonusMax(), Config.current().creeperRadiusMax(), Config.current().expLambda());
            }
        }

        // Announcements go out in a second loop, after all draws, and reach every player,
        // including those who got no stack.
        for (Player player : players) {
            player.sendSystemMessage(buildDailyAnnouncement(player, thunderBonus, fullMoonBonus));
        }
        return true;
    }

    /**
     * A reroll needs a daily draw recorded for this player today and an unused reroll. It ignores
     * the thunder and full-moon bonuses but still honours the low-quality streak. The reroll is
     * marked used only after a non-empty stack is granted.
     */
    static boolean reroll(ServerLevel level, Player player, CalnoLioSavedData data, RandomSource random, long currentDay) {
        if (!data.hasDailyDraw(player.getUUID(), currentDay) || !data.canReroll(player.getUUID(), currentDay)) {
            return false;
        }

        boolean forceSpecial = data.getLowQualityStreak(player.getUUID()) >= LOW_QUALITY_LIMIT;
        ItemStack stack = rollStack(random, forceSpecial, false, false, player);
        if (stack.isEmpty()) {
            return false;
        }

        CalnoLioSavedData.HistoryEntry historyEntry = grantAndRecord(player, stack, data, "reroll");
        data.markRerollUsed(player.getUUID(), currentDay);
        data.setDirty();
        notifyDraw(player, historyEntry, stack);
        return true;
    }

    /**
     * Gives one extra draw with no forced special and no bonuses. Unlike grantAndRecord, it does
     * not update the low-quality streak, and it is recorded with source "benefit", so its message
     * offers no reroll link.
     */
    static boolean issueBenefitDraw(ServerPlayer player) {
        ServerLevel level = player.getServer().getLevel(Level.OVERWORLD);
        if (level == null) {
            return false;
        }
        ItemStack stack = rollStack(level.getRandom(), false, false, false, player);
        if (stack.isEmpty()) {
            return false;
        }

        CalnoLioSavedData data = CalnoLioSavedData.get(level);
        CalnoLioSavedData.HistoryEntry entry = data.recordHistory(player, stack, "benefit");
        if (ForgeNetwork.supportsClient(player)) {
            data.queuePendingReward(player.getUUID(), entry.getDrawId(), stack, System.currentTimeMillis() + REWARD_FALLBACK_MILLIS);
        } else {
            grantToPlayer(player, stack);
        }
        data.setDirty();
        notifyDraw(player, entry, stack);
        return true;
    }

    /**
     * Registers `calnolio reroll` for any player and `calnolio grant <targets>` for permission 2.
     */
    static void onRegisterCommands(RegisterCommandsEvent event) {
        // Only players can run reroll, through getPlayerOrException; grant accepts any source with
        // permission level 2 and a player selector.
        event.getDispatcher().register(Commands.literal("calnolio")
                .then(Commands.literal("reroll")
                        .executes(context -> rerollCommand(context.getSource())))
                .then(Commands.literal("grant")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(context -> grantCommand(context.getSource(), EntityArgument.getPlayers(context, "targets"))))));
    }

    /**
     * Rerolls for the overworld's current day; a refusal (no draw today, reroll used, empty pool)
     * is told to the player.
     */
    private static int rerollCommand(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel overworld = source.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) {
            // Without an overworld the command fails silently with 0 and no failure message.
            return 0;
        }
        // The day number matches onServerTick's division, so hasDailyDraw checks the same day that
        // runDailyDraw marked.
        long currentDay = overworld.getDayTime() / 24_000L;
        if (!reroll(overworld, player, CalnoLioSavedData.get(overworld), overworld.getRandom(), currentDay)) {
            source.sendFailure(Component.translatable("message.calnolio.reroll_unavailable"));
            return 0;
        }
        return 1;
    }

    private static int grantCommand(CommandSourceStack source, Collection<ServerPlayer> targets) {
        int granted = 0;
        for (ServerPlayer target : targets) {
            if (issueBenefitDraw(target)) {
                granted++;
            }
        }
        // The count is copied into a final local because the message supplier lambda needs an
        // effectively final value.
        int count = granted;
        // The true argument broadcasts the result to other operators as well as the sender; the
        // result counts only targets whose draw was non-empty.
        source.sendSuccess(() -> Component.translatable("message.calnolio.grant_done", count), true);
        return granted;
    }

    /**
     * Returns an empty stack only when the pool is empty. The special chance is 0.10, or 0.20 with
     * the thunder bonus. A forced special skips the chance roll entirely, because of short-circuit
     * evaluation.
     */
    static ItemStack rollStack(RandomSource random, boolean forceSpecial, boolean thunderBonus, boolean fullMoonBonus, Player player) {
        Item item = pickRandomItem(random);
        if (item == null) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = new ItemStack(item, rollCount(random));
        double specialChance = ENCHANT_CHANCE + (thunderBonus ? THUNDER_BONUS_CHANCE : 0.0);
        if (forceSpecial || random.nextDouble() < specialChance) {
            applyRandomEnchantment(random, stack, player);
            applyLuckyData(random, stack, fullMoonBonus, player);
        }
        return stack;
    }

    /**
     * Records the draw and updates the streak with whether the stack came out special. The stack
     * is then either held for a supporting client until the fallback deadline or granted at once.
     */
    static CalnoLioSavedData.HistoryEntry grantAndRecord(Player player, ItemStack stack, CalnoLioSavedData data, String source) {
        CalnoLioSavedData.HistoryEntry entry = data.recordHistory(player, stack, source);
        data.updateLowQualityStreak(player.getUUID(), isSpecial(stack));
        if (player instanceof ServerPlayer serverPlayer && ForgeNetwork.supportsClient(serverPlayer)) {
            data.queuePendingReward(player.getUUID(), entry.getDrawId(), stack, System.currentTimeMillis() + REWARD_FALLBACK_MILLIS);
        } else {
            grantToPlayer(player, stack);
        }
        data.setDirty();
        return entry;
    }

    private static void notifyDraw(Player player, CalnoLioSavedData.HistoryEntry entry, ItemStack stack) {
        // Only results whose source is "draw" get the reroll link, so a reroll or benefit result
        // cannot be rerolled from chat.
        Component message = buildMessage(player, stack, "draw".equals(entry.getSource()));
        // Server players get the notice packet together with the message and let ForgeNetwork
        // deliver them; any other player only gets the chat message.
        if (player instanceof ServerPlayer serverPlayer) {
            ForgeNetwork.notifyDraw(serverPlayer, buildNoticePacket(entry, stack), message);
            return;
        }
        player.sendSystemMessage(message);
    }

    private static DrawNoticePacket buildNoticePacket(CalnoLioSavedData.HistoryEntry entry, ItemStack stack) {
        DrawNotice notice = new DrawNotice(entry.toDrawResult(), Config.current().presentationPolicy(), buildCandidateItemIds(entry.getItemId(), entry.getDrawId()));
        return new DrawNoticePacket(notice, stack);
    }

    /**
     * Builds the list of item ids the client presents before showing the result: up to 23 pool
     * items picked with a random seeded by the draw id, then the real result last. The same draw
     * id therefore always gives the same list.
     */
    private static List<String> buildCandidateItemIds(String resultItemId, String drawId) {
        if (cachedItems == null) {
            // Called only to fill the cache; the item it returns is discarded.
            pickRandomItem(RandomSource.create(0L));
        }
        if (cachedItems == null || cachedItems.isEmpty()) {
            // With no pool to sample from, the result alone is presented.
            return List.of(resultItemId);
        }
        RandomSource presentationRandom = RandomSource.create(drawId.hashCode());
        List<String> candidates = new ArrayList<>(24);
        for (int i = 0; i < 23; i++) {
            Item item = cachedItems.get(presentationRandom.nextInt(cachedItems.size()));
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            // Items whose registry key is null are skipped, so the list can hold fewer than 24
            // entries.
            if (id != null) {
                candidates.add(id.toString());
            }
        }
        candidates.add(resultItemId);
        return candidates;
    }

    static void grantToPlayer(Player player, ItemStack stack) {
        // A copy is given, because Inventory.add shrinks the stack it receives by what fits, and
        // the caller's stack is kept in history and pending data.
        ItemStack grantStack = stack.copy();
        player.getInventory().add(grantStack);
        // Whatever did not fit in the inventory is dropped at the player's position instead of
        // being lost.
        if (!grantStack.isEmpty()) {
            player.spawnAtLocation(grantStack);
        }
    }

    /**
     * Called when a client reports that the presentation of drawId is done. It grants only a
     * reward that is still held for that player and id; nothing is given if releaseDueRewards has
     * already handed it out.
     */
    public static void completePresentation(ServerPlayer player, String drawId) {
        ServerLevel overworld = player.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) {
            return;
        }

        CalnoLioSavedData data = CalnoLioSavedData.get(overworld);
        data.takePendingReward(player.getUUID(), drawId).ifPresent(stack -> grantToPlayer(player, stack));
    }

    private static void releaseDueRewards(MinecraftServer server, CalnoLioSavedData data, long nowEpochMillis) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            data.takeDueRewards(player.getUUID(), nowEpochMillis).forEach(stack -> grantToPlayer(player, stack));
        }
    }

    /**
     * The next pickRandomItem rebuilds the pool, so item-list config changes take effect on the
     * following draw.
     */
    public static void invalidateItemCache() {
        cachedItems = null;
    }

    static boolean isSpecial(ItemStack stack) {
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.contains(LUCKY_TAG);
    }

    static Component buildMessage(Player player, ItemStack stack) {
        return buildMessage(player, stack, true);
    }

    static Component buildMessage(Player player, ItemStack stack, boolean allowReroll) {
        MutableComponent base = Component.literal(localizedText(player, "幸运抽取: ", "Lucky Draw: "))
                .append(Component.literal(String.valueOf(stack.getCount())))
                .append(Component.literal(" x "))
                .append(formatDisplayName(stack));

        MutableComponent prompt = Component.literal(localizedText(player, " 不满意？", " Not satisfied? "));
        MutableComponent reroll = Component.literal(localizedText(player, "再抽一次", "Reroll")).setStyle(Style.EMPTY
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, REROLL_COMMAND))
                .withColor(ChatFormatting.AQUA)
                .withUnderlined(true));

        return allowReroll ? base.append(prompt).append(reroll) : base;
    }

    /**
     * On first use, takes every registered item except air. In WHITELIST mode it keeps only the
     * listed ids; otherwise it removes them. Picks uniformly and returns null for an empty pool.
     */
    private static Item pickRandomItem(RandomSource random) {
        if (cachedItems == null) {
            cachedItems = new ArrayList<>();
            BuiltInRegistries.ITEM.forEach(cachedItems::add);
            Set<String> blacklist = Config.current().drawItemBlacklist();
            ItemListMode mode = Config.current().itemListMode();
            cachedItems.removeIf(item -> item == Items.AIR || (mode == ItemListMode.WHITELIST
                    ? !blacklist.contains(BuiltInRegistries.ITEM.getKey(item).toString())
                    : blacklist.contains(BuiltInRegistries.ITEM.getKey(item).toString())));
        }
        return cachedItems.isEmpty() ? null : cachedItems.get(random.nextInt(cachedItems.size()));
    }

    private static int rollCount(RandomSource random) {
        // A normal sample with the configured mean and deviation, rounded and clamped by
        // DrawMath.clampCount. With mean 8, deviation 2 and a sample of 1.3, this gives 10.6,
        // rounded to 11 before the clamp.
        double gaussian = random.nextGaussian() * Config.current().drawStdDev() + Config.current().drawMean();
        return DrawMath.clampCount(Math.round(gaussian));
    }

    private static void applyRandomEnchantment(RandomSource random, ItemStack stack, Player player) {
        // Uses the player's registry access so that data-driven enchantments are included; one
        // enchantment is chosen uniformly.
        List<Holder.Reference<Enchantment>> enchantments = player.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .listElements()
                .toList();
        if (enchantments.isEmpty()) {
            return;
        }

        int level = rollExponentialInt(random, Config.current().enchantLevelMax(), Config.current().expLambda());
        stack.enchant(enchantments.get(random.nextInt(enchantments.size())), level);
    }

    private static void applyLuckyData(RandomSource random, ItemStack stack, boolean fullMoonBonus, Player player) {
        // Writes the lucky marker and a random seed into custom data; the marker is what makes
        // isSpecial true for this stack.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putBoolean(LUCKY_TAG, true);
            tag.putInt(LUCKY_TAG_SEED, random.nextInt());
        });

        stack.set(DataComponents.CUSTOM_NAME, stack.getHoverName().copy().withStyle(ChatFormatting.AQUA, ChatFormatting.ITALIC));
        stack.set(DataComponents.LORE, new ItemLore(rollLore(random, player)));
        // Any 24-bit RGB colour, with true keeping the colour shown in the tooltip.
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(random.nextInt(0x1000000), true));

        // The modifier component set below replaces the whole attribute modifier component with
        // this single modifier.
        AttributeRange range = rollAttribute(random);
        double amount = rollAttributeAmount(random, range.min(), range.max(), fullMoonBonus);
        // The modifier id is taken from the attribute key, for example calnolio:lucky_armor. A
        // stack carries only one lucky modifier, and it applies in the main hand.
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath("calnolio", "lucky_" + range.id());
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(range.attribute(), new AttributeModifier(modifierId, amount, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build());
    }

    private static List<Component> rollLore(RandomSource random, Player player) {
        List<List<Component>> options;
        if (isChinese(player)) {
            options = List.of(
                    List.of(Component.literal("表面上普普通通").withStyle(ChatFormatting.YELLOW), Component.literal("但是蕴含着无穷的力量").withStyle(ChatFormatting.YELLOW)),
                    List.of(Component.literal("在某个夜晚被发现").withStyle(ChatFormatting.AQUA), Component.literal("仍散发着微弱光芒").withStyle(ChatFormatting.AQUA)),
                    List.of(Component.literal("轻若鸿毛").withStyle(ChatFormatting.GRAY), Component.literal("却重似千钧").withStyle(ChatFormatting.GRAY))
            );
        } else {
            options = List.of(
                    List.of(Component.literal("Looks ordinary at first glance").withStyle(ChatFormatting.YELLOW), Component.literal("Yet it hides endless power").withStyle(ChatFormatting.YELLOW)),
                    List.of(Component.literal("Discovered in a distant night").withStyle(ChatFormatting.AQUA), Component.literal("Still glows with a faint light").withStyle(ChatFormatting.AQUA)),
                    List.of(Component.literal("Light as a feather").withStyle(ChatFormatting.GRAY), Component.literal("Heavy as a mountain").withStyle(ChatFormatting.GRAY))
            );
        }
        // One of three two-line lore pairs, picked uniformly.
        return options.get(random.nextInt(options.size()));
    }

    private static AttributeRange rollAttribute(RandomSource random) {
        AttributeRange[] ranges = new AttributeRange[]{
                new AttributeRange("attack_damage", Attributes.ATTACK_DAMAGE, 4.0D, 18.0D),
                new AttributeRange("attack_speed", Attributes.ATTACK_SPEED, 0.5D, 2.5D),
                new AttributeRange("armor", Attributes.ARMOR, 1.0D, 12.0D),
                new AttributeRange("armor_toughness", Attributes.ARMOR_TOUGHNESS, 0.5D, 6.0D),
                new AttributeRange("max_health", Attributes.MAX_HEALTH, 2.0D, 20.0D),
                new AttributeRange("movement_speed", Attributes.MOVEMENT_SPEED, 0.02D, 0.20D),
                new AttributeRange("knockback_resistance", Attributes.KNOCKBACK_RESISTANCE, 0.05D, 0.60D),
                new AttributeRange("luck", Attributes.LUCK, 0.5D, 5.0D)
        };
        // Each of the eight attributes is equally likely.
        return ranges[random.nextInt(ranges.length)];
    }

    private static double rollAttributeAmount(RandomSource random, double min, double max, boolean fullMoonBonus) {
        // The full moon stretches only the upper bound. For armor (1 to 12), the max becomes 18,
        // and a unit of 0.25 gives 1 + 17 × 0.25 = 5.25, rounded to two decimals.
        double adjustedMax = fullMoonBonus ? max * FULL_MOON_ATTRIBUTE_BONUS : max;
        double value = min + (adjustedMax - min) * DrawMath.exponentialUnit(random.nextDouble(), Config.current().expLambda());
        return Math.round(value * 100.0D) / 100.0D;
    }

    private static int rollExponentialInt(RandomSource random, int max, double lambda) {
        // The random value is drawn before the max check, so every call uses the random source the
        // same way.
        double unit = DrawMath.exponentialUnit(random.nextDouble(), lambda);
        if (max <= 1) {
            return 1;
        }
        // Maps the unit onto levels from 1 to max and clamps to that range; with max 5 and a unit
        // of 0.6, 1 + floor(2.4) gives 3.
        return Math.max(1, Math.min(max, 1 + (int) Math.floor(unit * (max - 1))));
    }

    private static void maybeApplyPotion(ServerLevel level, Player player, RandomSource random) {
        // Bails out unless the roll falls below potionChance, so a chance of 0 never applies an
        // effect and 1 always does.
        if (random.nextDouble() >= Config.current().potionChance()) {
            return;
        }

        List<Holder.Reference<MobEffect>> effects = level.registryAccess()
                .lookupOrThrow(Registries.MOB_EFFECT)
                .listElements()
                .toList();
        if (effects.isEmpty()) {
            return;
        }

        Holder<MobEffect> effect = effects.get(random.nextInt(effects.size()));
        // Amplifier is level minus one, so a rolled level of 1 is the base effect; the duration is
        // 200 to 999 ticks.
        int amplifier = rollExponentialInt(random, Config.current().potionLevelMax(), Config.current().expLambda()) - 1;
        player.addEffect(new MobEffectInstance(effect, 200 + random.nextInt(800), amplifier));
    }

    private static MutableComponent buildDailyAnnouncement(Player player, boolean thunderBonus, boolean fullMoonBonus) {
        MutableComponent announcement = Component.literal(localizedText(player, "今日抽取已完成", "Today's draw is complete"));
        if (!thunderBonus && !fullMoonBonus) {
            return announcement;
        }

        // The " + " separator appears only when both bonuses apply, so a single bonus shows alone
        // in the parentheses.
        String separator = thunderBonus && fullMoonBonus ? " + " : "";
        String bonus = (thunderBonus ? localizedText(player, "雷雨加成", "Thunder bonus") : "")
                + separator
                + (fullMoonBonus ? localizedText(player, "满月加成", "Full moon bonus") : "");
        return announcement.append(Component.literal(" (" + bonus + ")"));
    }

    private static Component formatDisplayName(ItemStack stack) {
        MutableComponent name = stack.getHoverName().copy();
        // Stacks that are special or enchanted get purple italic names in the chat message.
        if ((isSpecial(stack) || stack.isEnchanted())) {
            name.withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC);
        }
        return name;
    }

    private static boolean isFullMoonNight(ServerLevel level, long timeOfDay) {
        // Moon phase 0 counts only from time of day 13000 onward, so a full-moon daytime does not
        // latch the bonus.
        return level.getMoonPhase() == 0 && timeOfDay >= 13_000L;
    }

    private static String localizedText(Player player, String chinese, String english) {
        return isChinese(player) ? chinese : english;
    }

    /**
     * Uses the client's language setting; any code starting with "zh" gets the Chinese text, and
     * non-server players always get English.
     */
    private static boolean isChinese(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            String language = serverPlayer.getLanguage();
            return language != null && language.toLowerCase(Locale.ROOT).startsWith("zh");
        }
        return false;
    }

    /**
     * One attribute choice for lucky stacks: the id forms the modifier path, and min and max bound
     * the rolled amount.
     */
    private record AttributeRange(String id, Holder<Attribute> attribute, double min, double max) {
    }
}
