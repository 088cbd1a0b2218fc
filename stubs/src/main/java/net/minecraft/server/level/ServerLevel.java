// Stand-in for Minecraft's ServerLevel: a level of the integrated server with its saved data; spawns are printed unless quiet.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final boolean quiet;

    // dataFolder null keeps saved data in memory (game test levels); quiet levels print nothing.
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder, boolean quiet) {
        super(dimension, server.registryAccess());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
        this.quiet = quiet;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers().stream().filter(player -> player.level() == this).toList();
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /**
     * clearTime and weatherTime are ignored here; in the game they set how long clear weather, or
     * rain and thunder, last.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!quiet) {
            System.out.println("[spawn] " + entity);
        }
        return super.addFreshEntity(entity);
    }

    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : List.copyOf(entities)) {
            entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    public void save() {
        dataStorage.save();
    }
}
