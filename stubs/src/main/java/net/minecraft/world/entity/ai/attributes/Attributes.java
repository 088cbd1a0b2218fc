// Stand-in for Minecraft's Attributes: the vanilla attributes the mod rolls, in the attribute registry.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    public static final Holder<Attribute> ARMOR = register("armor", "Armor", 0.0D);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("armor_toughness", "Armor Toughness", 0.0D);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", "Attack Damage", 2.0D);
    public static final Holder<Attribute> ATTACK_SPEED = register("attack_speed", "Attack Speed", 4.0D);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", "Knockback Resistance", 0.0D);
    public static final Holder<Attribute> LUCK = register("luck", "Luck", 0.0D);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", "Max Health", 20.0D);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", "Speed", 0.7D);

    private Attributes() {
    }

    /** Loads this class, which registers the attributes. */
    public static void bootstrap() {
    }

    /**
     * Attributes here are plain and unranged; Minecraft's are ranged and clamp values (max health
     * stays at least 1, for one).
     */
    private static Holder<Attribute> register(String name, String englishName, double defaultValue) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.withDefaultNamespace(name),
                new Attribute("attribute.name.generic." + name, englishName, defaultValue));
    }
}
