// Stand-in for Minecraft's Item: an item kind with default components (stack size, rarity, durability).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class Item implements ItemLike {
    private static final Set<String> SMALL_WORDS = Set.of("of", "on", "a", "the", "and", "with", "in");
    private final Properties properties;
    private Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.properties = properties;
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The default components every stack of this item starts with (built on first use). */
    public Map<DataComponentType<?>, Object> components() {
        if (components == null) {
            Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();
            // Minecraft's default components also include a repair cost of 0, which this stub
            // leaves out.
            map.put(DataComponents.MAX_STACK_SIZE, properties.maxStackSize);
            map.put(DataComponents.RARITY, properties.rarity);
            map.put(DataComponents.LORE, ItemLore.EMPTY);
            map.put(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            map.put(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            if (properties.maxDamage > 0) {
                map.put(DataComponents.MAX_DAMAGE, properties.maxDamage);
                map.put(DataComponents.DAMAGE, 0);
            }
            components = Map.copyOf(map);
        }
        return components;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public String getDescriptionId() {
        return Util.makeDescriptionId("item", BuiltInRegistries.ITEM.getKey(this));
    }

    public Component getDescription() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        // Minecraft's getDescription is a plain translatable with no fallback; building the
        // English name from the id is this stub's own.
        return Component.translatableWithFallback(getDescriptionId(), id == null ? "?" : englishName(id.getPath()));
    }

    public Component getName(ItemStack stack) {
        return getDescription();
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }

    /** Stand-in: the English name of a vanilla entry, made from its id ("totem_of_undying" -> "Totem of Undying"). */
    public static String englishName(String path) {
        StringBuilder name = new StringBuilder();
        for (String word : path.substring(path.lastIndexOf('/') + 1).split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (!name.isEmpty()) {
                name.append(' ');
            }
            // Only words after the first may stay lower case, so "the_end" gives "The End", and
            // "item/bow" keeps only the part after the slash, "Bow".
            name.append(!name.isEmpty() && SMALL_WORDS.contains(word) ? word
                    : word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1));
        }
        return name.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;

        public Properties stacksTo(int size) {
            if (maxDamage > 0 && size > 1) {
                throw new IllegalStateException("Unable to have damage AND stack.");
            }
            maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }

        public Properties rarity(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
