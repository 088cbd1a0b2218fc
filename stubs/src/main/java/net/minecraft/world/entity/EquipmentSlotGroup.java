// Stand-in for Minecraft's EquipmentSlotGroup: where an item's attribute modifiers apply.
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlotGroup {
    ANY, MAINHAND, OFFHAND, HAND, FEET, LEGS, CHEST, HEAD, ARMOR, BODY;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
