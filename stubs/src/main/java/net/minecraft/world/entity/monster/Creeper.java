// Stand-in for Minecraft's Creeper: its explosion radius lives in its save data ("ExplosionRadius").
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private int explosionRadius = 3;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only the radius is saved here; Minecraft also saves the fuse, powered and ignited state.
        tag.putByte("ExplosionRadius", (byte) explosionRadius);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("ExplosionRadius")) {
            explosionRadius = tag.getByte("ExplosionRadius");
        }
    }

    @Override
    public String toString() {
        return super.toString() + " radius " + explosionRadius;
    }
}
