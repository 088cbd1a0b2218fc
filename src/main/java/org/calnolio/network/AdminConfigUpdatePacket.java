/*
 * Client-to-server request to replace the admin settings, tagged with the revision the client last
 * saw. The compact constructor rejects negative revisions and settings outside protocol limits, so
 * packets built locally and packets decoded from the wire obey the same rules.
 */
package org.calnolio.network;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;

import org.calnolio.common.admin.AdminSettings;
import org.calnolio.common.config.DrawConfig;

public record AdminConfigUpdatePacket(long baseRevision, AdminSettings settings) {
    public AdminConfigUpdatePacket {
        if (baseRevision < 0L) {
            throw new IllegalArgumentException("baseRevision must not be negative");
        }
        validateSettings(settings);
    }

    static void encode(AdminConfigUpdatePacket packet, FriendlyByteBuf buffer) {
        buffer.writeLong(packet.baseRevision);
        AdminPacketCodecs.writeSettings(buffer, packet.settings);
    }

    static AdminConfigUpdatePacket decode(FriendlyByteBuf buffer) {
        return new AdminConfigUpdatePacket(buffer.readLong(), AdminPacketCodecs.readSettings(buffer));
    }

    /**
     * Shared limit check, also called by AdminPacketCodecs on both write and read. It throws on
     * null settings, on more than 4096 blacklist entries, and on any item id, lore text or lore
     * color longer than 256, 1024 or 32 characters.
     */
    static void validateSettings(AdminSettings settings) {
        Objects.requireNonNull(settings, "settings");
        DrawConfig config = settings.config();
        if (config.drawItemBlacklist().size() > AdminPacketCodecs.MAX_BLACKLIST_ENTRIES) {
            throw new IllegalArgumentException("drawItemBlacklist exceeds protocol limit");
        }
        for (String itemId : config.drawItemBlacklist()) {
            requireLength(itemId, AdminPacketCodecs.MAX_ITEM_ID_LENGTH, "item id");
        }
        requireLength(config.loreText(), AdminPacketCodecs.MAX_LORE_LENGTH, "lore text");
        requireLength(config.loreColor(), AdminPacketCodecs.MAX_COLOR_LENGTH, "lore color");
    }

    /**
     * Throws NullPointerException naming the field for null; a string whose length equals the
     * maximum is accepted.
     */
    private static void requireLength(String value, int maximum, String field) {
        Objects.requireNonNull(value, field);
        if (value.length() > maximum) {
            throw new IllegalArgumentException(field + " exceeds protocol limit");
        }
    }
}
