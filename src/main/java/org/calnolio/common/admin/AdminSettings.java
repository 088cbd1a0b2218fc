/*
 * Pairs a non-null draw configuration with the mob-spawn switch; withDrawTime returns a new
 * instance that changes only the draw time.
 */
package org.calnolio.common.admin;

import java.util.Objects;

import org.calnolio.common.config.DrawConfig;

public record AdminSettings(DrawConfig config, boolean mobSpawnEnabled) {
  public AdminSettings {
    Objects.requireNonNull(config, "config");
  }

  public AdminSettings withDrawTime(int value) {
    return new AdminSettings(config.withDrawTime(value), mobSpawnEnabled);
  }
}
