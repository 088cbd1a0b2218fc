// Stand-in for Minecraft's Slime: a hostile mob with a size.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Slime extends Mob {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    public void setSize(int size, boolean resetHealth) {
        // Unlike Minecraft, this ignores resetHealth and rescales no health, speed or damage.
        this.size = Math.max(1, Math.min(127, size));
    }

    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        return super.toString() + " size " + size;
    }
}
