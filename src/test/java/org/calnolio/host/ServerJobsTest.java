/*
 * End-to-end server tests on both loaders, driven through Host.run like the client tests. They
 * cover the once-per-day draw with a chat fallback for a player joined as vanilla, the
 * once-per-day reroll, the operator gate on grant, world data kept across two runs in one
 * directory, and the in-game test suite.
 */
package org.calnolio.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The server-side jobs on each loader, run through the launcher as a user would. */
class ServerJobsTest {
    /**
     * Shared by both runs in worldDataSurvivesRestart, so the second run reads the files the first
     * run saved.
     */
    @TempDir
    Path dir;

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void dailyDrawOncePerDayWithFallbackDelivery(String loader) throws Exception {
        // Bob joins as vanilla, so he gets a chat line with a clickable reroll instead of a notice
        // packet. The notice count of 1 is Dev's alone.
        String out = Host.run(dir, loader, "join Bob vanilla", "time 1000", "tick", "inv", "tick", "wait 11000", "inv");
        assertTrue(out.contains(Host.notice(loader)), out);
        assertTrue(out.contains("[chat Bob] Lucky Draw: ") && out.contains("{click: /calnolio reroll}"), out);
        assertTrue(out.contains("[inv Bob] +"), out);
        assertTrue(out.contains("[inv Dev] empty") && out.indexOf("[inv Dev] empty") < out.indexOf("[inv Dev] +"), out);
        // The extra tick and the 11-second wait do not start a second draw, and each player is
        // told once that the day is done.
        assertEquals(1, Host.count(out, Host.notice(loader)), out);
        assertEquals(1, Host.count(out, "[chat Dev] Today's draw is complete"), out);
        assertEquals(1, Host.count(out, "[chat Bob] Today's draw is complete"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void rerollOncePerDayAfterTheDraw(String loader) throws Exception {
        // A reroll before the draw is refused, the next is allowed, and the third is refused: 2
        // refusals, plus 2 notices for the draw and the reroll.
        String out = Host.run(dir, loader, "/calnolio reroll", "time 1000", "tick", "/calnolio reroll", "/calnolio reroll");
        assertEquals(2, Host.count(out, "[chat Dev] You cannot reroll now"), out);
        assertEquals(2, Host.count(out, Host.notice(loader)), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void grantNeedsOperator(String loader) throws Exception {
        // Before op, grant is an unknown command. After op it reaches both Dev and Bob.
        String out = Host.run(dir, loader, "join Bob vanilla", "/calnolio grant @a", "op Dev", "/calnolio grant @a");
        assertEquals(1, Host.count(out, "[chat Dev] Unknown or incomplete command"), out);
        assertTrue(out.contains("[chat Dev] Issued a benefit draw to 2 player(s)"), out);
        // Bob's granted draw has no click link, so it offers no reroll.
        assertTrue(out.contains("[chat Bob] Lucky Draw: ") && !out.contains("{click"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void worldDataSurvivesRestart(String loader) throws Exception {
        // Day 0 is drawn, then the admin screen turns mob spawning off.
        Host.run(dir, loader, "time 1000", "tick 2", "esc", "op Dev", "key open_admin", "tick 2", "click 397 44", "click 92 131",
                "click 404 90", "click 318 344", "tick", "click 265 342", "tick 3");
        // In the second run a tick does not redraw the day already drawn, and the reroll is still
        // available. The history and the admin screen are then dumped.
        String out = Host.run(dir, loader, "tick", "/calnolio reroll", "tick 2", "wait 3500", "click 216 342", "tick 3",
                "show", "esc", "op Dev", "key open_admin", "tick 2", "click 397 44", "click 92 131", "show");
        assertEquals(0, Host.count(out, "Today's draw is complete"), out);
        assertEquals(0, Host.count(out, "You cannot reroll now"), out);
        String history = out.substring(out.indexOf("[show] DrawHistoryScreen"));
        assertTrue(history.contains("\"Daily draw\"") && history.contains("\"Reroll\""), out);
        // The admin screen shows mob spawning still off from the first run.
        assertTrue(history.contains("\"Server value: false\""), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void gameTestsPass(String loader) throws Exception {
        String out = Host.run(dir, loader, "test");
        // The expected suite size differs by loader: 7 on Forge, 9 on NeoForge.
        assertTrue(out.contains("forge".equals(loader) ? "[test] 7 tests: 7 passed, 0 failed" : "[test] 9 tests: 9 passed, 0 failed"), out);
    }
}
