/*
 * Checks the codecs of the admin, draw notice, history and request packets. One test shows that an
 * admin settings update survives encode and decode, and that two blacklists differing only in
 * insertion order give the same bytes. The other two show each size limit rejected when a packet
 * is built or encoded, and again when it is decoded. Decode cases hand-write raw fields with the
 * helpers below and stop just past the bad value, so the decoder has to throw
 * IllegalArgumentException on that value instead of running out of bytes.
 */
package org.calnolio.network;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.function.*;
import io.netty.buffer.*;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.*;
import org.calnolio.common.admin.*;
import org.calnolio.common.config.*;
import org.calnolio.common.draw.DrawResult;
import org.calnolio.common.protocol.*;
import org.junit.jupiter.api.Test;

class ForgePacketCodecTest {
    /**
     * Reads and writes pass through to raw, so a packet written through one wrapper can be decoded
     * through a fresh wrapper over the same bytes.
     */
    static RegistryFriendlyByteBuf buffer(ByteBuf raw) {
        return new RegistryFriendlyByteBuf(raw, RegistryAccess.builtin());
    }

    /**
     * Fills a fresh buffer with writer, then requires decoder to throw IllegalArgumentException; a
     * clean decode or any other exception fails the test.
     */
    static void rejects(Function<RegistryFriendlyByteBuf, ?> decoder, Consumer<RegistryFriendlyByteBuf> writer) {
        RegistryFriendlyByteBuf buffer = buffer(Unpooled.buffer());
        writer.accept(buffer);
        assertThrows(IllegalArgumentException.class, () -> decoder.apply(buffer));
    }

    /**
     * Used to sit on or one past a limit: chars(1024) lore passes the round trip, while
     * chars(1025) is rejected.
     */
    static String chars(int length) {
        return "x".repeat(length);
    }

    /**
     * Only the item ids, lore and color vary; every other DrawConfig argument, the WHITELIST mode,
     * the MINI policy and the trailing false stay fixed.
     */
    static AdminSettings settings(Set<String> ids, String lore, String color) {
        return new AdminSettings(new DrawConfig(23999, 1.5, 0.25, 1, 0, 20, 0, 1, 0.1, 255, 1, ids,
                ItemListMode.WHITELIST, lore, color, PresentationPolicy.MINI), false);
    }

    /** The numeric fields of AdminPacketCodecs.writeSettings, then a raw blacklist count. */
    static void writeNumericsAndCount(RegistryFriendlyByteBuf buffer, int count) {
        buffer.writeVarInt(1000);
        for (int i = 0; i < 4; i++) buffer.writeDouble(0.5);
        for (int i = 0; i < 3; i++) buffer.writeVarInt(5);
        buffer.writeDouble(1);
        buffer.writeVarInt(5);
        buffer.writeVarInt(5);
        // A bare VarInt, so counts such as -1 or 4097 reach the decoder unchecked.
        buffer.writeVarInt(count);
    }

    /**
     * Writes DrawResult's fields in its constructor's order, unchecked; the 1000 cap on the id
     * lets a 129-char id through to the decoder.
     */
    static void writeDrawResult(RegistryFriendlyByteBuf buffer, String drawId) {
        buffer.writeUtf(drawId, 1000);
        buffer.writeUtf("minecraft:diamond");
        buffer.writeVarInt(1);
        buffer.writeBoolean(false);
        buffer.writeUtf("daily");
        buffer.writeLong(0);
    }

    @Test
    void adminSettingsRoundTripWithCanonicalBlacklistBytes() {
        // Lore of 1024 and color of 32 chars sit at the bound; 1025 and 33 fail in the limits
        // test.
        AdminSettings settings = settings(new LinkedHashSet<>(List.of("a:b", "a:a")), chars(1024), chars(32));
        ByteBuf first = Unpooled.buffer();
        ByteBuf second = Unpooled.buffer();
        AdminConfigUpdatePacket.encode(new AdminConfigUpdatePacket(Long.MAX_VALUE, settings), buffer(first));
        AdminConfigUpdatePacket.encode(new AdminConfigUpdatePacket(Long.MAX_VALUE,
                settings(new LinkedHashSet<>(List.of("a:a", "a:b")), chars(1024), chars(32))), buffer(second));
        // Equal bytes for a:b,a:a and a:a,a:b mean the encoder fixes the blacklist order itself
        // instead of following set iteration.
        assertEquals(ByteBufUtil.hexDump(first), ByteBufUtil.hexDump(second));
        RegistryFriendlyByteBuf in = buffer(first);
        assertEquals(new AdminConfigUpdatePacket(Long.MAX_VALUE, settings), AdminConfigUpdatePacket.decode(in));
        // Nothing left over, so decode read exactly the bytes encode wrote.
        assertEquals(0, in.readableBytes());
    }

    @Test
    void adminLimitsRejectedOnBuildEncodeAndDecode() {
        Set<String> tooMany = new HashSet<>();
        for (int i = 0; i <= 4096; i++) tooMany.add("minecraft:item_" + i);
        // Each is bad in one field: 4097 ids (i runs 0 to 4096), a 257-char id, 1025-char lore,
        // 33-char color.
        for (AdminSettings bad : List.of(settings(tooMany, "l", "c"), settings(Set.of("a:" + chars(255)), "l", "c"),
                settings(Set.of("a:b"), chars(1025), "c"), settings(Set.of("a:b"), "l", chars(33)))) {
            assertThrows(IllegalArgumentException.class, () -> new AdminConfigUpdatePacket(0, bad));
            // The snapshot packet is built inside the lambda, so the throw may come from building
            // or from encoding.
            assertThrows(IllegalArgumentException.class, () -> AdminConfigSnapshotPacket.encode(
                    new AdminConfigSnapshotPacket(new AdminSettingsSnapshot(0, bad)), buffer(Unpooled.buffer())));
        }
        assertThrows(IllegalArgumentException.class, () -> new AdminConfigUpdatePacket(-1, settings(Set.of(), "l", "c")));
        // Counts are checked before any id is read: 4097 and -1 fail with no ids following.
        rejects(AdminPacketCodecs::readSettings, buffer -> writeNumericsAndCount(buffer, 4097));
        rejects(AdminPacketCodecs::readSettings, buffer -> writeNumericsAndCount(buffer, -1));
        rejects(AdminPacketCodecs::readSettings, buffer -> {
            writeNumericsAndCount(buffer, 1);
            buffer.writeUtf("a:" + chars(255), 1000);
        });
        // Empty list, then the mode, then a 1025-char string; its 2000 cap lets the writer accept
        // it.
        rejects(AdminPacketCodecs::readSettings, buffer -> {
            writeNumericsAndCount(buffer, 0);
            buffer.writeEnum(ItemListMode.BLACKLIST);
            buffer.writeUtf(chars(1025), 2000);
        });
        List<ConfigError> errors = Collections.nCopies(65, new ConfigError("f", "m"));
        assertThrows(IllegalArgumentException.class, () -> AdminConfigResultPacket.encode(new AdminConfigResultPacket(
                new AdminUpdateResult(AdminUpdateStatus.INVALID, 0, errors, "k")), buffer(Unpooled.buffer())));
        // Only the header and a count of 65 are written, so the count alone must fail.
        rejects(AdminConfigResultPacket::decode, buffer -> {
            buffer.writeEnum(AdminUpdateStatus.INVALID);
            buffer.writeLong(0);
            buffer.writeVarInt(65);
        });
    }

    @Test
    void drawHistoryAndIdLimitsRejectedOnBuildEncodeAndDecode() {
        // Eight summaries fail at construction, and counts 8 and -1 fail at decode before any
        // summary is read.
        List<HistorySummary> eight = Collections.nCopies(8, new HistorySummary("d", "minecraft:dirt", 1, false, "daily", 0));
        assertThrows(IllegalArgumentException.class, () -> new HistoryListPacket(eight));
        rejects(HistoryListPacket::decode, buffer -> buffer.writeVarInt(8));
        rejects(HistoryListPacket::decode, buffer -> buffer.writeVarInt(-1));

        DrawResult result = new DrawResult("d", "minecraft:diamond", 1, false, "daily", 0);
        ItemStack stack = new ItemStack(Items.DIAMOND, 3);
        assertThrows(IllegalArgumentException.class, () -> new DrawNoticePacket(
                new DrawNotice(result, PresentationPolicy.AUTO, Collections.nCopies(65, "minecraft:dirt")), stack));
        // A 129-char draw id must fail by the time encode returns, whether construction or encode
        // throws.
        assertThrows(IllegalArgumentException.class, () -> DrawNoticePacket.encode(new DrawNoticePacket(new DrawNotice(
                new DrawResult(chars(129), "minecraft:diamond", 1, false, "daily", 0), PresentationPolicy.AUTO, List.of()),
                stack), buffer(Unpooled.buffer())));
        rejects(DrawNoticePacket::decode, buffer -> writeDrawResult(buffer, chars(129)));
        // A valid result and policy, then a count of 65 with no ids after it.
        rejects(DrawNoticePacket::decode, buffer -> {
            writeDrawResult(buffer, "d");
            buffer.writeEnum(PresentationPolicy.AUTO);
            buffer.writeVarInt(65);
        });

        // Null, empty, blank and 129-char ids fail both constructors; null is left out of decode
        // because it cannot be written.
        for (String bad : new String[] {null, "", " ", chars(129)}) {
            assertThrows(IllegalArgumentException.class, () -> new ReplayRequestPacket(bad));
            assertThrows(IllegalArgumentException.class, () -> new PresentationCompletePacket(bad));
            if (bad != null) {
                rejects(ReplayRequestPacket::decode, buffer -> buffer.writeUtf(bad, 1000));
                rejects(PresentationCompletePacket::decode, buffer -> buffer.writeUtf(bad, 1000));
            }
        }
    }
}
