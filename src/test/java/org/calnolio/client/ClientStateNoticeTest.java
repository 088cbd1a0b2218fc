/*
 * Checks that on both loaders a draw notice arriving without an item stack is still presented,
 * using the item and count from its draw result, and does not hold back the next notice of the
 * same presentation mode.
 */
package org.calnolio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.calnolio.common.client.PresentationMode;
import org.calnolio.common.config.PresentationPolicy;
import org.calnolio.common.draw.DrawResult;
import org.calnolio.common.protocol.DrawNotice;
import org.calnolio.network.DrawNoticePacket;
import org.calnolio.neoforge.client.NeoForgeClientState;
import org.junit.jupiter.api.Test;

/** A notice that comes without a stack must not block the later notices of its mode, on either loader. */
class ClientStateNoticeTest {
    /**
     * Each notice draws two apples and lists apple as its only candidate, so a fallback stack has
     * a known id and count.
     */
    private static DrawNotice notice(String drawId) {
        return new DrawNotice(new DrawResult(drawId, "minecraft:apple", 2, false, "draw", 0L),
                PresentationPolicy.AUTO, List.of("minecraft:apple"));
    }

    @Test
    void noticeWithoutStackPresentsItsItemAndLetsLaterNoticesThrough() {
        ForgeClientState forge = new ForgeClientState();
        // The Forge state takes the bare notice first, then a packet that carries a diamond stack
        // for the second notice.
        forge.acceptNotice(notice("a"), 0L, false);
        forge.acceptNotice(new DrawNoticePacket(notice("b"), new ItemStack(Items.DIAMOND)), 0L, false);
        // The first poll yields a stack rebuilt from the result, apple x2, rather than nothing.
        assertEquals("minecraft:apple x2", describe(forge.pollPresentation(PresentationMode.FULL).stack()));
        // The second poll still delivers notice "b", so the stackless notice did not block the
        // queue.
        assertEquals("b", forge.pollPresentation(PresentationMode.FULL).notice().result().drawId());

        NeoForgeClientState neoForge = new NeoForgeClientState();
        neoForge.accept(notice("a"), 0L, false);
        neoForge.accept(notice("b"), new ItemStack(Items.DIAMOND), 0L, false);
        assertEquals("minecraft:apple x2", describe(neoForge.pollPresentation(PresentationMode.FULL).stack()));
        // On NeoForge the second notice's explicit diamond stack is used as given.
        assertEquals("minecraft:diamond x1", describe(neoForge.pollPresentation(PresentationMode.FULL).stack()));
    }

    /**
     * Formats a stack as its registry id and count, for example "minecraft:apple x2".
     */
    private static String describe(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount();
    }
}
