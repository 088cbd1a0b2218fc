/*
 * Defines the draw's Forge config spec and converts between its values and DrawConfig. The fields
 * are static, so they are built in order: the defaults first, then each value registered on the
 * builder, and finally SPEC, which can hold only values defined before it is built. current()
 * makes a fresh DrawConfig snapshot from the live values. applyRuntime writes a DrawConfig back
 * into them, and persistAdminConfig also saves the file, restoring the old values if the save
 * fails.
 */
package org.calnolio;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

import org.calnolio.common.config.DrawConfig;
import org.calnolio.common.config.ItemListMode;
import org.calnolio.common.config.PresentationPolicy;

/**
 * Common config for the draw. The spec values are the live settings: current() reads them on each
 * call, and an admin change sets them.
 */
public final class Config {
    /**
     * Must be initialised before the value fields, since their definitions read their default
     * values from it.
     */
    private static final DrawConfig DEFAULTS = DrawConfig.defaults();
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Values outside a defined range are corrected by Forge to the spec, so readers can rely on
     * these bounds.
     */
    private static final ForgeConfigSpec.IntValue DRAW_TIME = BUILDER
            .comment("Overworld time of day (0-23999) from which the daily draw runs.")
            .defineInRange("drawTime", DEFAULTS.drawTime(), 0, 23999);
    private static final ForgeConfigSpec.DoubleValue DRAW_MEAN = BUILDER
            .comment("Mean stack size of a drawn item.")
            .defineInRange("drawMean", DEFAULTS.drawMean(), 1.0D, 64.0D);
    private static final ForgeConfigSpec.DoubleValue DRAW_STD_DEV = BUILDER
            .comment("Standard deviation of the drawn stack size.")
            .defineInRange("drawStdDev", DEFAULTS.drawStdDev(), 0.0D, 64.0D);
    private static final ForgeConfigSpec.DoubleValue POTION_CHANCE = BUILDER
            .comment("Chance of a random potion effect with each draw.")
            .defineInRange("potionChance", DEFAULTS.potionChance(), 0.0D, 1.0D);
    private static final ForgeConfigSpec.DoubleValue MOB_SPAWN_CHANCE = BUILDER
            .comment("Chance of hostile mobs appearing with each draw.")
            .defineInRange("mobSpawnChance", DEFAULTS.mobSpawnChance(), 0.0D, 1.0D);
    private static final ForgeConfigSpec.IntValue MOB_SPAWN_MAX = BUILDER
            .comment("Most mobs spawned by one draw.")
            .defineInRange("mobSpawnMax", DEFAULTS.mobSpawnMax(), 1, 20);
    private static final ForgeConfigSpec.IntValue MOB_SIZE_BONUS_MAX = BUILDER
            .comment("Largest size bonus of a spawned mob.")
            .defineInRange("mobSizeBonusMax", DEFAULTS.mobSizeBonusMax(), 0, 20);
    private static final ForgeConfigSpec.IntValue CREEPER_RADIUS_MAX = BUILDER
            .comment("Largest explosion radius of a spawned creeper.")
            .defineInRange("creeperRadiusMax", DEFAULTS.creeperRadiusMax(), 1, 128);
    private static final ForgeConfigSpec.DoubleValue EXP_LAMBDA = BUILDER
            .comment("Rate of the exponential curve for levels and bonuses; higher keeps them lower.")
            .defineInRange("expLambda", DEFAULTS.expLambda(), 0.1D, 5.0D);
    private static final ForgeConfigSpec.IntValue ENCHANT_LEVEL_MAX = BUILDER
            .comment("Highest enchantment level of a special draw.")
            .defineInRange("enchantLevelMax", DEFAULTS.enchantLevelMax(), 1, 255);
    private static final ForgeConfigSpec.IntValue POTION_LEVEL_MAX = BUILDER
            .comment("Highest potion effect level.")
            .defineInRange("potionLevelMax", DEFAULTS.potionLevelMax(), 1, 255);
    /**
     * Each entry must be a string that parses as a resource location; the default list is sorted
     * so the file keeps a stable order.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> DRAW_ITEM_BLACKLIST = BUILDER
            .comment("Item ids left out of the draw (BLACKLIST), or the only ones drawn (WHITELIST).")
            .defineListAllowEmpty("drawItemBlacklist", DEFAULTS.drawItemBlacklist().stream().sorted().toList(),
                    id -> id instanceof String text && ResourceLocation.tryParse(text) != null);
    private static final ForgeConfigSpec.EnumValue<ItemListMode> ITEM_LIST_MODE = BUILDER
            .comment("BLACKLIST or WHITELIST: how drawItemBlacklist is used.")
            .defineEnum("itemListMode", DEFAULTS.itemListMode());
    private static final ForgeConfigSpec.ConfigValue<String> LORE_TEXT = BUILDER
            .comment("Lore line added to special draws.")
            .define("loreText", DEFAULTS.loreText());
    private static final ForgeConfigSpec.ConfigValue<String> LORE_COLOR = BUILDER
            .comment("Colour name of the lore line.")
            .define("loreColor", DEFAULTS.loreColor());
    private static final ForgeConfigSpec.EnumValue<PresentationPolicy> PRESENTATION_POLICY = BUILDER
            .comment("How clients present a draw: PROMPT, AUTO or MINI.")
            .defineEnum("presentationPolicy", DEFAULTS.presentationPolicy());

    /**
     * Built only after every value above has been defined; a value defined later would not belong
     * to this spec.
     */
    public static final ForgeConfigSpec SPEC = BUILDER.build();

    private Config() {
    }

    /**
     * A new snapshot each call, so callers see admin changes at once. The id list becomes a set,
     * so duplicate ids collapse into one.
     */
    public static DrawConfig current() {
        return new DrawConfig(DRAW_TIME.get(), DRAW_MEAN.get(), DRAW_STD_DEV.get(), POTION_CHANCE.get(),
                MOB_SPAWN_CHANCE.get(), MOB_SPAWN_MAX.get(), MOB_SIZE_BONUS_MAX.get(), CREEPER_RADIUS_MAX.get(),
                EXP_LAMBDA.get(), ENCHANT_LEVEL_MAX.get(), POTION_LEVEL_MAX.get(), Set.copyOf(DRAW_ITEM_BLACKLIST.get()),
                ITEM_LIST_MODE.get(), LORE_TEXT.get(), LORE_COLOR.get(), PRESENTATION_POLICY.get());
    }

    /**
     * Writes the values and saves the file. If the save fails, the previous values are put back,
     * so a failed write changes nothing.
     */
    public static void persistAdminConfig(DrawConfig config) throws IOException {
        // The snapshot is taken before anything changes, so it can restore the exact earlier
        // state.
        DrawConfig previous = current();
        applyRuntime(config);
        try {
            SPEC.save();
        } catch (UncheckedIOException failure) {
            applyRuntime(previous);
            // The spec reports save failures unchecked; the IOException inside is rethrown so
            // callers see the declared checked type.
            throw failure.getCause();
        }
    }

    /**
     * Updates the in-memory values only, without saving the file; the ids are sorted so a later
     * save writes them in a stable order.
     */
    public static void applyRuntime(DrawConfig config) {
        DRAW_TIME.set(config.drawTime());
        DRAW_MEAN.set(config.drawMean());
        DRAW_STD_DEV.set(config.drawStdDev());
        POTION_CHANCE.set(config.potionChance());
        MOB_SPAWN_CHANCE.set(config.mobSpawnChance());
        MOB_SPAWN_MAX.set(config.mobSpawnMax());
        MOB_SIZE_BONUS_MAX.set(config.mobSizeBonusMax());
        CREEPER_RADIUS_MAX.set(config.creeperRadiusMax());
        EXP_LAMBDA.set(config.expLambda());
        ENCHANT_LEVEL_MAX.set(config.enchantLevelMax());
        POTION_LEVEL_MAX.set(config.potionLevelMax());
        DRAW_ITEM_BLACKLIST.set(config.drawItemBlacklist().stream().sorted().toList());
        ITEM_LIST_MODE.set(config.itemListMode());
        LORE_TEXT.set(config.loreText());
        LORE_COLOR.set(config.loreColor());
        PRESENTATION_POLICY.set(config.presentationPolicy());
    }
}
