/*
 * Ways a draw can be shown; PresentationRouter only returns FULL or MINI.
 */
package org.calnolio.common.client;

public enum PresentationMode {
    PROMPT,
    FULL,
    MINI
}
