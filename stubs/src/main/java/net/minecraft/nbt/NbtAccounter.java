// Stand-in for Minecraft's NbtAccounter: a byte budget for reading tags.
package net.minecraft.nbt;

public final class NbtAccounter {
    private final long quota;
    private long usage;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota);
    }

    public void accountBytes(long bytes) {
        usage += bytes;
        if (usage > quota) {
            // Throws IllegalStateException here, where Minecraft throws its own runtime exception
            // type for an exceeded quota.
            throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
        }
    }
}
