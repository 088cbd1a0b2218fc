// Stand-in for Minecraft's Connection: one in-process player link; a modded remote end has every channel the mod registered.
package net.minecraft.network;

import net.minecraft.resources.ResourceLocation;

import standin.Network;

public class Connection {
    private final String name;
    private final boolean modded;

    public Connection(String name, boolean modded) {
        this.name = name;
        this.modded = modded;
    }

    public boolean isModded() {
        return modded;
    }

    public boolean hasChannel(ResourceLocation channel) {
        return modded && Network.CHANNELS.contains(channel);
    }

    @Override
    public String toString() {
        return "Connection[" + name + (modded ? ", modded" : ", vanilla") + "]";
    }
}
