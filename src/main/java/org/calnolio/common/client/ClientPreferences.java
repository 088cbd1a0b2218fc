/*
 * Client display options. Mini opacity must be finite and within 0.35 to 1.0, and the defaults use
 * full motion at 0.72.
 */
package org.calnolio.common.client;

public record ClientPreferences(boolean reducedMotion, float miniOpacity) {
    public ClientPreferences {
        if (!Float.isFinite(miniOpacity) || miniOpacity < 0.35F || miniOpacity > 1F) {
            throw new IllegalArgumentException("miniOpacity must be between 0.35 and 1.0");
        }
    }

    public static ClientPreferences defaults() {
        return new ClientPreferences(false, 0.72F);
    }
}
