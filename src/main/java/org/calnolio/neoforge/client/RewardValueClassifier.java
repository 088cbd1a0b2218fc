/*
 * Maps an item stack to a reward value tier through the shared RewardValueScorer, and maps each
 * tier to an ARGB colour. Two item tags in the calnolio namespace let datapacks mark items for the
 * scorer.
 */
package org.calnolio.neoforge.client;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import org.calnolio.common.reward.RewardValueScorer;
import org.calnolio.common.reward.RewardValueTier;

public final class RewardValueClassifier {
    public static final TagKey<Item> HIGH_VALUE = tag("high_value");
    public static final TagKey<Item> FORCE_STANDARD = tag("force_standard");

    private RewardValueClassifier() {
    }

    public static RewardValueTier classify(ItemStack stack) {
        Rarity rarity = stack.getRarity();
        // Vanilla rarity becomes a rank: EPIC 3, RARE 2, UNCOMMON 1, anything else 0.
        int rarityRank = rarity == Rarity.EPIC ? 3 : rarity == Rarity.RARE ? 2 : rarity == Rarity.UNCOMMON ? 1 : 0;
        return RewardValueScorer.classify(stack.is(HIGH_VALUE), stack.is(FORCE_STANDARD),
            rarityRank, stack.isEnchanted(), stack.isDamageableItem(),
            stack.getMaxStackSize(), stack.getCount());
    }

    public static int color(RewardValueTier tier) {
        // The colours are ARGB values with full alpha in the top byte.
        return switch (tier) {
            case STANDARD -> 0xFF526477;
            case NOTABLE -> 0xFF55D6C5;
            case RARE -> 0xFF5B8FF9;
            case HIGH_VALUE -> 0xFFF0C84B;
        };
    }

    private static TagKey<Item> tag(String path) {
        // Tags live in the calnolio namespace, for example calnolio:high_value. Datapacks
        // decide which items they contain.
        return TagKey.create(Registries.ITEM, ResourceLocation.tryParse("calnolio:" + path));
    }
}
