/*
 * Converts admin draw settings to and from a network buffer for the admin payloads in this
 * package. The buffer carries no field tags, so writeSettings and readSettings must visit the same
 * fields in the same order with the same encodings. writeSnapshot and readSnapshot put a var-long
 * revision in front of that settings block. The string limits used when writing and reading are
 * the same, and the reader caps the blacklist at 4096 entries.
 */
package org.calnolio.neoforge.network.payload;

import java.util.HashSet;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.calnolio.common.admin.AdminSettings;
import org.calnolio.common.admin.AdminSettingsSnapshot;
import org.calnolio.common.config.DrawConfig;
import org.calnolio.common.config.ItemListMode;
import org.calnolio.common.config.PresentationPolicy;

final class AdminConfigPayloadCodec {

  private AdminConfigPayloadCodec() {}

  static void writeSnapshot(RegistryFriendlyByteBuf buffer, AdminSettingsSnapshot snapshot) {
    buffer.writeVarLong(snapshot.revision());
    writeSettings(buffer, snapshot.settings());
  }

  static AdminSettingsSnapshot readSnapshot(RegistryFriendlyByteBuf buffer) {
    // Java evaluates constructor arguments left to right, so the revision is read before the
    // settings block, which matches the order writeSnapshot uses.
    return new AdminSettingsSnapshot(buffer.readVarLong(), readSettings(buffer));
  }

  static void writeSettings(RegistryFriendlyByteBuf buffer, AdminSettings settings) {
    var config = settings.config();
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
    // The count goes before the ids so the reader knows how many strings follow. The reader
    // gathers them into a HashSet, so the order in which this collection is iterated does not
    // matter.
    buffer.writeVarInt(config.drawItemBlacklist().size());
    for (String itemId : config.drawItemBlacklist()) buffer.writeUtf(itemId, 256);
    buffer.writeEnum(config.itemListMode());
    buffer.writeUtf(config.loreText(), 1024);
    buffer.writeUtf(config.loreColor(), 32);
    buffer.writeEnum(config.presentationPolicy());
    buffer.writeBoolean(settings.mobSpawnEnabled());
  }

  static AdminSettings readSettings(RegistryFriendlyByteBuf buffer) {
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
    // A negative count or one above 4096 throws IllegalArgumentException before any blacklist
    // string is read.
    int size = PayloadCodecs.checkedSize(buffer.readVarInt(), 4096, "blacklist");
    var blacklist = new HashSet<String>();
    for (int index = 0; index < size; index++) blacklist.add(buffer.readUtf(256));
    var itemListMode = buffer.readEnum(ItemListMode.class);
    // The last three arguments are read inside the constructor call. Left-to-right evaluation
    // reads lore text, then lore colour, then presentation policy, after itemListMode, which
    // mirrors writeSettings.
    var config =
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
            buffer.readUtf(1024),
            buffer.readUtf(32),
            buffer.readEnum(PresentationPolicy.class));
    // The mobSpawnEnabled flag is read last, after the whole config block, matching its final
    // place in writeSettings.
    return new AdminSettings(config, buffer.readBoolean());
  }
}
