// Stand-in for Minecraft's ItemLore: extra tooltip lines on a stack.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/**
 * Only the given lines are kept, while Minecraft's ItemLore also keeps a second list with each
 * line set in the default lore style.
 */
public record ItemLore(List<Component> lines) {
    public static final int MAX_LINES = 256;
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore {
        if (lines.size() > MAX_LINES) {
            throw new IllegalArgumentException("Got " + lines.size() + " lines, but maximum is " + MAX_LINES);
        }
        lines = List.copyOf(lines);
    }

    public static Tag save(ItemLore value, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        value.lines.forEach(line -> list.add(ComponentSerialization.toTag(line)));
        return list;
    }

    public static ItemLore load(Tag input, HolderLookup.Provider registries) {
        ListTag list = (ListTag) input;
        List<Component> lines = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            lines.add(ComponentSerialization.fromTag(list.get(index)));
        }
        return new ItemLore(lines);
    }
}
