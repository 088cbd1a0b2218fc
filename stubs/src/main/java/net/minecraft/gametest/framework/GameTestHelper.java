// Stand-in for Minecraft's GameTestHelper: a test's own quiet level, mock players and assertions.
package net.minecraft.gametest.framework;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class GameTestHelper {
    private final ServerLevel level;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    // A player that is in no player list and has no connection.
    public Player makeMockPlayer(GameType gameType) {
        Player player = new Player(level, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
        };
        player.setGameMode(gameType);
        player.setPos(0.5, 2.0, 0.5);
        return player;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void assertFalse(boolean condition, String message) {
        assertTrue(!condition, message);
    }

    public void succeed() {
        succeeded = true;
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public boolean hasSucceeded() {
        return succeeded;
    }
}
