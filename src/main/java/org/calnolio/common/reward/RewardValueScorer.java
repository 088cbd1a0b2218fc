/*
 * Maps item traits to a value tier. Force flags decide first, with forceStandard winning;
 * otherwise rarity, enchantment, durability, stack size and count add up to a score that is
 * bucketed at 2, 4 and 6.
 */
package org.calnolio.common.reward;

public final class RewardValueScorer {
    private RewardValueScorer() {
    }

    public static RewardValueTier classify(
            boolean forceHighValue,
            boolean forceStandard,
            int rarityRank,
            boolean enchanted,
            boolean damageable,
            int maxStackSize,
            int count) {
        if (forceStandard) {
            return RewardValueTier.STANDARD;
        }
        if (forceHighValue) {
            return RewardValueTier.HIGH_VALUE;
        }
        // rarityRank is clamped to 0..3 and doubled, so rarity alone can reach 6, which is enough
        // for HIGH_VALUE.
        int score = Math.max(0, Math.min(3, rarityRank)) * 2;
        if (enchanted) {
            score += 2;
        }
        if (damageable) {
            score++;
        }
        if (maxStackSize == 1) {
            score++;
        }
        // For a 64-stack item, a count of 32 or more adds 2; for a 16-stack item, a count of 8 is
        // enough.
        if (maxStackSize > 1 && count >= Math.max(8, maxStackSize / 2)) {
            score += 2;
        }
        if (score >= 6) {
            return RewardValueTier.HIGH_VALUE;
        }
        if (score >= 4) {
            return RewardValueTier.RARE;
        }
        if (score >= 2) {
            return RewardValueTier.NOTABLE;
        }
        return RewardValueTier.STANDARD;
    }
}
