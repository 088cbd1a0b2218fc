// Stand-in for Minecraft's ClientPacketListener: the client's side of its connection; commands and chat go to the server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketListener {
    private final Connection connection;
    private final Consumer<String> commands;
    private final Consumer<String> chat;

    /** commands receives a command line without its '/', chat a plain message; both run on the server. */
    public ClientPacketListener(Connection connection, Consumer<String> commands, Consumer<String> chat) {
        this.connection = connection;
        this.commands = commands;
        this.chat = chat;
    }

    public Connection getConnection() {
        return connection;
    }

    /** The server side of the in-process link has every channel the mod registered. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return connection.hasChannel(type.id());
    }

    public void sendCommand(String command) {
        System.out.println("[client] /" + command);
        // Runs the command straight away, with no packet or signing, unlike Minecraft.
        commands.accept(command);
    }

    public void sendChat(String message) {
        chat.accept(message);
    }
}
