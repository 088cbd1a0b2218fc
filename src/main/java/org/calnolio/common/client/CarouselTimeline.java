/*
 * Maps elapsed time to the carousel's scroll offset, chosen cell, phase, tick pitch and reveal
 * glow for one spin of fixed duration. The base offset eases out quadratically from resultIndex
 * cells down to zero. A landing offset is added on top; it rises until 78% of the run and falls
 * back to zero by the end. Once the duration has passed, both offsets are zero, the phase is
 * REVEALED and revealPulse runs for 800 ms.
 */
package org.calnolio.common.client;

import java.util.Objects;

public final class CarouselTimeline {
    /**
     * Fraction of linear time at which the phase switches from ROLLING to BRAKING.
     */
    private static final double BRAKING_START = 0.55;
    private static final double SUSPENSE_PEAK = 0.78;
    /**
     * Bounds for offsets from landingOffset(String). The constructor accepts either sign up to
     * MAX_LANDING_OFFSET in size.
     */
    private static final double MIN_LANDING_OFFSET = 0.22;
    private static final double MAX_LANDING_OFFSET = 0.40;
    private static final int REVEAL_PULSE_MILLIS = 800;

    private final int durationMillis;
    private final int cellCount;
    private final int resultIndex;
    private final double landingOffset;

    public enum Phase {
        ROLLING,
        BRAKING,
        REVEALED
    }

    public CarouselTimeline(int durationMillis, int cellCount, int resultIndex) {
        this(durationMillis, cellCount, resultIndex, 0D);
    }

    public CarouselTimeline(int durationMillis, int cellCount, int resultIndex, double landingOffset) {
        if (durationMillis <= 0) {
            throw new IllegalArgumentException("durationMillis must be positive");
        }
        if (cellCount <= 0) {
            throw new IllegalArgumentException("cellCount must be positive");
        }
        if (resultIndex < 0 || resultIndex >= cellCount) {
            throw new IllegalArgumentException("resultIndex must be within cellCount");
        }
        if (!Double.isFinite(landingOffset) || Math.abs(landingOffset) > MAX_LANDING_OFFSET) {
            throw new IllegalArgumentException("landingOffset must stay within the result cell");
        }

        this.durationMillis = durationMillis;
        this.cellCount = cellCount;
        this.resultIndex = resultIndex;
        this.landingOffset = landingOffset;
    }

    public static CarouselTimeline reducedMotion(int resultIndex) {
        // Fixed 400 ms spin whose strip only holds cells up to the result.
        return new CarouselTimeline(400, Math.max(1, resultIndex + 1), resultIndex);
    }

    public int durationMillis() {
        return durationMillis;
    }

    public int cellCount() {
        return cellCount;
    }

    public int resultIndex() {
        return resultIndex;
    }

    public double landingOffset() {
        return landingOffset;
    }

    // Derives a per-draw sub-cell offset from the draw id, so each landing settles at a different point.
    public static double landingOffset(String drawId) {
        int hash = Objects.requireNonNull(drawId, "drawId").hashCode();
        // The unsigned shift maps any hash into 0 to Integer.MAX_VALUE, so unit lies in 0 to 1 and
        // the offset in 0.22 to 0.40.
        double unit = (hash >>> 1) / (double) Integer.MAX_VALUE;
        return MIN_LANDING_OFFSET + unit * (MAX_LANDING_OFFSET - MIN_LANDING_OFFSET);
    }

    public double progress(long elapsedMillis) {
        double linear = Math.max(0D, Math.min(1D, elapsedMillis / (double) durationMillis));
        // Ease-out: at half the duration, progress is 1 - 0.5^2 = 0.75.
        return 1D - Math.pow(1D - linear, 2D);
    }

    public double linearProgress(long elapsedMillis) {
        return Math.max(0D, Math.min(1D, elapsedMillis / (double) durationMillis));
    }

    public Phase phase(long elapsedMillis) {
        if (isComplete(elapsedMillis)) {
            return Phase.REVEALED;
        }
        return linearProgress(elapsedMillis) < BRAKING_START ? Phase.ROLLING : Phase.BRAKING;
    }

    public double revealPulse(long elapsedMillis) {
        long revealElapsed = elapsedMillis - durationMillis;
        // The pulse is zero at or before the end and from 800 ms after it onward.
        if (revealElapsed <= 0L || revealElapsed >= REVEAL_PULSE_MILLIS) {
            return 0D;
        }
        double progress = revealElapsed / (double) REVEAL_PULSE_MILLIS;
        // A half sine arc damped linearly toward 75% at its tail. For example, 400 ms after the
        // end gives sin(pi/2) * 0.875 = 0.875.
        return Math.sin(Math.PI * progress) * (1D - progress * 0.25D);
    }

    public float tickPitch(long elapsedMillis) {
        // Pitch rises linearly from 0.75 at the start to 1.45 at the end.
        return (float) (0.75D + linearProgress(elapsedMillis) * 0.7D);
    }

    public boolean isComplete(long elapsedMillis) {
        return elapsedMillis >= durationMillis;
    }

    public int selectedIndex(long elapsedMillis) {
        if (elapsedMillis >= durationMillis) {
            return resultIndex;
        }
        double position = resultIndex - displayCenterOffset(elapsedMillis);
        // Rounds to the nearest cell and clamps to 0 to resultIndex, so a negative landing offset
        // cannot select a cell beyond the result.
        return Math.max(0, Math.min(resultIndex, (int) Math.floor(position + 0.5D)));
    }

    public double centerOffset(long elapsedMillis) {
        if (elapsedMillis >= durationMillis) {
            return 0D;
        }
        // With resultIndex 10, at half the duration this gives 10 * (1 - 0.75) = 2.5 cells still
        // to scroll.
        return resultIndex * (1D - progress(elapsedMillis));
    }

    public double displayCenterOffset(long elapsedMillis) {
        if (elapsedMillis >= durationMillis) {
            return 0D;
        }
        double linear = linearProgress(elapsedMillis);
        // Suspense is zero at the start, equals landingOffset at 78% of the time and returns to
        // zero at the end, with smoothStep easing each leg.
        double suspense = linear <= SUSPENSE_PEAK
                ? landingOffset * smoothStep(linear / SUSPENSE_PEAK)
                : landingOffset * (1D - smoothStep((linear - SUSPENSE_PEAK) / (1D - SUSPENSE_PEAK)));
        return centerOffset(elapsedMillis) + suspense;
    }

    private static double smoothStep(double value) {
        double clamped = Math.max(0D, Math.min(1D, value));
        // Cubic 3x^2 - 2x^3: it gives 0 at 0, 0.5 at 0.5 and 1 at 1, and is flat at both ends.
        return clamped * clamped * (3D - 2D * clamped);
    }
}
