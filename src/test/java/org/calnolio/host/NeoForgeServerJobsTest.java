package org.calnolio.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The NeoForge server-side jobs, run through the launcher as a user would. */
class NeoForgeServerJobsTest {
    @TempDir
    Path dir;

    @Test
    void dailyDrawOncePerDayWithFallbackDelivery() throws Exception {
        String out = Host.run(dir, "neoforge", "join Bob vanilla", "time 1000", "tick", "inv", "tick", "wait 11000", "inv");
        assertTrue(out.contains("[client] received calnolio:draw_notice"), out);
        assertTrue(out.contains("[chat Bob] Lucky Draw: ") && out.contains("{click: /calnolio reroll}"), out);
        assertTrue(out.contains("[inv Bob] +"), out);
        assertTrue(out.contains("[inv Dev] empty") && out.indexOf("[inv Dev] empty") < out.indexOf("[inv Dev] +"), out);
        assertEquals(1, Host.count(out, "[client] received calnolio:draw_notice"), out);
        assertEquals(1, Host.count(out, "[chat Dev] Today's draw is complete"), out);
        assertEquals(1, Host.count(out, "[chat Bob] Today's draw is complete"), out);
    }

    @Test
    void rerollOncePerDayAfterTheDraw() throws Exception {
        String out = Host.run(dir, "neoforge", "/calnolio reroll", "time 1000", "tick", "/calnolio reroll", "/calnolio reroll");
        assertEquals(2, Host.count(out, "[chat Dev] You cannot reroll now"), out);
        assertEquals(2, Host.count(out, "[client] received calnolio:draw_notice"), out);
    }

    @Test
    void grantNeedsOperator() throws Exception {
        String out = Host.run(dir, "neoforge", "join Bob vanilla", "/calnolio grant @a", "op Dev", "/calnolio grant @a");
        assertEquals(1, Host.count(out, "[chat Dev] Unknown or incomplete command"), out);
        assertTrue(out.contains("[chat Dev] Issued a benefit draw to 2 player(s)"), out);
        assertTrue(out.contains("[chat Bob] Lucky Draw: ") && !out.contains("{click"), out);
    }

    @Test
    void worldDataSurvivesRestart() throws Exception {
        Host.run(dir, "neoforge", "time 1000", "tick");
        String out = Host.run(dir, "neoforge", "tick", "/calnolio reroll");
        assertEquals(0, Host.count(out, "Today's draw is complete"), out);
        assertEquals(0, Host.count(out, "You cannot reroll now"), out);
        assertEquals(1, Host.count(out, "[client] received calnolio:draw_notice"), out);
    }

    @Test
    void gameTestsPass() throws Exception {
        String out = Host.run(dir, "neoforge", "test");
        assertTrue(out.contains("[test] 9 tests: 9 passed, 0 failed"), out);
    }
}
