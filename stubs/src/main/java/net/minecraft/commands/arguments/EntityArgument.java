// Stand-in for Minecraft's EntityArgument (players only): selectors @a, @s, @p and player names.
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Parses to the selector text; it is resolved against the player list when the command runs. */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    public static EntityArgument players() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readWord();
        // Only @a, @s, @p and plain names of 1 to 16 word characters pass here, while the game's
        // parser also accepts @r, bracketed selector arguments and UUIDs.
        if (text.startsWith("@") ? !List.of("@a", "@s", "@p").contains(text) : !text.matches("[A-Za-z0-9_]{1,16}")) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid player selector or name: " + text);
        }
        return text;
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        String selector = context.getArgument(name, String.class);
        List<ServerPlayer> found = new ArrayList<>();
        switch (selector) {
            case "@a" -> found.addAll(online);
            case "@s" -> {
                if (source.getPlayer() != null) found.add(source.getPlayer());
            }
            // Nearest to the source: a player is nearest to itself; the console measures from the
            // world origin.
            case "@p" -> {
                if (source.getPlayer() != null) {
                    found.add(source.getPlayer());
                } else {
                    online.stream().min(Comparator.comparingDouble(
                            (ServerPlayer p) -> p.getX() * p.getX() + p.getY() * p.getY() + p.getZ() * p.getZ()))
                        .ifPresent(found::add);
                }
            }
            default -> {
                ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(selector);
                if (player != null) found.add(player);
            }
        }
        if (found.isEmpty()) throw new CommandSyntaxException("No player was found");
        return found;
    }
}
