// Stand-in for Forge's ForgeConfigSpec, written from calnolio's Config and ClientConfig: typed values kept in memory,
// loaded from and saved to a file of plain `key = value` lines (values written as JSON: numbers, true/false, "text", ["a"])
// by standin.ConfigFile.
package net.minecraftforge.common;

import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

import com.google.gson.JsonElement;

import standin.ConfigFile;

public final class ForgeConfigSpec extends ConfigFile {
    private ForgeConfigSpec(Builder builder) {
        super(builder, false);
    }

    /**
     * Only these define methods exist, while Forge's Builder also offers comments, push and pop
     * for sections and defines with custom validators.
     */
    public static final class Builder extends ConfigFile.Builder<Builder> {
        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        public ConfigValue<String> define(String path, String defaultValue) {
            return add(path, new ConfigValue<>(defaultValue,
                    json -> json.getAsJsonPrimitive().isString() ? json.getAsString() : null, value -> true));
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

        // A list of strings whose elements must all pass the validator, else the whole list gets its default.
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<>(List.copyOf(defaultValue), listOf(JsonElement::getAsString),
                    list -> list.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(this);
        }
    }

    public static class ConfigValue<T> extends ConfigFile.Value<T> {
        ConfigValue(T defaultValue, Function<JsonElement, T> reader, Predicate<T> validator) {
            super(defaultValue, reader, validator);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, json -> json.getAsJsonPrimitive().isBoolean() ? json.getAsBoolean() : null, value -> true);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, JsonElement::getAsInt, value -> value >= min && value <= max);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, JsonElement::getAsDouble, value -> value >= min && value <= max);
        }
    }

    public static final class EnumValue<V extends Enum<V>> extends ConfigValue<V> {
        EnumValue(V defaultValue) {
            // Names are upper-cased before lookup, so only upper-case constants can be read, while
            // Forge's defineEnum matches names case-insensitively by default.
            super(defaultValue,
                    json -> Enum.valueOf(defaultValue.getDeclaringClass(), json.getAsString().toUpperCase(Locale.ROOT)),
                    value -> true);
        }
    }
}
