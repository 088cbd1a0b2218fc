/*
 * Hands the mod's commands off to NeoForgeDrawEvents. Reroll works on the invoking player for the
 * current overworld day and reports failure when the draw can't be rerolled. Grant issues a
 * benefit draw to each selected player and reports how many were issued. The config spec
 * registered here is NeoForgeConfigStore.SPEC, whose values the draw code reads.
 */
package org.calnolio.neoforge;

import java.util.Collection;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.calnolio.neoforge.network.NeoForgeNetwork;

/**
 * Server-side entry point, loaded on both sides. It registers the common config, the payloads,
 * the login and tick listeners and the /calnolio commands.
 */
@Mod("calnolio")
public final class NeoForgeCalnolio {
    /**
     * Payload registration goes on the mod bus because it happens during loading. The login, tick
     * and command listeners go on NeoForge.EVENT_BUS, which carries game-time events.
     */
    public NeoForgeCalnolio(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, NeoForgeConfigStore.SPEC);
        modBus.addListener(NeoForgeNetwork::registerPayloads);
        NeoForge.EVENT_BUS.addListener(NeoForgeNetwork::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(NeoForgeDrawEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(NeoForgeCalnolio::registerCommands);
    }

    /**
     * /calnolio reroll is open to every player; /calnolio grant needs permission level 2.
     */
    private static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("calnolio")
                .then(Commands.literal("reroll")
                        .executes(context -> reroll(context.getSource())))
                .then(Commands.literal("grant")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.argument("targets", EntityArgument.players())
                                .executes(context -> grant(context.getSource(), EntityArgument.getPlayers(context, "targets"))))));
    }

    /**
     * Rerolls for the current overworld day, the day the tick handler draws for.
     */
    private static int reroll(CommandSourceStack source) throws CommandSyntaxException {
        // A non-player source such as the console makes this throw CommandSyntaxException, which
        // Brigadier reports as the command's failure.
        ServerPlayer player = source.getPlayerOrException();
        // The day index counts whole overworld days of 24000 ticks, so day time 50000 gives day 2.
        // A missing overworld and a refused reroll both send the same message and return 0.
        ServerLevel level = source.getServer().getLevel(Level.OVERWORLD);
        if (level == null || !NeoForgeDrawEvents.reroll(level, player, NeoForgeSavedData.get(level), level.getRandom(),
                level.getDayTime() / 24_000L)) {
            source.sendFailure(Component.translatable("message.calnolio.reroll_unavailable"));
            return 0;
        }
        return Command.SINGLE_SUCCESS;
    }

    private static int grant(CommandSourceStack source, Collection<ServerPlayer> targets) {
        int granted = 0;
        for (ServerPlayer target : targets) {
            if (NeoForgeDrawEvents.issueBenefitDraw(target)) granted++;
        }
        // The counter is copied into an effectively final local because the feedback lambda below
        // can't capture a variable that the loop changed.
        int count = granted;
        // Passing true also shows the feedback to other operators. The returned count is the
        // number of players whose draw was issued, and it is 0 when none were.
        source.sendSuccess(() -> Component.translatable("message.calnolio.grant_done", count), true);
        return count;
    }
}
