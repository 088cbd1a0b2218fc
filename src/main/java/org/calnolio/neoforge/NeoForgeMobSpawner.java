package org.calnolio.neoforge;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.player.Player;

import org.calnolio.common.draw.DrawMath;

/**
 * Spawns the hostile mobs a daily draw may bring. It uses only vanilla types, so both loader front
 * ends call it.
 */
public final class NeoForgeMobSpawner {
    /**
     * The picked type decides the tweaks below: only slimes get a size and only creepers get a
     * radius.
     */
    private static final List<EntityType<? extends Mob>> HOSTILE_MOBS = List.of(
            EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER, EntityType.CREEPER, EntityType.SLIME);
    private static final double MIN_DISTANCE = 3.0D;
    private static final double MAX_DISTANCE = 8.0D;

    private NeoForgeMobSpawner() {
    }

    /**
     * With probability chance, spawns 1 to max mobs 3 to 8 blocks around the player. Each mob rolls a
     * size bonus of 0 to sizeBonusMax, which grows a slime, and a creeper rolls an explosion radius
     * of 1 to creeperRadiusMax. Counts and bonuses are skewed toward the low end by expLambda.
     */
    public static void maybeSpawnMob(ServerLevel level, Player player, double chance, int max, int sizeBonusMax,
                                     int creeperRadiusMax, double expLambda) {
        RandomSource random = level.getRandom();
        // nextDouble is in [0, 1), so chance 0 never spawns and chance 1 always does.
        if (random.nextDouble() >= chance) {
            return;
        }

        int count = rollExponentialInt(random, max, expLambda);
        for (int i = 0; i < count; i++) {
            Mob mob = HOSTILE_MOBS.get(random.nextInt(HOSTILE_MOBS.size())).create(level);
            // A type that cannot be created is skipped, so fewer than count mobs may appear.
            if (mob == null) {
                continue;
            }
            double angle = random.nextDouble() * Math.PI * 2.0D;
            // Distance is uniform between 3 and 8 blocks. Mobs are placed at the player's Y.
            double distance = MIN_DISTANCE + random.nextDouble() * (MAX_DISTANCE - MIN_DISTANCE);
            mob.moveTo(player.getX() + Math.cos(angle) * distance, player.getY(), player.getZ() + Math.sin(angle) * distance,
                    random.nextFloat() * 360.0F, 0.0F);

            // The bonus is rolled for every mob, so the number of random calls does not depend on
            // which mob was picked. Rolling 1..max+1 and subtracting one gives 0..max.
            int sizeBonus = rollExponentialInt(random, sizeBonusMax + 1, expLambda) - 1;
            if (mob instanceof Slime slime) {
                // A bonus of 0 gives size 1; with sizeBonusMax 20 a slime can reach size 21.
                slime.setSize(1 + sizeBonus, true);
            }
            if (mob instanceof Creeper creeper) {
                // The radius has no setter, so it goes through the creeper's save data; the byte
                // it is stored in caps it at 127.
                CompoundTag tag = new CompoundTag();
                creeper.addAdditionalSaveData(tag);
                tag.putByte("ExplosionRadius", (byte) Math.min(Byte.MAX_VALUE, rollExponentialInt(random, creeperRadiusMax, expLambda)));
                creeper.readAdditionalSaveData(tag);
            }
            level.addFreshEntity(mob);
        }
    }

    private static int rollExponentialInt(RandomSource random, int max, double lambda) {
        // The random value is drawn before the max check, so every call uses up exactly one value.
        double unit = DrawMath.exponentialUnit(random.nextDouble(), lambda);
        if (max <= 1) {
            return 1;
        }
        // Maps the unit value onto 1..max. For example, unit 0.5 with max 5 gives 3.
        return Math.max(1, Math.min(max, 1 + (int) Math.floor(unit * (max - 1))));
    }
}
