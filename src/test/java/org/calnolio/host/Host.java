package org.calnolio.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in launcher as the README starts it, feeding a console script on stdin. */
final class Host {
    private Host() {
    }

    /**
     * Runs the launcher in dir on the test classpath with stderr merged, so one string holds all
     * output.
     */
    static String run(Path dir, String loader, String... lines) throws IOException, InterruptedException {
        Path java = Path.of(System.getProperty("java.home"), "bin", "java");
        Process process = new ProcessBuilder(java.toString(), "-cp", System.getProperty("java.class.path"),
                "standin.Launcher", loader).directory(dir.toFile()).redirectErrorStream(true).start();
        // The whole script goes in at once; quit is appended and stdin closed so the launcher
        // exits on its own.
        process.getOutputStream().write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        // Reads to end before waiting, so the child never stalls on a full output pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // After 120 seconds the process is killed, and whatever output was read is still returned.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return output;
    }

    /** The console line of a message reaching Dev's client: a NeoForge payload id or a Forge packet class. */
    static String received(String loader, String payload, String packet) {
        return "[client] received calnolio:" + ("forge".equals(loader) ? "main/" + packet : payload);
    }

    static String notice(String loader) {
        return received(loader, "draw_notice", "DrawNoticePacket");
    }

    static int count(String output, String text) {
        // Quoting makes brackets literal, and limit -1 keeps trailing empty parts, so a match at
        // the very end counts: "a[x]b[x]" gives 3 parts and a count of 2.
        return output.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }
}
