// Stand-in for Minecraft's ItemEnchantments: enchantment levels on a stack, in insertion order.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());
    private final Map<Holder<Enchantment>, Integer> levels;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() {
        return levels.entrySet();
    }

    public boolean isEmpty() {
        return levels.isEmpty();
    }

    /** A copy with the enchantment at least at this level (levels are clamped to 1..255). */
    public ItemEnchantments upgrade(Holder<Enchantment> enchantment, int level) {
        Map<Holder<Enchantment>, Integer> copy = new LinkedHashMap<>(levels);
        // A level of 0 or below is raised to 1 and added here, and a copy is returned. Minecraft
        // does this upgrade on ItemEnchantments.Mutable, which ignores a level below 1.
        copy.merge(enchantment, Math.max(1, Math.min(255, level)), Math::max);
        return new ItemEnchantments(copy);
    }

    public static Tag save(ItemEnchantments value, HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        CompoundTag levels = new CompoundTag();
        value.levels.forEach((holder, level) -> levels.putInt(holder.getRegisteredName(), level));
        tag.put("levels", levels);
        return tag;
    }

    /** Enchantments the given registries do not know are dropped. */
    public static ItemEnchantments load(Tag input, HolderLookup.Provider registries) {
        CompoundTag levels = ((CompoundTag) input).getCompound("levels");
        Map<Holder<Enchantment>, Integer> map = new LinkedHashMap<>();
        registries.<Enchantment>lookup(Registries.ENCHANTMENT).ifPresent(lookup -> {
            for (String id : levels.getAllKeys()) {
                ResourceLocation location = ResourceLocation.tryParse(id);
                if (location != null) {
                    lookup.get(ResourceKey.create(Registries.ENCHANTMENT, location))
                            .ifPresent(holder -> map.put(holder, Math.max(1, Math.min(255, levels.getInt(id)))));
                }
            }
        });
        return new ItemEnchantments(map);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemEnchantments enchantments && enchantments.levels.equals(levels);
    }

    @Override
    public int hashCode() {
        return levels.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments{" + levels.entrySet().stream().map(e -> e.getKey().getRegisteredName() + "=" + e.getValue()).toList() + "}";
    }
}
