/*
 * Player activity kinds; ActivityWindow treats all but IDLE as busy.
 */
package org.calnolio.common.client;

public enum ActivitySignal {
    COMBAT,
    ITEM_USE,
    MOVEMENT,
    RAPID_MOVE_AND_LOOK,
    CONTAINER_CLICKS,
    CHAT_INPUT,
    IDLE
}
