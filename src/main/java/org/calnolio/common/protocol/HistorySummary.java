/*
 * Flat copy of DrawResult's fields, without that record's null checks.
 */
package org.calnolio.common.protocol;

public record HistorySummary(String drawId, String itemId, int count, boolean special, String source, long occurredAtEpochMillis) {
}
