// Stand-in for Minecraft's FriendlyByteBuf: typed reads and writes (varints, length-checked UTF-8, enums, NBT, ids)
// over a netty ByteBuf. Unlike the real one it wraps the ByteBuf instead of being one.
package net.minecraft.network;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;
    private static final long MAX_NBT_BYTES = 2_097_152L;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    // ---- varints: 7 bits a byte, high bit set while more bytes follow

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte part = source.readByte();
            value |= (part & 0x7F) << shift;
            if ((part & 0x80) == 0) {
                return value;
            }
        }
        // Too many bytes give IllegalArgumentException here; Minecraft throws a plain
        // RuntimeException.
        throw new IllegalArgumentException("VarInt too big");
    }

    public FriendlyByteBuf writeVarLong(long value) {
        while ((value & ~0x7FL) != 0L) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    public long readVarLong() {
        long value = 0L;
        for (int shift = 0; shift < 70; shift += 7) {
            byte part = source.readByte();
            value |= (long) (part & 0x7F) << shift;
            if ((part & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarLong too big");
    }

    // ---- strings: varint byte length, then UTF-8; maxLength counts characters

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            // Oversized strings throw IllegalArgumentException here and in readUtf; Minecraft
            // throws netty's EncoderException on write and DecoderException on read.
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int byteLength = readVarInt();
        if (byteLength > maxLength * 3) {
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + byteLength + " > " + maxLength * 3 + ")");
        }
        if (byteLength < 0) {
            throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (byteLength > source.readableBytes()) {
            throw new IllegalArgumentException("Not enough bytes in buffer, expected " + byteLength + ", but got " + source.readableBytes());
        }
        String text = source.readCharSequence(byteLength, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    // ---- enums by ordinal

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        int ordinal = readVarInt();
        T[] values = type.getEnumConstants();
        // The range check is the stub's own: Minecraft indexes the constants directly, so a bad
        // ordinal gives ArrayIndexOutOfBoundsException there.
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IllegalArgumentException("Invalid " + type.getSimpleName() + " ordinal " + ordinal);
        }
        return values[ordinal];
    }

    // ---- fixed-size values

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        String text = readUtf(MAX_STRING_LENGTH);
        ResourceLocation id = ResourceLocation.tryParse(text);
        // A malformed id gives IllegalArgumentException here, where Minecraft throws its
        // ResourceLocationException.
        if (id == null) {
            throw new IllegalArgumentException("Invalid resource location: " + text);
        }
        return id;
    }

    // ---- NBT: a root tag in NbtIo's binary form; null travels as an end tag

    public FriendlyByteBuf writeNbt(Tag tag) {
        try (ByteBufOutputStream out = new ByteBufOutputStream(source)) {
            NbtIo.writeAnyTag(tag == null ? net.minecraft.nbt.EndTag.INSTANCE : tag, out);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        return this;
    }

    public CompoundTag readNbt() {
        try {
            Tag tag = NbtIo.readAnyTag(new ByteBufInputStream(source), NbtAccounter.create(MAX_NBT_BYTES));
            if (tag instanceof CompoundTag compound) {
                return compound;
            }
            if (tag.getId() == Tag.TAG_END) {
                return null;
            }
            // A root that is neither a compound nor an end tag gives IllegalArgumentException
            // here; Minecraft throws netty's DecoderException.
            throw new IllegalArgumentException("Not a compound tag: " + tag);
        } catch (IOException failure) {
            throw new IllegalArgumentException(failure);
        }
    }
}
