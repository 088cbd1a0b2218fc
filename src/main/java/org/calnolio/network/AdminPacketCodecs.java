/*
 * Defines the wire layout for admin settings that the snapshot and update packets share: eleven
 * numeric draw fields, then the item blacklist, list mode, lore text and color, presentation
 * policy, and finally the mob-spawn flag. writeSettings and readSettings must keep the same field
 * order. Both apply AdminConfigUpdatePacket's limit check.
 */
package org.calnolio.network;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;

import org.calnolio.common.admin.AdminSettings;
import org.calnolio.common.config.DrawConfig;
import org.calnolio.common.config.ItemListMode;
import org.calnolio.common.config.PresentationPolicy;

final class AdminPacketCodecs {
    /**
     * Protocol limits, also used by the packet validation and by DrawNoticePacket for item ids;
     * changing them changes what peers accept.
     */
    static final int MAX_BLACKLIST_ENTRIES = 4096;
    static final int MAX_ITEM_ID_LENGTH = 256;
    static final int MAX_LORE_LENGTH = 1024;
    static final int MAX_COLOR_LENGTH = 32;

    private AdminPacketCodecs() {
    }

    static void writeSettings(FriendlyByteBuf buffer, AdminSettings settings) {
        // Validating first means oversize settings throw before any field reaches the buffer.
        AdminConfigUpdatePacket.validateSettings(settings);
        DrawConfig config = settings.config();
        buffer.writeVarInt(config.drawTime());
        buffer.writeDouble(config.drawMean());
        buffer.writeDouble(config.drawStdDev());
        buffer.writeDouble(config.potionChance());
        buffer.writeDouble(config.mobSpawnChance());
        buffer.writeVarInt(config.mobSpawnMax());
        buffer.writeVarInt(config.mobSizeBonusMax());
        buffer.writeVarInt(config.creeperRadiusMax());
        buffer.writeDouble(config.expLambda());
        buffer.writeVarInt(config.enchantLevelMax());
        buffer.writeVarInt(config.potionLevelMax());
        buffer.writeVarInt(config.drawItemBlacklist().size());
        // Ids are written in sorted order, so the same set yields the same bytes whatever the
        // set's iteration order.
        config.drawItemBlacklist().stream().sorted().forEach(value -> buffer.writeUtf(value, MAX_ITEM_ID_LENGTH));
        buffer.writeEnum(config.itemListMode());
        buffer.writeUtf(config.loreText(), MAX_LORE_LENGTH);
        buffer.writeUtf(config.loreColor(), MAX_COLOR_LENGTH);
        buffer.writeEnum(config.presentationPolicy());
        buffer.writeBoolean(settings.mobSpawnEnabled());
    }

    static AdminSettings readSettings(FriendlyByteBuf buffer) {
        int drawTime = buffer.readVarInt();
        double drawMean = buffer.readDouble();
        double drawStdDev = buffer.readDouble();
        double potionChance = buffer.readDouble();
        double mobSpawnChance = buffer.readDouble();
        int mobSpawnMax = buffer.readVarInt();
        int mobSizeBonusMax = buffer.readVarInt();
        int creeperRadiusMax = buffer.readVarInt();
        double expLambda = buffer.readDouble();
        int enchantLevelMax = buffer.readVarInt();
        int potionLevelMax = buffer.readVarInt();
        int blacklistSize = buffer.readVarInt();
        // The count is checked before any reading; for example, a count of 5000 throws without
        // reading a single string.
        if (blacklistSize < 0 || blacklistSize > MAX_BLACKLIST_ENTRIES) {
            throw new IllegalArgumentException("drawItemBlacklist exceeds protocol limit");
        }
        // LinkedHashSet keeps the sorted wire order and drops repeats: a count of 3 carrying a, a,
        // b yields a two-entry set.
        Set<String> blacklist = new LinkedHashSet<>();
        for (int index = 0; index < blacklistSize; index++) {
            blacklist.add(buffer.readUtf(MAX_ITEM_ID_LENGTH));
        }
        ItemListMode itemListMode = buffer.readEnum(ItemListMode.class);
        String loreText = buffer.readUtf(MAX_LORE_LENGTH);
        String loreColor = buffer.readUtf(MAX_COLOR_LENGTH);
        PresentationPolicy policy = buffer.readEnum(PresentationPolicy.class);
        // The mob-spawn boolean is the last constructor argument, so it is read after the whole
        // DrawConfig is built, which matches it being written last.
        AdminSettings settings = new AdminSettings(
                new DrawConfig(
                        drawTime,
                        drawMean,
                        drawStdDev,
                        potionChance,
                        mobSpawnChance,
                        mobSpawnMax,
                        mobSizeBonusMax,
                        creeperRadiusMax,
                        expLambda,
                        enchantLevelMax,
                        potionLevelMax,
                        blacklist,
                        itemListMode,
                        loreText,
                        loreColor,
                        policy),
                buffer.readBoolean());
        // Rechecks the decoded strings and list against the same limits as encode before the
        // settings are returned.
        AdminConfigUpdatePacket.validateSettings(settings);
        return settings;
    }
}
