/*
 * Outcome of a settings update: a status, the revision that is current afterwards, per-field
 * config errors and a message key. Every part except the revision must be non-null. The errors are
 * stored as an immutable copy, and denied builds a DENIED result with no errors.
 */
package org.calnolio.common.admin;

import java.util.List;
import java.util.Objects;

import org.calnolio.common.config.ConfigError;

public record AdminUpdateResult(
    AdminUpdateStatus status,
    long currentRevision,
    List<ConfigError> errors,
    String messageKey) {
  public AdminUpdateResult {
    Objects.requireNonNull(status, "status");
    Objects.requireNonNull(errors, "errors");
    Objects.requireNonNull(messageKey, "messageKey");
    errors = List.copyOf(errors);
  }

  public boolean applied() {
    return status == AdminUpdateStatus.APPLIED;
  }

  public static AdminUpdateResult denied(long revision) {
    return new AdminUpdateResult(
        AdminUpdateStatus.DENIED, revision, List.of(), "calnolio.admin.denied");
  }
}
