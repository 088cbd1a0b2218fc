// Stand-in for Minecraft's RegistryAccess: a fixed set of registries; builtin() holds the vanilla ones
// (items, effects, attributes, data components and the enchantments).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new Frozen(Map.of());

    <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key);

    default <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).orElseThrow(() -> new NoSuchElementException("Missing registry: " + key.location()));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).map(registry -> (HolderLookup.RegistryLookup<T>) registry);
    }

    static RegistryAccess builtin() {
        return Frozen.BUILTIN;
    }

    final class Frozen implements RegistryAccess {
        static final Frozen BUILTIN = createBuiltin();
        private final Map<ResourceKey<?>, Registry<?>> registries;

        public Frozen(Map<ResourceKey<?>, Registry<?>> registries) {
            this.registries = Map.copyOf(registries);
        }

        private static Frozen createBuiltin() {
            Map<ResourceKey<?>, Registry<?>> map = new LinkedHashMap<>();
            for (Registry<?> registry : new Registry<?>[]{BuiltInRegistries.ITEM, BuiltInRegistries.MOB_EFFECT,
                    BuiltInRegistries.ATTRIBUTE, BuiltInRegistries.DATA_COMPONENT_TYPE}) {
                map.put(registry.key(), registry);
            }
            // The enchantments are filled here by Enchantments.bootstrap into a code-built
            // registry, whereas the game makes them a data-driven registry loaded from the world's
            // data packs.
            Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT);
            Enchantments.bootstrap(enchantments);
            map.put(Registries.ENCHANTMENT, enchantments);
            return new Frozen(map);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) {
            return Optional.ofNullable((Registry<T>) registries.get(key));
        }
    }
}
