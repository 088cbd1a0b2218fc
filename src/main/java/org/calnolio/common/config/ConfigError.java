/*
 * Pairs a config field name with a validation message.
 */
package org.calnolio.common.config;

public record ConfigError(String field, String message) {
}
