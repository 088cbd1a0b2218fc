/*
 * Gives each carousel cell a repeatable stack count from draw id and index, from 2 to
 * maximumStackSize, else 1.
 */
package org.calnolio.common.client;

public final class CarouselDisplayCount {
    private CarouselDisplayCount() {}

    public static int forCell(String drawId, int index, int maximumStackSize) {
        if (maximumStackSize <= 1) {
            return 1;
        }
        int mixed = 31 * drawId.hashCode() + index * 0x9E3779B9;
        return 2 + Math.floorMod(mixed, maximumStackSize - 1);
    }
}
