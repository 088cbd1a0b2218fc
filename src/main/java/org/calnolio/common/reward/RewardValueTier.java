/*
 * Value tiers in ascending order, as RewardValueScorer returns them.
 */
package org.calnolio.common.reward;

public enum RewardValueTier {
    STANDARD,
    NOTABLE,
    RARE,
    HIGH_VALUE
}
