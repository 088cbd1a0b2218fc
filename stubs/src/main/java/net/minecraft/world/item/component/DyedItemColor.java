// Stand-in for Minecraft's DyedItemColor: an RGB dye colour on a stack.
package net.minecraft.world.item.component;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public record DyedItemColor(int rgb, boolean showInTooltip) {
    /**
     * Minecraft handles this component through codecs, not static save/load methods like these.
     */
    public static Tag save(DyedItemColor value, HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("rgb", value.rgb);
        tag.putBoolean("show_in_tooltip", value.showInTooltip);
        return tag;
    }

    public static DyedItemColor load(Tag input, HolderLookup.Provider registries) {
        CompoundTag tag = (CompoundTag) input;
        return new DyedItemColor(tag.getInt("rgb"), !tag.contains("show_in_tooltip") || tag.getBoolean("show_in_tooltip"));
    }
}
