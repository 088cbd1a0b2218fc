/*
 * Forge mod entry point: its constructor registers the network channel, client-only event hooks,
 * the server tick and command listeners, and the common config. When a player logs in on the
 * server side, it sends them the current presentation policy.
 */
package org.calnolio;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.calnolio.client.ForgeClientEvents;
import org.calnolio.network.ForgeNetwork;

public class Calnolio {
    public static final String MODID = "calnolio";

    public Calnolio() {
        ForgeNetwork.register();
        // safeRunWhenOn runs the client registration only on the client distribution, and going
        // through the nested class keeps client classes out of dedicated servers.
        DistExecutor.safeRunWhenOn(Dist.CLIENT, () -> ClientBootstrap::register);
        MinecraftForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);
        MinecraftForge.EVENT_BUS.addListener(CalnoLioEvents::onServerTick);
        MinecraftForge.EVENT_BUS.addListener(CalnoLioEvents::onRegisterCommands);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ForgeNetwork.sendPublicConfig(player, Config.current().presentationPolicy());
        }
    }

    private static final class ClientBootstrap {
        private static void register() {
            ForgeClientEvents.register();
        }
    }
}
