// Stand-in for Minecraft's Level: clock, weather, moon phase, random and the entities in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final RandomSource random = RandomSource.create();
    protected final List<Entity> entities = new ArrayList<>();
    protected long dayTime;
    protected long gameTime;
    protected boolean raining;
    protected boolean thundering;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * This is always false here, so every level looks server-side, while Minecraft's Level answers
     * with the side it was created for.
     */
    public boolean isClientSide() {
        return false;
    }

    public long getDayTime() {
        return dayTime;
    }

    public long getGameTime() {
        return gameTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    // Eight phases, one a day, phase 0 (full moon) on day 0.
    public int getMoonPhase() {
        return (int) Math.floorMod(dayTime / 24_000L, 8L);
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            // Spectator players are not filtered out here, unlike Minecraft's two-argument
            // getEntitiesOfClass, which applies a no-spectators filter.
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }
}
