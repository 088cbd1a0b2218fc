/*
 * End-to-end client tests. Each case feeds a console script through Host.run for both loaders,
 * then searches the captured output for screens, inventory lines, commands and received packets. A
 * "show" line prints the current screen or HUD, and the tests cut the output at those markers to
 * inspect one screen. The order checks use indexOf, so they compare first occurrences. Every test
 * method gets a new temporary directory, so no config or world files carry over between tests.
 */
package org.calnolio.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The client-side jobs, run through the launcher with the console player's client. */
class ClientJobsTest {
    /**
     * The launcher's working directory; run/config lives inside it.
     */
    @TempDir
    Path dir;

    /**
     * Returns the text from the last occurrence of the marker, so with several "[show]" dumps it
     * gives the latest. A missing marker fails the test with the full output.
     */
    private static String after(String out, String marker) {
        int index = out.lastIndexOf(marker);
        assertTrue(index >= 0, out);
        return out.substring(index);
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void idleDrawSpinsRevealsGrantsAndRerolls(String loader) throws Exception {
        // Sets day time 1000, waits 3500 ms, dumps the screen, then clicks at 320,342, which
        // issues /calnolio reroll.
        String out = Host.run(dir, loader, "time 1000", "tick 2", "inv", "wait 3500", "show", "click 320 342", "tick 3");
        assertTrue(out.contains("[client] screen DrawCarouselScreen \"Lucky Draw\""), out);
        String revealed = after(out, "[show]");
        assertTrue(revealed.contains("Revealed!") && revealed.contains("Button \"History\"")
                && revealed.contains("Button \"Reroll\"") && revealed.contains("Button \"Close\""), out);
        // The inventory is empty first and gains an item before the revealed screen is dumped.
        assertTrue(out.indexOf("[inv Dev] empty") < out.indexOf("[inv Dev] +"), out);
        assertTrue(out.indexOf("[inv Dev] +") < out.indexOf("[show]"), out);
        assertTrue(out.contains("/calnolio reroll"), out);
        // Exactly two carousel openings: the first draw and the one after the reroll.
        assertEquals(2, Host.count(out, "[client] screen DrawCarouselScreen \"Lucky Draw\""), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void busyDrawShowsMiniThenOpensAndReopens(String loader) throws Exception {
        // Forward is held while the draw begins, and the test expects the HUD mini display instead
        // of the carousel. After release, a click at 600,60 opens the carousel.
        String out = Host.run(dir, loader, "hold forward", "tick", "time 1000", "tick 2", "show", "release forward",
                "click 600 60", "tick", "inv", "wait 3500", "esc", "key open_draw", "tick", "show");
        // Only the part of the HUD dump before its first "fills" line is searched for
        // "Drawing...".
        String mini = out.substring(out.indexOf("[show] HUD"));
        assertTrue(mini.substring(0, mini.indexOf("fills")).contains("Drawing..."), out);
        assertTrue(out.indexOf("[client] screen DrawCarouselScreen \"Lucky Draw\"") > out.indexOf("[show] HUD"), out);
        assertTrue(out.indexOf("[inv Dev] empty") < out.indexOf("[inv Dev] +"), out);
        String reopened = after(out, "[show]");
        // After Escape and the open_draw key, the screen reopens with the result title and is
        // already revealed.
        assertTrue(reopened.startsWith("[show] DrawCarouselScreen \"Lucky Draw Result\"") && reopened.contains("Revealed!"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void historyListsAndReplaysWithoutReward(String loader) throws Exception {
        // After the draw, the clicks open the history, pick an entry and replay it; the last dump
        // is the replay.
        String out = Host.run(dir, loader, "time 1000", "tick 2", "wait 3500", "click 216 342", "tick 3", "show",
                "click 266 212", "tick 3", "click 320 53", "tick 3", "wait 3500", "show");
        String history = out.substring(out.indexOf("[show] DrawHistoryScreen \"Draw History\""));
        // The history dump starts at its own show line.
        assertTrue(history.contains("\"Daily draw\""), out);
        // One background under the list: a second one would cover the rows drawn before it.
        assertEquals(1, Host.count(history.substring(0, history.indexOf("fills")), "background"), out);
        assertEquals(2, Host.count(out, Host.received(loader, "history_list", "HistoryListPacket")), out);
        String replay = after(out, "[show]");
        // The replay has its own title and offers no reroll.
        assertTrue(replay.startsWith("[show] DrawCarouselScreen \"Draw Replay\"") && !replay.contains("\"Reroll\""), out);
        // Only one inventory gain in the run, so the replay grants nothing.
        assertEquals(1, Host.count(out, "[inv Dev] +"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void adminEditsApplyOnlyForOperators(String loader) throws Exception {
        // The first open_admin comes before op. After op, the script types x into a field to make
        // it invalid, erases it, types 2000, reviews and applies, then advances the day time in
        // two steps.
        String out = Host.run(dir, loader, "key open_admin", "tick 2", "op Dev", "key open_admin", "tick 2",
                "click 196 90", "type x", "show", "erase 5", "type 2000", "click 318 344", "tick", "click 265 342", "tick 3",
                "time 1500", "tick", "time 2000", "tick 2");
        // The non-operator request is answered with a result packet before Dev's permission level
        // is raised.
        assertTrue(out.indexOf(Host.received(loader, "admin_config_result", "AdminConfigResultPacket")) < out.indexOf("[host] Dev permission level 4"), out);
        String invalid = out.substring(out.indexOf("[show] AdminConfigScreen"));
        // One bad field is counted, and the Review button is inactive.
        assertTrue(invalid.contains("1 invalid setting(s)") && invalid.contains("Button \"Review (1)\" inactive"), out);
        assertTrue(out.contains("[client] screen ChangePreviewScreen \"Review Changes\""), out);
        // The applied value reaches the common config file.
        assertTrue(Files.readString(dir.resolve("run/config/calnolio-common.toml")).contains("drawTime = 2000"));
        String afterApply = out.substring(out.indexOf("[host] day time 1500"));
        // The draw notice comes only after day time 2000, not at 1500, showing that the new
        // drawTime governs when the draw fires.
        assertTrue(afterApply.indexOf(Host.notice(loader)) > afterApply.indexOf("[host] day time 2000"), out);
        // Forge also sends the presentation policy to everyone after an admin change.
        assertEquals("forge".equals(loader) ? 2 : 1,
                Host.count(out, Host.received(loader, "public_config", "PublicPresentationConfigPacket")), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void itemBrowserAndGrantFromTheAdminScreen(String loader) throws Exception {
        // The script makes Dev an operator, opens the item browser, types diamond and picks it,
        // then issues a grant from the admin screen.
        String out = Host.run(dir, loader, "op Dev", "key open_admin", "tick 2", "click 242 44", "click 92 91",
                "click 295 113", "show", "type diamond", "tick", "click 320 74", "tick", "click 534 342", "tick", "show",
                "click 442 344", "tick", "click 461 108", "click 214 144", "tick 3");
        // The last dump shows the picked id placed in an edit box.
        assertTrue(after(out, "[show]").contains("EditBox \"minecraft:diamond\""), out);
        String items = out.substring(out.indexOf("[show] ItemListScreen"));
        // The item list uses the same single-background rule as the history screen.
        assertEquals(1, Host.count(items.substring(0, items.indexOf("fills")), "background"), out);
        assertTrue(out.contains("/calnolio grant @a"), out);
        // Only Dev is online, so the grant reaches one player.
        assertTrue(out.contains("[chat Dev] Issued a benefit draw to 1 player(s)"), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"neoforge", "forge"})
    void clientSettingsChangeCarouselAndOverlay(String loader) throws Exception {
        // The client config is written before launch, so the first run reads reduced motion and
        // opacity 0.5.
        Files.createDirectories(dir.resolve("run/config"));
        Files.writeString(dir.resolve("run/config/calnolio-client.toml"), "reducedMotion = true\nminiOpacity = 0.5\n");
        String out = Host.run(dir, loader, "hold forward", "tick", "time 1000", "tick 2", "show", "release forward",
                "inv", "wait 1500", "inv");
        // The HUD is drawn at the configured alpha 0.50 and never at 0.72.
        assertTrue(out.contains("alpha 0.50"), out);
        assertFalse(out.contains("alpha 0.72"), out);
        // The item is present by the second inv, after only a 1500 ms wait.
        assertTrue(out.indexOf("[inv Dev] empty") < out.indexOf("[inv Dev] +"), out);
    }
}
