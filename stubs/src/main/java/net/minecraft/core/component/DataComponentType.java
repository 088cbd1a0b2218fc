// Stand-in for Minecraft's DataComponentType: a component kind that knows how to save and load its value as NBT.
package net.minecraft.core.component;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private final Writer<T> writer;
    private final Reader<T> reader;

    public DataComponentType(Writer<T> writer, Reader<T> reader) {
        this.writer = writer;
        this.reader = reader;
    }

    @SuppressWarnings("unchecked")
    public Tag save(Object value, HolderLookup.Provider registries) {
        return writer.write((T) value, registries);
    }

    /** Null when the tag does not hold a valid value. */
    public T load(Tag tag, HolderLookup.Provider registries) {
        // Decoding errors give null here; Minecraft's codecs return an error result.
        try {
            return reader.read(tag, registries);
        } catch (RuntimeException invalid) {
            return null;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
    }

    public interface Writer<T> {
        Tag write(T value, HolderLookup.Provider registries);
    }

    public interface Reader<T> {
        T read(Tag tag, HolderLookup.Provider registries);
    }
}
