// Stand-in for Minecraft's EndTag: the end marker, read back for an empty root (e.g. an absent tag in a buffer).
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return "END";
    }

    @Override
    public void write(DataOutput out) {
    }
}
