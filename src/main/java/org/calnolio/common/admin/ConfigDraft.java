/*
 * Immutable pairing of a non-negative base revision with candidate settings, checked through the
 * config validator. The with methods return copies that keep the revision. toValidatedUpdate hands
 * out the settings only when the validator reports nothing, and changedKeys lists which settings
 * differ from a given base.
 */
package org.calnolio.common.admin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.calnolio.common.config.ConfigError;
import org.calnolio.common.config.ConfigValidator;
import org.calnolio.common.config.DrawConfig;

public record ConfigDraft(long baseRevision, AdminSettings settings) {
  public ConfigDraft {
    if (baseRevision < 0) {
      throw new IllegalArgumentException("baseRevision must not be negative");
    }
    Objects.requireNonNull(settings, "settings");
  }

  public ConfigDraft withDrawConfig(DrawConfig config) {
    return new ConfigDraft(baseRevision, new AdminSettings(config, settings.mobSpawnEnabled()));
  }

  public ConfigDraft withMobSpawnEnabled(boolean enabled) {
    return new ConfigDraft(baseRevision, new AdminSettings(settings.config(), enabled));
  }

  /**
   * Recomputed from the current config on each call.
   */
  public List<ConfigError> errors() {
    return ConfigValidator.validate(settings.config());
  }

  /**
   * Throws instead of returning settings that the validator rejects.
   */
  public AdminSettings toValidatedUpdate() {
    if (!errors().isEmpty()) {
      throw new IllegalStateException("draft contains validation errors");
    }
    return settings;
  }

  /**
   * Compares typed values rather than text, so a reordered item set or 1 versus 1.0 is not a
   * change. Keys come in a fixed order that differs from the form's FIELDS order, and the returned
   * list is immutable.
   */
  public List<String> changedKeys(AdminSettings base) {
    Objects.requireNonNull(base, "base");
    DrawConfig before = base.config();
    DrawConfig after = settings.config();
    List<String> changed = new ArrayList<>();
    addIfChanged(changed, "drawTime", before.drawTime(), after.drawTime());
    addIfChanged(changed, "drawMean", before.drawMean(), after.drawMean());
    addIfChanged(changed, "drawStdDev", before.drawStdDev(), after.drawStdDev());
    addIfChanged(changed, "drawItemBlacklist", before.drawItemBlacklist(), after.drawItemBlacklist());
    addIfChanged(changed, "itemListMode", before.itemListMode(), after.itemListMode());
    addIfChanged(changed, "potionChance", before.potionChance(), after.potionChance());
    addIfChanged(changed, "mobSpawnChance", before.mobSpawnChance(), after.mobSpawnChance());
    addIfChanged(changed, "mobSpawnMax", before.mobSpawnMax(), after.mobSpawnMax());
    addIfChanged(changed, "mobSizeBonusMax", before.mobSizeBonusMax(), after.mobSizeBonusMax());
    addIfChanged(changed, "creeperRadiusMax", before.creeperRadiusMax(), after.creeperRadiusMax());
    addIfChanged(changed, "expLambda", before.expLambda(), after.expLambda());
    addIfChanged(changed, "enchantLevelMax", before.enchantLevelMax(), after.enchantLevelMax());
    addIfChanged(changed, "potionLevelMax", before.potionLevelMax(), after.potionLevelMax());
    addIfChanged(changed, "loreText", before.loreText(), after.loreText());
    addIfChanged(changed, "loreColor", before.loreColor(), after.loreColor());
    addIfChanged(changed, "presentationPolicy", before.presentationPolicy(), after.presentationPolicy());
    addIfChanged(changed, "mobSpawnEnabled", base.mobSpawnEnabled(), settings.mobSpawnEnabled());
    return List.copyOf(changed);
  }

  /**
   * Primitives arrive boxed, so doubles are compared with Double.equals: 0.0 and -0.0 count as
   * different, and NaN equals NaN.
   */
  private static void addIfChanged(List<String> changed, String key, Object before, Object after) {
    if (!Objects.equals(before, after)) {
      changed.add(key);
    }
  }
}
