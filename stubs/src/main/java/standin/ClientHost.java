// Stand-in host: the console player's in-process client; the launcher ticks it and hands it the client console lines.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class ClientHost {
    private static Minecraft minecraft;

    private ClientHost() {
    }

    // Called once the console player has joined (and its login event was posted).
    public static void start(MinecraftServer server, ServerPlayer consolePlayer) {
        boolean neoforge = "neoforge".equals(Launcher.loader());
        minecraft = new Minecraft(neoforge ? new ClientHooks() : new ForgeHooks());
        List<KeyMapping> keys = new ArrayList<>();
        if (neoforge) {
            Launcher.front().postModEvent(new RegisterKeyMappingsEvent(keys));
            Launcher.front().postModEvent(new RegisterGuiLayersEvent(minecraft.gui.layers().layers()));
        } else {
            Launcher.front().postModEvent(new net.minecraftforge.client.event.RegisterKeyMappingsEvent(keys));
        }
        for (KeyMapping key : keys) {
            int code = key.getKey().getValue();
            System.out.println("[client] key " + key.getName() + " = " + (code == -1 ? "unbound" : String.valueOf((char) code)));
        }
        // What the client sends reaches the server as a packet would: it runs with the server's next work.
        String name = consolePlayer.getGameProfile().getName();
        ClientPacketListener listener = new ClientPacketListener(consolePlayer.connection.getConnection(),
                command -> Network.enqueueServer(() -> server.getCommands()
                        .performPrefixedCommand(consolePlayer.createCommandSourceStack(), command)),
                message -> Network.enqueueServer(() -> server.getPlayerList()
                        .broadcastSystemMessage(Component.literal("<" + name + "> " + message), false)));
        Network.clientPlayer = () -> minecraft.player;
        minecraft.setConnection(listener, new LocalPlayer(consolePlayer, consolePlayer.getGameProfile(), listener));
    }

    // Called each game tick after the client's queued work ran, before the server side: one tick, one frame.
    public static void tick() {
        if (minecraft == null) return;
        minecraft.tick();
        minecraft.render();
    }

    // A console line the launcher does not know; true if the client took it.
    public static boolean handle(String line) {
        if (minecraft == null) return false;
        String[] words = line.split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "key" -> check(minecraft.pressKey(argument), "no key " + argument);
            case "hold", "release" -> check(minecraft.holdKey(argument, words[0].equals("hold")), "no key mapping " + argument);
            case "attack" -> minecraft.attack();
            case "use" -> minecraft.use();
            case "click" -> {
                String[] xy = argument.split("\\s+");
                minecraft.click(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
            }
            case "type" -> check(minecraft.type(argument), "no screen to type into");
            case "erase" -> check(minecraft.erase(argument.isEmpty() ? 1 : Integer.parseInt(argument)), "no screen to erase in");
            case "esc" -> check(minecraft.escape(), "no screen to close");
            case "look" -> {
                String[] angles = argument.split("\\s+");
                minecraft.player.setYRot(Float.parseFloat(angles[0]));
                minecraft.player.setXRot(angles.length > 1 ? Float.parseFloat(angles[1]) : minecraft.player.getXRot());
            }
            case "show" -> {
                show();
                return true;
            }
            default -> {
                return false;
            }
        }
        // A real client draws many frames between ticks: widget state set while rendering follows each input.
        minecraft.render();
        return true;
    }

    private static void check(boolean done, String failure) {
        if (!done) System.out.println("[client] " + failure);
    }

    private static void show() {
        if (minecraft.lastFrame() == null) minecraft.render();
        Screen screen = minecraft.screen;
        System.out.println("[show] " + (screen == null ? "HUD" : screen.getClass().getSimpleName()
                + " \"" + screen.getTitle().getString() + "\"") + (minecraft.options.hideGui ? " (GUI hidden)" : ""));
        for (String line : minecraft.lastFrame().describe()) {
            System.out.println("  " + line);
        }
    }

    // Forge's client events around the same game code, posted on Forge's game bus.
    private static final class ForgeHooks implements Minecraft.LoaderHooks {
        private static void post(Object event) {
            Launcher.front().postGameEvent(event);
        }

        @Override
        public void tickPre() {
            post(new net.minecraftforge.event.TickEvent.ClientTickEvent(net.minecraftforge.event.TickEvent.Phase.START));
        }

        @Override
        public void tickPost() {
            post(new net.minecraftforge.event.TickEvent.ClientTickEvent(net.minecraftforge.event.TickEvent.Phase.END));
        }

        @Override
        public void renderHud(GuiGraphics graphics) {
            post(new net.minecraftforge.client.event.CustomizeGuiOverlayEvent.Chat(graphics));
        }

        @Override
        public void screenRenderPost(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            post(new net.minecraftforge.client.event.ScreenEvent.Render.Post(screen, graphics));
        }

        @Override
        public void screenMousePressedPre(Screen screen, double mouseX, double mouseY, int button) {
            post(new net.minecraftforge.client.event.ScreenEvent.MouseButtonPressed.Pre(screen));
        }

        @Override
        public void screenCharTypedPre(Screen screen, char codePoint, int modifiers) {
            post(new net.minecraftforge.client.event.ScreenEvent.CharacterTyped.Pre(screen));
        }

        @Override
        public void mouseButton(int button, int action) {
            post(new net.minecraftforge.client.event.InputEvent.MouseButton.Post(button, action));
        }

        @Override
        public void interaction(boolean attack, KeyMapping mapping) {
            post(new net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered(attack));
        }
    }
}
