/*
 * Tests the NeoForge payload codecs on a RegistryFriendlyByteBuf backed by an unpooled Netty
 * buffer and the built-in registry access. Round trips check that decoding gives an equal value
 * and consumes every byte. The limit tests expect IllegalArgumentException at construction, encode
 * or decode. Limits seen here: 7 history entries, 64 ids in a notice, 128-character draw ids,
 * 256-character item ids, lore of 1024 and color of 32 characters, 64 errors in a result, and 4096
 * list entries on decode.
 */
package org.calnolio.neoforge;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.function.Consumer;
import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.*;
import org.calnolio.common.admin.*;
import org.calnolio.common.config.*;
import org.calnolio.common.draw.DrawResult;
import org.calnolio.common.protocol.*;
import org.calnolio.neoforge.network.payload.*;
import org.junit.jupiter.api.Test;

class NeoForgePayloadCodecTest {
    static RegistryFriendlyByteBuf buffer() {
        // Each call gives a new empty buffer, so tests share no bytes.
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.builtin());
    }

    /**
     * Leftover bytes would mean the decoder read less than the encoder wrote.
     */
    static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buffer = buffer();
        codec.encode(buffer, value);
        T decoded = codec.decode(buffer);
        assertEquals(0, buffer.readableBytes(), "trailing bytes");
        return decoded;
    }

    /**
     * The bytes are written by hand, so a decode limit is tested even where the constructor or
     * encoder would refuse the value.
     */
    static void rejectsBytes(StreamCodec<RegistryFriendlyByteBuf, ?> codec, Consumer<RegistryFriendlyByteBuf> writer) {
        RegistryFriendlyByteBuf buffer = buffer();
        writer.accept(buffer);
        assertThrows(IllegalArgumentException.class, () -> codec.decode(buffer));
    }

    static <T> void rejectsEncode(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        assertThrows(IllegalArgumentException.class, () -> codec.encode(buffer(), value));
    }

    /**
     * The custom name checks that component data survives the stack codec, not just item and
     * count.
     */
    static ItemStack luckyDiamonds() {
        ItemStack stack = new ItemStack(Items.DIAMOND, 5);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Lucky"));
        return stack;
    }

    static void assertLuckyDiamonds(ItemStack actual) {
        assertTrue(ItemStack.isSameItemSameComponents(luckyDiamonds(), actual));
        assertEquals(5, actual.getCount());
        assertEquals("Lucky", actual.getHoverName().getString());
    }

    static HistorySummary summary(int i) {
        // Odd and even i give both flag values, and the timestamps are distinct.
        return new HistorySummary("draw-" + i, "minecraft:diamond", i + 1, i % 2 == 0, "reroll", 1_700_000_000_000L + i);
    }

    static String chars(int length) {
        return "x".repeat(length);
    }

    static AdminSettings settings(Set<String> ids, String lore, String color) {
        // The numbers sit at range edges, for example drawTime 23999 and potionChance 1, with a
        // whitelist, MINI policy and mobs off.
        return new AdminSettings(new DrawConfig(23999, 1.5, 0.25, 1, 0, 20, 0, 1, 0.1, 255, 1, ids,
                ItemListMode.WHITELIST, lore, color, PresentationPolicy.MINI), false);
    }

    static void writeDrawResult(RegistryFriendlyByteBuf buffer, String drawId) {
        // A max of 1000 keeps the writer from refusing long ids, so the decoder's own 128 limit is
        // what fails. The fields follow the read order, which lets the later case reach the
        // id-count check.
        buffer.writeUtf(drawId, 1000);
        buffer.writeUtf("minecraft:diamond");
        buffer.writeVarInt(1);
        buffer.writeBoolean(false);
        buffer.writeUtf("daily");
        buffer.writeLong(0);
    }

    @Test
    void stackCarryingPayloadsRoundTrip() {
        // Both sizes are at their maximum: a 128-character id and 64 item ids. The negative
        // timestamp also round-trips.
        DrawNotice notice = new DrawNotice(new DrawResult(chars(128), "minecraft:diamond", 5, true, "daily", -42L),
                PresentationPolicy.PROMPT, Collections.nCopies(64, "minecraft:dirt"));
        DrawNoticePayload decoded = roundTrip(DrawNoticePayload.STREAM_CODEC, new DrawNoticePayload(notice, luckyDiamonds()));
        assertEquals(notice, decoded.notice());
        assertLuckyDiamonds(decoded.stack());
        ReplayResultPayload replay = roundTrip(ReplayResultPayload.STREAM_CODEC, new ReplayResultPayload(summary(3), luckyDiamonds()));
        assertEquals(summary(3), replay.summary());
        assertLuckyDiamonds(replay.stack());
    }

    @Test
    void historyRequestAndAdminPayloadsRoundTrip() {
        // Seven entries is the largest accepted list.
        List<HistorySummary> seven = new ArrayList<>();
        for (int i = 0; i < 7; i++) seven.add(summary(i));
        assertEquals(seven, roundTrip(HistoryListPayload.STREAM_CODEC, new HistoryListPayload(seven)).entries());
        assertEquals(chars(128), roundTrip(ReplayRequestPayload.STREAM_CODEC, new ReplayRequestPayload(chars(128))).drawId());
        // "a:" plus 254 characters is a 256-character id, at the limit along with 1024-character
        // lore and 32-character color.
        AdminSettings settings = settings(Set.of("minecraft:dirt", "a:" + chars(254)), chars(1024), chars(32));
        // Long.MAX_VALUE as a base revision survives the round trip.
        AdminConfigUpdatePayload update = roundTrip(AdminConfigUpdatePayload.STREAM_CODEC, new AdminConfigUpdatePayload(Long.MAX_VALUE, settings));
        assertEquals(Long.MAX_VALUE, update.baseRevision());
        assertEquals(settings, update.settings());
        AdminSettingsSnapshot snapshot = new AdminSettingsSnapshot(77, new AdminSettings(DrawConfig.defaults(), true));
        assertEquals(snapshot, roundTrip(AdminConfigSnapshotPayload.STREAM_CODEC, new AdminConfigSnapshotPayload(snapshot)).snapshot());
        AdminUpdateResult result = new AdminUpdateResult(AdminUpdateStatus.PERSISTENCE_FAILED, 9,
                List.of(new ConfigError("drawTime", "m1"), new ConfigError("loreText", "m2")), "calnolio.admin.invalid");
        assertEquals(result, roundTrip(AdminConfigResultPayload.STREAM_CODEC, new AdminConfigResultPayload(result)).result());
    }

    @Test
    void limitsRejectedWhenBuildingOrEncoding() {
        List<HistorySummary> eight = new ArrayList<>();
        for (int i = 0; i < 8; i++) eight.add(summary(i));
        // Eight entries are refused by the constructor itself.
        assertThrows(IllegalArgumentException.class, () -> new HistoryListPayload(eight));
        DrawResult result = new DrawResult("d", "minecraft:diamond", 1, false, "daily", 0);
        assertThrows(IllegalArgumentException.class, () -> new DrawNoticePayload(
                new DrawNotice(result, PresentationPolicy.AUTO, Collections.nCopies(65, "minecraft:dirt")), luckyDiamonds()));
        // Null, empty, blank and 129-character ids are all refused by both constructors.
        for (String bad : new String[] {null, "", "  ", chars(129)}) {
            assertThrows(IllegalArgumentException.class, () -> new ReplayRequestPayload(bad));
            assertThrows(IllegalArgumentException.class, () -> new PresentationCompletePayload(bad));
        }
        // The notice with a 129-character id can be built, but encoding refuses it.
        rejectsEncode(DrawNoticePayload.STREAM_CODEC, new DrawNoticePayload(new DrawNotice(new DrawResult(chars(129),
                "minecraft:diamond", 1, false, "daily", 0), PresentationPolicy.AUTO, List.of()), luckyDiamonds()));
        // Each setting is one over its limit: a 257-character id, 1025-character lore or
        // 33-character color.
        for (AdminSettings bad : List.of(settings(Set.of("a:" + chars(255)), "l", "c"), settings(Set.of("a:b"), chars(1025), "c"),
                settings(Set.of("a:b"), "l", chars(33)))) {
            rejectsEncode(AdminConfigUpdatePayload.STREAM_CODEC, new AdminConfigUpdatePayload(0, bad));
        }
    }

    @Test
    void limitsRejectedOnDecode() {
        // A count of 8 and a negative count are both refused before any entry is read.
        rejectsBytes(HistoryListPayload.STREAM_CODEC, buffer -> buffer.writeVarInt(8));
        rejectsBytes(HistoryListPayload.STREAM_CODEC, buffer -> buffer.writeVarInt(-1));
        rejectsBytes(DrawNoticePayload.STREAM_CODEC, buffer -> writeDrawResult(buffer, chars(129)));
        rejectsBytes(DrawNoticePayload.STREAM_CODEC, buffer -> {
            writeDrawResult(buffer, "d");
            buffer.writeEnum(PresentationPolicy.AUTO);
            buffer.writeVarInt(65);
        });
        for (String bad : new String[] {"", " ", chars(129)}) {
            // Null cannot be written to a buffer, so only the three other bad ids are tested on
            // decode.
            rejectsBytes(ReplayRequestPayload.STREAM_CODEC, buffer -> buffer.writeUtf(bad, 1000));
            rejectsBytes(PresentationCompletePayload.STREAM_CODEC, buffer -> buffer.writeUtf(bad, 1000));
        }
        // A result declaring 65 errors is refused at the count.
        rejectsBytes(AdminConfigResultPayload.STREAM_CODEC, buffer -> {
            buffer.writeEnum(AdminUpdateStatus.INVALID);
            buffer.writeVarLong(0);
            buffer.writeVarInt(65);
        });
        // A blacklist over 4096 entries still encodes, but decoding refuses the count.
        Set<String> ids = new HashSet<>();
        // Looping 0..4096 inclusive adds 4097 ids, one over the decode limit.
        for (int i = 0; i <= 4096; i++) ids.add("minecraft:item_" + i);
        RegistryFriendlyByteBuf big = buffer();
        AdminConfigSnapshotPayload.STREAM_CODEC.encode(big, new AdminConfigSnapshotPayload(new AdminSettingsSnapshot(0, settings(ids, "l", "c"))));
        assertThrows(IllegalArgumentException.class, () -> AdminConfigSnapshotPayload.STREAM_CODEC.decode(big));
    }
}
