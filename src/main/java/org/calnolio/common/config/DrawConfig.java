/*
 * Immutable draw settings that ConfigService stores and ConfigValidator checks. A shorter
 * constructor fills in BLACKLIST as the item-list mode, defaults() gives a starting config, and
 * each with-method copies every field while replacing one.
 */
package org.calnolio.common.config;

import java.util.Objects;
import java.util.Set;

public record DrawConfig(
        int drawTime,
        double drawMean,
        double drawStdDev,
        double potionChance,
        double mobSpawnChance,
        int mobSpawnMax,
        int mobSizeBonusMax,
        int creeperRadiusMax,
        double expLambda,
        int enchantLevelMax,
        int potionLevelMax,
        Set<String> drawItemBlacklist,
        ItemListMode itemListMode,
        String loreText,
        String loreColor,
        PresentationPolicy presentationPolicy) {
    public DrawConfig {
        // Copies the set so later changes to the caller's set cannot alter the config; Set.copyOf
        // also throws on a null set or a null element.
        drawItemBlacklist = Set.copyOf(drawItemBlacklist);
        // Only the mode is null-checked here; the other reference components are not checked at
        // construction.
        Objects.requireNonNull(itemListMode, "itemListMode");
    }

    public DrawConfig(
            int drawTime,
            double drawMean,
            double drawStdDev,
            double potionChance,
            double mobSpawnChance,
            int mobSpawnMax,
            int mobSizeBonusMax,
            int creeperRadiusMax,
            double expLambda,
            int enchantLevelMax,
            int potionLevelMax,
            Set<String> drawItemBlacklist,
            String loreText,
            String loreColor,
            PresentationPolicy presentationPolicy) {
        // Delegates to the canonical constructor, so the set copy and the mode check still apply.
        this(drawTime, drawMean, drawStdDev, potionChance, mobSpawnChance, mobSpawnMax,
                mobSizeBonusMax, creeperRadiusMax, expLambda, enchantLevelMax, potionLevelMax,
                drawItemBlacklist, ItemListMode.BLACKLIST, loreText, loreColor, presentationPolicy);
    }

    public static DrawConfig defaults() {
        // Every default passes ConfigValidator, some at the bounds: creeperRadiusMax 128 and both
        // level maxima 255 equal their maxima, and the empty set is allowed because the mode is
        // BLACKLIST.
        return new DrawConfig(1000, 32, 12, 0.2, 0.01, 8, 5, 128, 1.0, 255, 255, Set.of(),
                ItemListMode.BLACKLIST, "\u5e78\u8fd0\u62bd\u5956\u7269\u54c1", "yellow", PresentationPolicy.AUTO);
    }

    public DrawConfig withDrawTime(int value) {
        // Each with-method rebuilds through the canonical constructor, so the set is copied again
        // and the mode re-checked.
        return new DrawConfig(value, drawMean, drawStdDev, potionChance, mobSpawnChance, mobSpawnMax,
                mobSizeBonusMax, creeperRadiusMax, expLambda, enchantLevelMax, potionLevelMax,
                drawItemBlacklist, itemListMode, loreText, loreColor, presentationPolicy);
    }

    public DrawConfig withPresentationPolicy(PresentationPolicy value) {
        return new DrawConfig(drawTime, drawMean, drawStdDev, potionChance, mobSpawnChance, mobSpawnMax,
                mobSizeBonusMax, creeperRadiusMax, expLambda, enchantLevelMax, potionLevelMax,
                drawItemBlacklist, itemListMode, loreText, loreColor, value);
    }

    public DrawConfig withItemListMode(ItemListMode value) {
        return new DrawConfig(drawTime, drawMean, drawStdDev, potionChance, mobSpawnChance, mobSpawnMax,
                mobSizeBonusMax, creeperRadiusMax, expLambda, enchantLevelMax, potionLevelMax,
                drawItemBlacklist, value, loreText, loreColor, presentationPolicy);
    }
}
