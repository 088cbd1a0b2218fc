/*
 * Outcomes that an admin settings update can report back to the form.
 */
package org.calnolio.common.admin;

public enum AdminUpdateStatus {
  APPLIED,
  STALE_REVISION,
  INVALID,
  DENIED,
  PERSISTENCE_FAILED
}
