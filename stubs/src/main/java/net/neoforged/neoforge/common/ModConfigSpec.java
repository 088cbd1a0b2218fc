// Stand-in for NeoForge's ModConfigSpec: typed values kept in memory, loaded from and saved to a
// file of plain `key = value` lines (values written as JSON: numbers, true/false, "text", ["a", "b"]).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class ModConfigSpec {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /** Reads the file if it exists (a missing, unreadable or out-of-range value gets its default), then writes it back whole. */
    public void load(Path file) {
        this.file = file;
        values.forEach(ConfigValue::reset);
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
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        save();
    }

    /** Writes every value to the loaded file; nothing to do before load. */
    public void save() {
        if (file == null) return;
        StringBuilder text = new StringBuilder();
        for (ConfigValue<?> value : values) {
            if (!value.comment.isEmpty()) text.append("# ").append(value.comment).append('\n');
            text.append(value.path).append(" = ").append(GSON.toJson(value.value)).append("\n\n");
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, text, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment = "";

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, comment, defaultValue));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<T> type = (Class<T>) defaultValue.getClass();
            return add(new ConfigValue<>(path, comment, defaultValue, json -> GSON.fromJson(json, type), value -> true));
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

        /** A list whose elements must all pass the validator, else the whole list gets its default. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                            Predicate<Object> elementValidator) {
            @SuppressWarnings("unchecked")
            Function<JsonElement, List<? extends T>> reader = json -> {
                List<T> list = new ArrayList<>();
                json.getAsJsonArray().forEach(element -> list.add((T) GSON.fromJson(element, Object.class)));
                return List.copyOf(list);
            };
            return add(new ConfigValue<>(path, comment, List.copyOf(defaultValue), reader,
                    list -> list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final String comment;
        private final T defaultValue;
        private final Function<JsonElement, T> reader;
        private final Predicate<T> validator;
        private T value;

        ConfigValue(String path, String comment, T defaultValue, Function<JsonElement, T> reader, Predicate<T> validator) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.reader = reader;
            this.validator = validator;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        private void reset() {
            value = defaultValue;
        }

        private void read(String text) {
            T parsed;
            try {
                parsed = reader.apply(JsonParser.parseString(text));
            } catch (RuntimeException e) {
                parsed = null;
            }
            if (parsed != null && validator.test(parsed)) {
                value = parsed;
            } else {
                value = defaultValue;
                System.err.println("[config] " + path + " = " + text + " is not valid, using " + GSON.toJson(defaultValue));
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, json -> json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : null, value -> true);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue, json -> GSON.fromJson(json, Integer.class), value -> value >= min && value <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue, json -> json.getAsJsonPrimitive().isNumber() ? json.getAsDouble() : null,
                    value -> value >= min && value <= max);
        }
    }

    public static class EnumValue<V extends Enum<V>> extends ConfigValue<V> {
        EnumValue(String path, String comment, V defaultValue) {
            super(path, comment, defaultValue, json -> Enum.valueOf(defaultValue.getDeclaringClass(), json.getAsString()), value -> true);
        }
    }
}
