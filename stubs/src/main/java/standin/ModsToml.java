// Stand-in host: reads the mod id from a loader's mods.toml on the classpath (a plain modId="..." line).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ModsToml {
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private ModsToml() {
    }

    public static String modId(String resource) {
        URL url = ClassScanner.loader().getResource(resource);
        if (url == null) {
            throw new IllegalStateException(resource + " is not on the classpath");
        }
        try (InputStream in = url.openStream()) {
            Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Only the first modId line is taken. A mods.toml that lists several [[mods]] entries
            // yields just the first one, whereas the loader reads every entry.
            if (!matcher.find()) {
                throw new IllegalStateException(resource + " has no modId line");
            }
            return matcher.group(1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
