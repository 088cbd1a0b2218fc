// Stand-in for Forge's ForgeConfigSpec, written from calnolio's Config and ClientConfig: typed values kept in memory,
// loaded from and saved to a file of plain `key = value` lines (values written as JSON: numbers, true/false, "text", ["a"]).
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class ForgeConfigSpec {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final List<ConfigValue<?>> values;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    // Reads the file if it exists (a missing, unreadable or out-of-range value gets its default), then writes it back whole.
    public void load(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    int equals = line.indexOf('=');
                    if (line.isBlank() || line.strip().startsWith("#") || equals < 0) continue;
                    String key = line.substring(0, equals).strip();
                    for (ConfigValue<?> value : values) {
                        if (value.path.equals(key)) value.read(line.substring(equals + 1).strip());
                    }
                }
            } catch (IOException failure) {
                throw new UncheckedIOException(failure);
            }
        }
        save();
    }

    // Writes every value to the loaded file (nothing to do before load); a failed write throws UncheckedIOException.
    public void save() {
        if (file == null) return;
        StringBuilder text = new StringBuilder();
        for (ConfigValue<?> value : values) {
            if (!value.comment.isEmpty()) text.append("# ").append(value.comment).append('\n');
            text.append(value.path).append(" = ").append(GSON.toJson(value.write())).append("\n\n");
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, text, StandardCharsets.UTF_8);
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, comment, defaultValue));
        }

        public ConfigValue<String> define(String path, String defaultValue) {
            return add(new ConfigValue<>(path, comment, defaultValue,
                    json -> json.getAsJsonPrimitive().isString() ? json.getAsString() : null, value -> true));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, comment, defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(path, comment, defaultValue));
        }

        // A list of strings whose elements must all pass the validator, else the whole list gets its default.
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            @SuppressWarnings("unchecked")
            Function<JsonElement, List<? extends T>> reader = json -> {
                List<T> list = new ArrayList<>();
                json.getAsJsonArray().forEach(element -> list.add((T) element.getAsString()));
                return List.copyOf(list);
            };
            return add(new ConfigValue<>(path, comment, List.copyOf(defaultValue), reader,
                    list -> list.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final String comment;
        private final T defaultValue;
        private final Function<JsonElement, T> reader;
        private final Predicate<T> validator;
        private volatile T value;

        ConfigValue(String path, String comment, T defaultValue, Function<JsonElement, T> reader, Predicate<T> validator) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.reader = reader;
            this.validator = validator;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        Object write() {
            return value;
        }

        private void read(String text) {
            T parsed;
            try {
                parsed = reader.apply(JsonParser.parseString(text));
            } catch (RuntimeException invalid) {
                parsed = null;
            }
            if (parsed != null && validator.test(parsed)) {
                value = parsed;
            } else {
                value = defaultValue;
                System.err.println("[config] " + path + " = " + text + " is not valid, using " + GSON.toJson(write()));
            }
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue,
                    json -> json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : null, value -> true);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, JsonElement::getAsInt, value -> value >= min && value <= max);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, JsonElement::getAsDouble, value -> value >= min && value <= max);
        }
    }

    public static final class EnumValue<V extends Enum<V>> extends ConfigValue<V> {
        EnumValue(String path, String comment, V defaultValue) {
            super(path, comment, defaultValue,
                    json -> Enum.valueOf(defaultValue.getDeclaringClass(), json.getAsString().toUpperCase(Locale.ROOT)),
                    value -> true);
        }

        @Override
        Object write() {
            return get().name();
        }
    }
}
