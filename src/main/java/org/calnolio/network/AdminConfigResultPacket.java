/*
 * Carries an admin update outcome to the client as status, revision, a bounded list of field
 * errors and a message key, written and read in exactly the same order.
 */
package org.calnolio.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

import org.calnolio.common.admin.AdminUpdateResult;
import org.calnolio.common.admin.AdminUpdateStatus;
import org.calnolio.common.config.ConfigError;

public record AdminConfigResultPacket(AdminUpdateResult result) {
    /**
     * Both sides cap the error list at 64, so a decoded count cannot force a large allocation.
     */
    private static final int MAX_ERRORS = 64;

    static void encode(AdminConfigResultPacket packet, FriendlyByteBuf buffer) {
        buffer.writeEnum(packet.result.status());
        buffer.writeLong(packet.result.currentRevision());
        // Checked before the count is written, so an oversize list throws rather than emitting a
        // count the decoder would reject.
        if (packet.result.errors().size() > MAX_ERRORS) {
            throw new IllegalArgumentException("too many config errors");
        }
        buffer.writeVarInt(packet.result.errors().size());
        for (ConfigError error : packet.result.errors()) {
            buffer.writeUtf(error.field(), 64);
            buffer.writeUtf(error.message(), 1024);
        }
        buffer.writeUtf(packet.result.messageKey(), 128);
    }

    static AdminConfigResultPacket decode(FriendlyByteBuf buffer) {
        AdminUpdateStatus status = buffer.readEnum(AdminUpdateStatus.class);
        long revision = buffer.readLong();
        int size = buffer.readVarInt();
        if (size < 0 || size > MAX_ERRORS) {
            throw new IllegalArgumentException("too many config errors");
        }
        List<ConfigError> errors = new ArrayList<>(size);
        for (int index = 0; index < size; index++) {
            errors.add(new ConfigError(buffer.readUtf(64), buffer.readUtf(1024)));
        }
        // The key is read after the loop, just as it is written after the errors; two errors
        // decode as varint 2, two field/message string pairs, then the key.
        return new AdminConfigResultPacket(new AdminUpdateResult(status, revision, errors, buffer.readUtf(128)));
    }
}
