// Stand-in for Minecraft's Enchantment: a data-driven enchantment's name and maximum level.
package net.minecraft.world.item.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public record Enchantment(Component description, int maxLevel) {
    private static final String[] ROMAN = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    /** "Sharpness III" (no level for a single-level enchantment at level 1), grey. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = enchantment.value().description().copy();
        if (level != 1 || enchantment.value().maxLevel() != 1) {
            name.append(" ").append(Component.translatableWithFallback("enchantment.level." + level,
                    level >= 1 && level <= ROMAN.length ? ROMAN[level - 1] : String.valueOf(level)));
        }
        // Always grey here, whereas Minecraft shows curses in red.
        return name.withStyle(ChatFormatting.GRAY);
    }
}
