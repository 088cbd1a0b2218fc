// Stand-in host: finds classes carrying an annotation on the classpath (directories and jars), as a mod loader scans mods.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class ClassScanner {
    private ClassScanner() {
    }

    public static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ClassScanner.class.getClassLoader();
    }

    // Classes whose bytes mention the annotation are loaded (not initialised) and kept if they carry it.
    public static List<Class<?>> findAnnotated(Class<? extends Annotation> annotation) {
        byte[] descriptor = ("L" + annotation.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
        List<Class<?>> found = new ArrayList<>();
        for (Path root : classpath()) {
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : files.filter(path -> path.toString().endsWith(".class")).sorted().toList()) {
                            check(root.relativize(file).toString(), Files.readAllBytes(file), descriptor, annotation, found);
                        }
                    }
                } else if (root.toString().endsWith(".jar") && Files.isRegularFile(root)) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                            JarEntry entry = entries.nextElement();
                            if (entry.getName().endsWith(".class")) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    check(entry.getName(), in.readAllBytes(), descriptor, annotation, found);
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("cannot scan " + root, e);
            }
        }
        return found;
    }

    private static void check(String file, byte[] bytes, byte[] descriptor, Class<? extends Annotation> annotation, List<Class<?>> found) {
        if (!contains(bytes, descriptor)) {
            return;
        }
        String name = file.substring(0, file.length() - ".class".length()).replace(File.separatorChar, '.').replace('/', '.');
        try {
            Class<?> type = Class.forName(name, false, loader());
            if (type.isAnnotationPresent(annotation) && !found.contains(type)) {
                found.add(type);
            }
        } catch (ClassNotFoundException | LinkageError e) {
            System.out.println("[scan] cannot load " + name + ": " + e);
        }
    }

    private static boolean contains(byte[] bytes, byte[] part) {
        outer:
        for (int start = 0; start <= bytes.length - part.length; start++) {
            for (int index = 0; index < part.length; index++) {
                if (bytes[start + index] != part[index]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    // java.class.path, plus the URLs of the context loader (mvn exec:java runs the project in its own loader).
    private static Set<Path> classpath() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isBlank()) {
                roots.add(Path.of(entry).toAbsolutePath());
            }
        }
        for (ClassLoader current = loader(); current != null; current = current.getParent()) {
            if (current instanceof URLClassLoader urls) {
                for (URL url : urls.getURLs()) {
                    try {
                        roots.add(Path.of(url.toURI()).toAbsolutePath());
                    } catch (URISyntaxException | IllegalArgumentException e) {
                        // Not a file URL: nothing to scan.
                    }
                }
            }
        }
        return roots;
    }
}
