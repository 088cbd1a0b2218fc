// Stand-in for Minecraft's DeltaTracker: the host renders whole ticks, so it is only passed along.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = new DeltaTracker() {
    };
}
