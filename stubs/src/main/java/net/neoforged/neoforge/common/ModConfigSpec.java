// Stand-in for NeoForge's ModConfigSpec: typed values kept in memory, loaded from and saved to a
// file of plain `key = value` lines (values written as JSON: numbers, true/false, "text", ["a", "b"]) by standin.ConfigFile.
package net.neoforged.neoforge.common;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.google.gson.JsonElement;

import standin.ConfigFile;

public class ModConfigSpec extends ConfigFile {
    private ModConfigSpec(Builder builder) {
        super(builder, true);
    }

    public static class Builder extends ConfigFile.Builder<Builder> {
        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<T> type = (Class<T>) defaultValue.getClass();
            return add(path, new ConfigValue<>(defaultValue, json -> GSON.fromJson(json, type), value -> true));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(path, new EnumValue<>(defaultValue));
        }

        /** A list whose elements must all pass the validator, else the whole list gets its default. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                            Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<>(List.copyOf(defaultValue), listOf(element -> GSON.fromJson(element, Object.class)),
                    list -> list.stream().allMatch(elementValidator)));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(this);
        }
    }

    public static class ConfigValue<T> extends ConfigFile.Value<T> implements Supplier<T> {
        ConfigValue(T defaultValue, Function<JsonElement, T> reader, Predicate<T> validator) {
            super(defaultValue, reader, validator);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, json -> json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : null, value -> true);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, json -> GSON.fromJson(json, Integer.class), value -> value >= min && value <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, json -> json.getAsJsonPrimitive().isNumber() ? json.getAsDouble() : null,
                    value -> value >= min && value <= max);
        }
    }

    public static class EnumValue<V extends Enum<V>> extends ConfigValue<V> {
        EnumValue(V defaultValue) {
            // Matches the enum constant's name exactly, case included; NeoForge's defineEnum by
            // default ignores case.
            super(defaultValue, json -> Enum.valueOf(defaultValue.getDeclaringClass(), json.getAsString()), value -> true);
        }
    }
}
