// Stand-in for Minecraft's ItemAttributeModifiers: attribute modifiers a stack gives in a slot group.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers, boolean showInTooltip) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of(), true);

    public ItemAttributeModifiers {
        modifiers = List.copyOf(modifiers);
    }

    public static Builder builder() {
        return new Builder();
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(entries, true);
        }
    }

    public static Tag save(ItemAttributeModifiers value, HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Entry entry : value.modifiers) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.putString("type", entry.attribute.getRegisteredName());
            entryTag.putString("id", entry.modifier.id().toString());
            entryTag.putDouble("amount", entry.modifier.amount());
            entryTag.putString("operation", entry.modifier.operation().getSerializedName());
            entryTag.putString("slot", entry.slot.getSerializedName());
            list.add(entryTag);
        }
        tag.put("modifiers", list);
        tag.putBoolean("show_in_tooltip", value.showInTooltip);
        return tag;
    }

    /** Entries naming an unknown attribute are dropped. */
    public static ItemAttributeModifiers load(Tag input, HolderLookup.Provider registries) {
        CompoundTag tag = (CompoundTag) input;
        ListTag list = tag.getList("modifiers", Tag.TAG_COMPOUND);
        List<Entry> entries = new ArrayList<>();
        for (int index = 0; index < list.size(); index++) {
            CompoundTag entryTag = list.getCompound(index);
            ResourceLocation type = ResourceLocation.tryParse(entryTag.getString("type"));
            // Plain NBT is read here rather than through Minecraft's codec. An unknown attribute
            // drops only its own entry, but an unknown operation or slot name makes valueOf throw
            // out of load.
            BuiltInRegistries.ATTRIBUTE.getHolder(type).ifPresent(attribute -> entries.add(new Entry(attribute,
                    new AttributeModifier(ResourceLocation.parse(entryTag.getString("id")), entryTag.getDouble("amount"),
                            AttributeModifier.Operation.valueOf(entryTag.getString("operation").toUpperCase(Locale.ROOT))),
                    EquipmentSlotGroup.valueOf(entryTag.getString("slot").toUpperCase(Locale.ROOT)))));
        }
        return new ItemAttributeModifiers(entries, !tag.contains("show_in_tooltip") || tag.getBoolean("show_in_tooltip"));
    }
}
