/*
 * Names, by drawId, the draw that a replay request refers to.
 */
package org.calnolio.common.protocol;

public record ReplayRequest(String drawId) {
}
