// Stand-in for Minecraft's DataComponents: the item component kinds the mod and the host use, with their NBT form.
package net.minecraft.core.component;

import java.util.Locale;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Only ten of the game's component kinds exist here, so any other kind is absent from
 * DATA_COMPONENT_TYPE.
 */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            (value, registries) -> value.copyTag(), (tag, registries) -> CustomData.of((CompoundTag) tag));
    /**
     * Any int loads here, whereas the game's codecs keep max stack size within 1 to 99, max damage
     * positive and damage non-negative, and reject other values.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = intType("max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = intType("max_damage");
    public static final DataComponentType<Integer> DAMAGE = intType("damage");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            (value, registries) -> ComponentSerialization.toTag(value), (tag, registries) -> ComponentSerialization.fromTag(tag));
    public static final DataComponentType<ItemLore> LORE = register("lore", ItemLore::save, ItemLore::load);
    public static final DataComponentType<Rarity> RARITY = register("rarity",
            (value, registries) -> StringTag.valueOf(value.name().toLowerCase(Locale.ROOT)),
            (tag, registries) -> Rarity.valueOf(tag.getAsString().toUpperCase(Locale.ROOT)));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", ItemEnchantments::save, ItemEnchantments::load);
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers",
            ItemAttributeModifiers::save, ItemAttributeModifiers::load);
    public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color", DyedItemColor::save, DyedItemColor::load);

    private DataComponents() {
    }

    /** Loads this class, which registers the component kinds. */
    public static void bootstrap() {
    }

    private static DataComponentType<Integer> intType(String name) {
        return register(name, (value, registries) -> IntTag.valueOf(value), (tag, registries) -> ((NumericTag) tag).getAsInt());
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType.Writer<T> writer, DataComponentType.Reader<T> reader) {
        DataComponentType<T> type = new DataComponentType<>(writer, reader);
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), type);
        return type;
    }
}
