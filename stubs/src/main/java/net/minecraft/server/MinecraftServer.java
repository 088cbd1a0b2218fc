// Stand-in for Minecraft's MinecraftServer: the integrated server with one overworld, its players and commands.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Path serverDirectory;
    private final RegistryAccess registryAccess = RegistryAccess.builtin();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private int tickCount;

    // The world lives in <serverDirectory>/world: level.dat (clock and weather) and data/ (saved data).
    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD, worldDirectory().resolve("data"), false);
        levels.put(Level.OVERWORLD, overworld);
        loadLevelData(overworld);
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public Path worldDirectory() {
        return serverDirectory.resolve("world");
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    // The console's source, with the highest permission.
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4);
    }

    public int getTickCount() {
        return tickCount;
    }

    /**
     * The game bumps the tick count in tickServer and then calls tickChildren with a time budget;
     * this stub does both here and ticks only the levels.
     */
    public void tickChildren() {
        tickCount++;
        levels.values().forEach(ServerLevel::tick);
    }

    /**
     * Writes only the clock and weather keys under Data, while the game's level.dat holds many
     * more fields; the game's saveAll also takes flags for logging, flushing and forcing.
     */
    public void saveAll() {
        levels.values().forEach(ServerLevel::save);
        ServerLevel overworld = overworld();
        CompoundTag data = new CompoundTag();
        data.putLong("DayTime", overworld.getDayTime());
        data.putLong("Time", overworld.getGameTime());
        data.putBoolean("raining", overworld.isRaining());
        data.putBoolean("thundering", overworld.isThundering());
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            Files.createDirectories(worldDirectory());
            NbtIo.writeCompressed(root, worldDirectory().resolve("level.dat"));
        } catch (IOException e) {
            System.out.println("[save] failed to write level.dat: " + e);
        }
    }

    private void loadLevelData(ServerLevel overworld) {
        Path file = worldDirectory().resolve("level.dat");
        if (!Files.exists(file)) {
            return;
        }
        try {
            CompoundTag data = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("Data");
            overworld.setDayTime(data.getLong("DayTime"));
            overworld.setGameTime(data.getLong("Time"));
            overworld.setWeatherParameters(0, 0, data.getBoolean("raining"), data.getBoolean("thundering"));
        } catch (IOException e) {
            System.out.println("[load] cannot read " + file + ": " + e);
        }
    }
}
