// Stand-in for Minecraft's Attribute: a named numeric property of an entity.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.network.chat.Component;

public class Attribute {
    private final String descriptionId;
    private final String englishName;
    private final double defaultValue;

    public Attribute(String descriptionId, String englishName, double defaultValue) {
        this.descriptionId = descriptionId;
        this.englishName = englishName;
        this.defaultValue = defaultValue;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getDisplayName() {
        return Component.translatableWithFallback(descriptionId, englishName);
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
