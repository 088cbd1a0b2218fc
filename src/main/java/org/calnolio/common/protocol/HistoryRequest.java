/*
 * Carries no fields; its type alone marks a history request.
 */
package org.calnolio.common.protocol;

public record HistoryRequest() {
}
