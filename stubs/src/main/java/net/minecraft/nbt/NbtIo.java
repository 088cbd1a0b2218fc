// Stand-in for Minecraft's NbtIo: binary NBT (type id, name, payload) to and from streams and files, plain or gzip.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        // Missing parent directories are created first, as in the uncompressed write below;
        // Minecraft's NbtIo does not create them.
        createParent(path);
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
            writeAnyTag(tag, out);
        }
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
            return read(in, accounter);
        }
    }

    /** Uncompressed write. */
    public static void write(CompoundTag tag, Path path) throws IOException {
        createParent(path);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(path)))) {
            writeAnyTag(tag, out);
        }
    }

    /** Uncompressed read; null when the file does not exist. */
    public static CompoundTag read(Path path) throws IOException {
        if (!Files.exists(path)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
            return read(in, NbtAccounter.unlimitedHeap());
        }
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        if (readAnyTag(in, accounter) instanceof CompoundTag compound) {
            return compound;
        }
        throw new IOException("Root tag must be a named compound tag");
    }

    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        if (tag.getId() != Tag.TAG_END) {
            // An empty name follows the id here; Minecraft's writeAnyTag writes no name (its
            // writeUnnamedTag does), so NBT sent through FriendlyByteBuf carries two extra bytes
            // in this stub.
            out.writeUTF("");
            tag.write(out);
        }
    }

    public static Tag readAnyTag(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        if (type == Tag.TAG_END) {
            return EndTag.INSTANCE;
        }
        in.readUTF();
        return readPayload(type, in, accounter, 0);
    }

    private static Tag readPayload(byte type, DataInput in, NbtAccounter accounter, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
        }
        // Charges a flat 8 bytes per tag, plus 2 per string character below, where Minecraft
        // charges a size set for each tag type.
        accounter.accountBytes(8);
        return switch (type) {
            case Tag.TAG_BYTE -> ByteTag.valueOf(in.readByte());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG -> LongTag.valueOf(in.readLong());
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING -> {
                String value = in.readUTF();
                accounter.accountBytes(2L * value.length());
                yield StringTag.valueOf(value);
            }
            case Tag.TAG_LIST -> {
                byte elementType = in.readByte();
                int size = in.readInt();
                if (size < 0 || (elementType == Tag.TAG_END && size > 0)) {
                    throw new IOException("Malformed list tag");
                }
                ListTag list = new ListTag();
                for (int index = 0; index < size; index++) {
                    list.add(readPayload(elementType, in, accounter, depth + 1));
                }
                yield list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                byte childType;
                while ((childType = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    compound.put(key, readPayload(childType, in, accounter, depth + 1));
                }
                yield compound;
            }
            // Short, float and the three array types end here with an IOException, though
            // Minecraft reads all of them.
            default -> throw new IOException("Unsupported NBT tag type " + type);
        };
    }

    private static void createParent(Path path) throws IOException {
        Path parent = path.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
    }
}
