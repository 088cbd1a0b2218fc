/*
 * Presentation modes a draw can carry in its config and in DrawNotice.
 */
package org.calnolio.common.config;

public enum PresentationPolicy {
    PROMPT,
    AUTO,
    MINI
}
