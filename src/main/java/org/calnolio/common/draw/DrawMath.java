/*
 * Numeric helpers for draws: clamping a rounded count into 1..64 and sampling a truncated
 * exponential.
 */
package org.calnolio.common.draw;

public final class DrawMath {
    private DrawMath() {
    }

    public static int clampCount(long roundedGaussian) {
        return (int) Math.max(1, Math.min(64, roundedGaussian));
    }

    // Inverse CDF of an exponential distribution truncated to [0, 1].
    public static double exponentialUnit(double randomUnit, double lambda) {
        // Scaling by the CDF at 1 maps randomUnit 0..1 onto results 0..1.
        double limit = 1 - Math.exp(-lambda);
        double value = -Math.log(1 - randomUnit * limit) / lambda;
        return Math.max(0, Math.min(1, value));
    }
}
