// Stand-in for Minecraft's DimensionDataStorage: saved data by name, in <dir>/<name>.dat (compressed NBT); no dir = memory only.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            CompoundTag stored = read(name);
            data = stored == null ? factory.constructor().get() : factory.deserializer().apply(stored.getCompound("data"), registries);
            cache.put(name, data);
        }
        return data;
    }

    private CompoundTag read(String name) {
        if (dataFolder == null || !Files.exists(file(name))) {
            return null;
        }
        try {
            return NbtIo.readCompressed(file(name), NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            // A read failure throws here, while Minecraft's storage logs the error and starts from
            // fresh data instead.
            throw new UncheckedIOException("cannot read saved data " + file(name), e);
        }
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty() || dataFolder == null) {
                return;
            }
            CompoundTag root = new CompoundTag();
            // Only the data compound is written, with no data version beside it as Minecraft
            // writes.
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(dataFolder);
                NbtIo.writeCompressed(root, file(name));
                data.setDirty(false);
                System.out.println("[save] " + file(name));
            } catch (IOException e) {
                System.out.println("[save] failed to write " + file(name) + ": " + e);
            }
        });
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }
}
