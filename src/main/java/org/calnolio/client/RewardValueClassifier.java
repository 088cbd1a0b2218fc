/*
 * Classifies an item stack into a reward value tier and maps each tier to an opaque ARGB color.
 * classify reduces the stack to simple traits and passes them to RewardValueScorer, which makes
 * the decision. The traits are membership in two item tags, a rarity rank, whether it is enchanted
 * or damageable, its max stack size and its count.
 */
package org.calnolio.client;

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
		// Epic ranks 3, rare 2, uncommon 1, and any other rarity 0.
		int rarityRank = rarity == Rarity.EPIC ? 3
			: rarity == Rarity.RARE ? 2
			: rarity == Rarity.UNCOMMON ? 1
			: 0;
		return RewardValueScorer.classify(
			stack.is(HIGH_VALUE),
			stack.is(FORCE_STANDARD),
			rarityRank,
			stack.isEnchanted(),
			stack.isDamageableItem(),
			stack.getMaxStackSize(),
			stack.getCount());
	}

	public static int color(RewardValueTier tier) {
		return switch (tier) {
			case STANDARD -> 0xFF526477;
			case NOTABLE -> 0xFF55D6C5;
			case RARE -> 0xFF5B8FF9;
			case HIGH_VALUE -> 0xFFF0C84B;
		};
	}

	private static TagKey<Item> tag(String path) {
		// Both tags live in the calnolio namespace, for example calnolio:high_value.
		return TagKey.create(Registries.ITEM, ResourceLocation.tryParse("calnolio:" + path));
	}
}
