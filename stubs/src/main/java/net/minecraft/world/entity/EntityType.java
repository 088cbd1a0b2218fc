// Stand-in for Minecraft's EntityType: id, size and factory of the few entity kinds the host spawns.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    /**
     * This stub gives ITEM no factory, so create returns null, while Minecraft's item type builds
     * an ItemEntity.
     */
    public static final EntityType<Entity> ITEM = new EntityType<>("item", null, 0.25, 0.25);
    public static final EntityType<Entity> PLAYER = new EntityType<>("player", null, 0.6, 1.8);
    /**
     * Zombie, skeleton and spider all create a plain Monster in this stub, while Minecraft gives
     * each its own class.
     */
    public static final EntityType<Monster> ZOMBIE = new EntityType<>("zombie", Monster::new, 0.6, 1.95);
    public static final EntityType<Monster> SKELETON = new EntityType<>("skeleton", Monster::new, 0.6, 1.99);
    public static final EntityType<Monster> SPIDER = new EntityType<>("spider", Monster::new, 1.4, 0.9);
    public static final EntityType<Creeper> CREEPER = new EntityType<>("creeper", Creeper::new, 0.6, 1.7);
    public static final EntityType<Slime> SLIME = new EntityType<>("slime", Slime::new, 0.52, 0.52);

    private final ResourceLocation id;
    private final EntityFactory<T> factory;
    private final double width;
    private final double height;

    private EntityType(String path, EntityFactory<T> factory, double width, double height) {
        this.id = ResourceLocation.withDefaultNamespace(path);
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return type.id;
    }

    // A new, not yet added entity, or null for kinds that are not made from a type alone.
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public double width() {
        return width;
    }

    public double height() {
        return height;
    }

    public String toShortString() {
        return id.getPath();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
