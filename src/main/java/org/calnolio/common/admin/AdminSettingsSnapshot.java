/*
 * Settings tagged with a revision number; construction rejects negative revisions and null
 * settings.
 */
package org.calnolio.common.admin;

import java.util.Objects;

public record AdminSettingsSnapshot(long revision, AdminSettings settings) {
  public AdminSettingsSnapshot {
    if (revision < 0) {
      throw new IllegalArgumentException("revision must not be negative");
    }
    Objects.requireNonNull(settings, "settings");
  }
}
