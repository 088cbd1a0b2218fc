// Stand-in host: the launcher. `Launcher forge|neoforge` loads the mod as that loader does, starts the integrated
// server with the console player "Dev" joined, then runs console lines from standard input.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class Launcher {
    public static final String CONSOLE_PLAYER = "Dev";
    private static final long TICK_MILLIS = 50L;

    private static String loader;
    private static LoaderFront front;
    private static MinecraftServer server;

    private Launcher() {
    }

    public static String loader() {
        return loader;
    }

    public static LoaderFront front() {
        return front;
    }

    public static MinecraftServer server() {
        return server;
    }

    public static void main(String[] args) throws IOException {
        loader = args.length > 0 ? args[0].toLowerCase(Locale.ROOT) : "";
        front = switch (loader) {
            case "neoforge" -> new NeoForgeFront();
            case "forge" -> forgeFront();
            default -> throw new IllegalArgumentException("usage: Launcher forge|neoforge");
        };
        front.loadMods();
        server = new MinecraftServer(Path.of("run"));
        front.serverStarting(server);
        ServerPlayer dev = join(CONSOLE_PLAYER, true, "en_us");
        ClientHost.start(server, dev);
        System.out.println("[host] " + loader + " host ready: mod " + front.modId() + ", world " + server.worldDirectory());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                if (!run(line)) {
                    break;
                }
            } catch (RuntimeException e) {
                System.out.println("[error] " + line + ": " + e);
                e.printStackTrace(System.out);
            }
        }
        quit();
    }

    // The Forge front is written beside this one (standin.ForgeFront, a public no-argument constructor).
    private static LoaderFront forgeFront() {
        try {
            return (LoaderFront) Class.forName("standin.ForgeFront").getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no Forge front (standin.ForgeFront)", e);
        }
    }

    // Returns false on quit.
    private static boolean run(String line) {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(consolePlayer().createCommandSourceStack(), line);
            return true;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "join" -> {
                if (words.length < 2) {
                    throw new IllegalArgumentException("join NAME [vanilla] [LANGUAGE]");
                }
                boolean vanilla = false;
                String language = "en_us";
                for (int index = 2; index < words.length; index++) {
                    if (words[index].equals("vanilla")) {
                        vanilla = true;
                    } else {
                        language = words[index];
                    }
                }
                join(words[1], !vanilla, language);
            }
            case "op", "deop" -> {
                ServerPlayer player = player(words);
                player.setPermissionLevel(words[0].equals("op") ? 4 : 0);
                System.out.println("[host] " + player.getGameProfile().getName() + " permission level " + player.getPermissionLevel());
            }
            case "time" -> {
                server.overworld().setDayTime(Long.parseLong(words[1]));
                System.out.println("[host] day time " + server.overworld().getDayTime() + " (day " + server.overworld().getDayTime() / 24_000L
                        + ", moon phase " + server.overworld().getMoonPhase() + ")");
            }
            case "weather" -> {
                boolean thunder = words.length > 1 && words[1].equals("thunder");
                boolean rain = thunder || (words.length > 1 && words[1].equals("rain"));
                server.overworld().setWeatherParameters(0, 6000, rain, thunder);
                System.out.println("[host] weather " + (thunder ? "thunder" : rain ? "rain" : "clear"));
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "wait" -> waitMillis(Long.parseLong(words[1]));
            case "inv" -> server.getPlayerList().getPlayers().forEach(Launcher::printInventory);
            case "test" -> GameTestRunner.run(server, front.gameTestHolder(), front.modId());
            case "save" -> save();
            case "quit", "exit" -> {
                return false;
            }
            default -> {
                if (!ClientHost.handle(line)) {
                    System.out.println("[error] unknown line: " + line);
                }
            }
        }
        return true;
    }

    // Offline-mode players: the UUID comes from the name, as a server without authentication makes it.
    public static ServerPlayer join(String name, boolean modded, String language) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        if (!modded && !Network.REQUIRED_CHANNELS.isEmpty()) {
            System.out.println("[join] " + name + " refused: the server requires channels " + Network.REQUIRED_CHANNELS);
            return null;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel overworld = server.overworld();
        ServerPlayer player = new ServerPlayer(server, overworld, new GameProfile(id, name));
        player.setLanguage(language);
        player.setPos(0.5, 64.0, 0.5);
        server.getPlayerList().placeNewPlayer(new Connection(name, modded), player);
        if (name.equals(CONSOLE_PLAYER) && Network.consolePlayer == null) {
            // The console player's client is this process: it is linked before the login event, as a real client is.
            Network.consolePlayer = player;
        }
        System.out.println("[join] " + name + " joined (" + (modded ? "modded" : "vanilla") + ", " + language + ", " + id + ")");
        front.playerLoggedIn(player);
        return player;
    }

    // One game tick: the client side, then the server side.
    public static void tick() {
        // Client and server share this one thread and run in this fixed order each tick. In the
        // game, the integrated server has its own thread and runs alongside the client, so the
        // order of their work is not fixed there.
        Network.runClientWork();
        ClientHost.tick();
        Network.runServerWork();
        front.serverTickPre(server);
        server.tickChildren();
        front.serverTickPost(server);
    }

    private static void tick(int count) {
        for (int index = 0; index < count; index++) {
            tick();
        }
    }

    // Real time: one tick every 50 ms.
    private static void waitMillis(long millis) {
        long start = System.nanoTime();
        for (long index = 1; index <= millis / TICK_MILLIS; index++) {
            tick();
            long sleep = start / 1_000_000L + index * TICK_MILLIS - System.nanoTime() / 1_000_000L;
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static void printInventory(ServerPlayer player) {
        List<String> stacks = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!stack.isEmpty()) {
                stacks.add("#" + slot + " " + stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem())
                        + " \"" + stack.getHoverName().getString() + "\"");
            }
        }
        System.out.println("[inv " + player.getGameProfile().getName() + "] " + (stacks.isEmpty() ? "empty" : String.join(", ", stacks)));
    }

    private static ServerPlayer consolePlayer() {
        return Network.consolePlayer;
    }

    private static ServerPlayer player(String[] words) {
        ServerPlayer player = words.length > 1 ? server.getPlayerList().getPlayerByName(words[1]) : null;
        if (player == null) {
            throw new IllegalArgumentException("no player " + (words.length > 1 ? words[1] : "given"));
        }
        return player;
    }

    private static void save() {
        server.saveAll();
        System.out.println("[host] saved");
    }

    private static void quit() {
        save();
        System.out.println("[host] bye");
        System.exit(0);
    }
}
