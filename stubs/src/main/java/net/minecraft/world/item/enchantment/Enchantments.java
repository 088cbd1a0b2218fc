// Stand-in for Minecraft's Enchantments: keys of a few vanilla enchantments and the bootstrap of their registry.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Enchantments {
    private static final Map<ResourceKey<Enchantment>, Integer> MAX_LEVELS = new LinkedHashMap<>();
    public static final ResourceKey<Enchantment> PROTECTION = key("protection", 4);
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness", 5);
    public static final ResourceKey<Enchantment> LOOTING = key("looting", 3);
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency", 5);
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking", 3);
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune", 3);
    public static final ResourceKey<Enchantment> POWER = key("power", 5);
    public static final ResourceKey<Enchantment> MENDING = key("mending", 1);

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> key(String name, int maxLevel) {
        ResourceKey<Enchantment> key = ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
        MAX_LEVELS.put(key, maxLevel);
        return key;
    }

    /** Fills an enchantment registry with the enchantments above. */
    public static void bootstrap(Registry<Enchantment> registry) {
        // Each key is registered in declaration order with only a translatable name and its max
        // level. Minecraft's bootstrap takes a BootstrapContext and also defines costs, supported
        // items, exclusive sets and effects.
        MAX_LEVELS.forEach((key, maxLevel) -> Registry.register(registry, key.location(), new Enchantment(
                Component.translatableWithFallback(Util.makeDescriptionId("enchantment", key.location()),
                        Item.englishName(key.location().getPath())), maxLevel)));
    }
}
