/*
 * Checks a DrawConfig against fixed numeric ranges and against item-id and text rules. It collects
 * every violation instead of stopping at the first one, and returns an immutable list that is
 * empty when the config is acceptable.
 */
package org.calnolio.common.config;

import java.util.ArrayList;
import java.util.List;

public final class ConfigValidator {
    private ConfigValidator() {
    }

    public static List<ConfigError> validate(DrawConfig config) {
        List<ConfigError> errors = new ArrayList<>();
        // Integer fields widen to double here; bounds are inclusive, so drawTime 23999 passes and
        // 24000 fails.
        range(errors, "drawTime", config.drawTime(), 0, 23999);
        range(errors, "drawMean", config.drawMean(), 1, 64);
        range(errors, "drawStdDev", config.drawStdDev(), 0, 64);
        range(errors, "potionChance", config.potionChance(), 0, 1);
        range(errors, "mobSpawnChance", config.mobSpawnChance(), 0, 1);
        range(errors, "mobSpawnMax", config.mobSpawnMax(), 1, 20);
        range(errors, "mobSizeBonusMax", config.mobSizeBonusMax(), 0, 20);
        range(errors, "creeperRadiusMax", config.creeperRadiusMax(), 1, 128);
        range(errors, "expLambda", config.expLambda(), 0.1, 5);
        range(errors, "enchantLevelMax", config.enchantLevelMax(), 1, 255);
        range(errors, "potionLevelMax", config.potionLevelMax(), 1, 255);
        // In WHITELIST mode the drawItemBlacklist set also serves as the whitelist, so an empty
        // set is an error on that field.
        if (config.itemListMode() == ItemListMode.WHITELIST && config.drawItemBlacklist().isEmpty()) {
            errors.add(new ConfigError("drawItemBlacklist", "whitelist must contain at least one item"));
        }
        // Each id must be namespace:path using lowercase letters, digits, underscore, dot and
        // hyphen, with slash also allowed in the path; any number of bad ids adds one error.
        if (config.drawItemBlacklist().stream().anyMatch(value -> !value.matches("[a-z0-9_.-]+:[a-z0-9_./-]+"))) {
            errors.add(new ConfigError("drawItemBlacklist", "contains an invalid item id"));
        }
        if (config.loreText().isBlank()) {
            errors.add(new ConfigError("loreText", "must not be blank"));
        }
        if (config.loreColor().isBlank()) {
            errors.add(new ConfigError("loreColor", "must not be blank"));
        }
        return List.copyOf(errors);
    }

    private static void range(List<ConfigError> errors, String field, double value, double min, double max) {
        // NaN fails every comparison, so without the explicit isNaN test it would pass the range.
        if (Double.isNaN(value) || value < min || value > max) {
            errors.add(new ConfigError(field, "must be between " + min + " and " + max));
        }
    }
}
