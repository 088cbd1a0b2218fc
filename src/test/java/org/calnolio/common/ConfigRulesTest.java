/*
 * Checks the config rules at three levels. ConfigValidator returns one ConfigError per failing
 * field. ConfigService keeps a revision counter that moves only when an update is accepted.
 * ConfigDraft compares edited admin settings against a base and reports which keys changed. The
 * helpers build a DrawConfig from an array of eleven numbers, so a test can vary only the numeric
 * fields while the item list, mode, lore and color stay fixed.
 */
package org.calnolio.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.calnolio.common.admin.*;
import org.calnolio.common.config.*;
import org.junit.jupiter.api.Test;

class ConfigRulesTest {
    /**
     * Names of the eleven range-checked numeric fields, which is exactly the set expected when
     * every number sits one step outside its bounds.
     */
    static final Set<String> RANGED = Set.of("drawTime", "drawMean", "drawStdDev", "potionChance", "mobSpawnChance",
            "mobSpawnMax", "mobSizeBonusMax", "creeperRadiusMax", "expLambda", "enchantLevelMax", "potionLevelMax");
    /**
     * Values in record order that pass every range check, used as a base when a test targets only
     * the item list, lore or color.
     */
    static final double[] OK = {1000, 32, 12, 0.2, 0.01, 8, 5, 128, 1, 255, 255};

    /** v: the 11 numeric fields in record order. */
    static DrawConfig config(double[] v, Set<String> ids, ItemListMode mode, String lore, String color) {
        // Slots 0, 5, 6, 7, 9 and 10 are cast to int and truncated, so the boundary cases below
        // use whole numbers such as -1 and 21 in those slots. The presentation policy is always
        // AUTO here.
        return new DrawConfig((int) v[0], v[1], v[2], v[3], v[4], (int) v[5], (int) v[6], (int) v[7], v[8],
                (int) v[9], (int) v[10], ids, mode, lore, color, PresentationPolicy.AUTO);
    }

    /**
     * Uses an empty blacklist in BLACKLIST mode with non-blank lore and color, so any error comes
     * only from the numbers.
     */
    static Set<String> errorFields(double... v) {
        return fields(ConfigValidator.validate(config(v, Set.of(), ItemListMode.BLACKLIST, "l", "c")));
    }

    /**
     * Reduces the errors to a set of field names, so several errors on one field count once.
     */
    static Set<String> fields(List<ConfigError> errors) {
        return new HashSet<>(errors.stream().map(ConfigError::field).toList());
    }

    @Test
    void rangesAreInclusiveNanRejectedAndAllErrorsCollected() {
        // Every lower bound is accepted, for example drawTime 0, drawMean 1 and expLambda 0.1,
        // which shows the ranges are inclusive.
        assertEquals(Set.of(), errorFields(0, 1, 0, 0, 0, 1, 0, 1, 0.1, 1, 1));
        assertEquals(Set.of(), errorFields(23999, 64, 64, 1, 1, 20, 20, 128, 5, 255, 255));
        // One step past every bound fails all eleven fields in a single call, so validation
        // collects every error rather than stopping at the first.
        assertEquals(RANGED, errorFields(-1, 0.99, -0.01, -0.01, -0.01, 0, -1, 0, 0.09, 0, 0));
        assertEquals(RANGED, errorFields(24000, 64.01, 64.01, 1.01, 1.01, 21, 21, 129, 5.01, 256, 256));
        // NaN goes only into the five double slots, because casting NaN to int yields 0, which
        // would test a different value.
        double n = Double.NaN;
        assertEquals(Set.of("drawMean", "drawStdDev", "potionChance", "mobSpawnChance", "expLambda"),
                errorFields(1000, n, n, n, n, 8, 5, 128, n, 255, 255));
    }

    @Test
    void itemListAndLoreRules() {
        // An id with digits, a slash, a dot and a hyphen in its path is valid.
        assertEquals(List.of(), ConfigValidator.validate(
                config(OK, Set.of("minecraft:diamond", "my_mod:ores/deep.tin-1"), ItemListMode.WHITELIST, "l", "c")));
        // An empty whitelist is reported under drawItemBlacklist, the same field name used in
        // blacklist mode.
        assertEquals(List.of(new ConfigError("drawItemBlacklist", "whitelist must contain at least one item")),
                ConfigValidator.validate(config(OK, Set.of(), ItemListMode.WHITELIST, "l", "c")));
        // The three bad ids lack a namespace, use an uppercase letter, or contain a space. One bad
        // id among good ones yields exactly one error.
        for (String bad : List.of("diamond", "Minecraft:diamond", "minecraft:dia mond")) {
            assertEquals(List.of(new ConfigError("drawItemBlacklist", "contains an invalid item id")), ConfigValidator
                    .validate(config(OK, Set.of("minecraft:stone", bad), ItemListMode.BLACKLIST, "l", "c")), bad);
        }
        // Whitespace-only lore and empty color both count as blank.
        assertEquals(Set.of("loreText", "loreColor"),
                fields(ConfigValidator.validate(config(OK, Set.of(), ItemListMode.BLACKLIST, "  ", ""))));
    }

    @Test
    void serviceRevisionRisesByOneAndRefusesStaleOrInvalid() {
        ConfigService service = new ConfigService(DrawConfig.defaults());
        // With base revision 0 the update applies, and the returned snapshot is at revision 1.
        assertEquals(1, service.update(0, DrawConfig.defaults().withDrawTime(2000)).snapshot().revision());
        assertTrue(service.update(1, DrawConfig.defaults().withDrawTime(3000)).applied());
        assertEquals(2, service.snapshot().revision());

        // Base revision 1 now lags the current revision 2.
        ConfigService.UpdateResult stale = service.update(1, DrawConfig.defaults().withDrawTime(4000));
        assertTrue(stale.staleRevision());
        assertFalse(stale.applied());
        // Invalid draft on a stale revision: errors reported, not flagged stale.
        ConfigService.UpdateResult invalid = service.update(0, DrawConfig.defaults().withDrawTime(-1));
        assertFalse(invalid.applied());
        assertFalse(invalid.staleRevision());
        assertEquals(Set.of("drawTime"), fields(invalid.errors()));
        // Neither rejected update moved the revision or replaced drawTime 3000 from the last
        // accepted update.
        assertEquals(2, service.snapshot().revision());
        assertEquals(3000, service.snapshot().config().drawTime());
    }

    @Test
    void draftChangedKeysFixedOrderSetContentAndValidatedUpdate() {
        // Base: a dirt and stone blacklist with mob spawning enabled.
        AdminSettings base = new AdminSettings(
                config(OK, Set.of("minecraft:dirt", "minecraft:stone"), ItemListMode.BLACKLIST, "l", "c"), true);
        // The same ids in the opposite insertion order still report no change, because the sets
        // are compared by content.
        ConfigDraft same = new ConfigDraft(3, new AdminSettings(config(OK,
                new LinkedHashSet<>(List.of("minecraft:stone", "minecraft:dirt")), ItemListMode.BLACKLIST, "l", "c"), true));
        assertEquals(List.of(), same.changedKeys(base));
        assertEquals(List.of("mobSpawnEnabled"), same.withMobSpawnEnabled(false).changedKeys(base));
        // Against the base, this changes drawTime 1000 to 2000, mobSpawnChance 0.01 to 0.5,
        // potionLevelMax 255 to 9, the list, the mode, color c to red, policy AUTO to MINI, and
        // mob spawning true to false.
        ConfigDraft changed = new ConfigDraft(3, new AdminSettings(
                config(new double[] {2000, 32, 12, 0.2, 0.5, 8, 5, 128, 1, 255, 9}, Set.of("minecraft:dirt"),
                        ItemListMode.WHITELIST, "l", "red").withPresentationPolicy(PresentationPolicy.MINI), false));
        // The keys come in a fixed order that is not the record's field order: the list and mode
        // come before mobSpawnChance, and mobSpawnEnabled comes last.
        assertEquals(List.of("drawTime", "drawItemBlacklist", "itemListMode", "mobSpawnChance", "potionLevelMax",
                "loreColor", "presentationPolicy", "mobSpawnEnabled"), changed.changedKeys(base));

        // A valid draft hands back its own settings instance.
        assertSame(same.settings(), same.toValidatedUpdate());
        ConfigDraft invalid = same.withDrawConfig(DrawConfig.defaults().withDrawTime(-1));
        // An invalid draft throws rather than returning errors.
        assertThrows(IllegalStateException.class, invalid::toValidatedUpdate);
    }
}
