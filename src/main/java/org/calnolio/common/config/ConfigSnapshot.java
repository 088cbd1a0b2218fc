/*
 * Pairs a DrawConfig with the revision number ConfigService assigned it.
 */
package org.calnolio.common.config;

public record ConfigSnapshot(long revision, DrawConfig config) {
}
