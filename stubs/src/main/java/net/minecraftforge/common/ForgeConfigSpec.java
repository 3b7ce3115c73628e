// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec (Forge is not served by any registry).
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.Config;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Takes each value that the loaded file holds and that is valid; the others keep their defaults. */
    public void load(Config config) {
        // A value that fails its check falls back to its default and the file is neither corrected
        // nor saved, while Forge rewrites the file.
        for (ConfigValue<?> value : values) {
            value.load(config.get(value.path));
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /**
         * Comments are dropped here, while Forge writes them into the config file.
         */
        public Builder comment(String comment) {
            return this;
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(path(name), def, v -> v instanceof Number && ((Number) v).intValue() >= min && ((Number) v).intValue() <= max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(path(name), def, v -> v instanceof Number && ((Number) v).doubleValue() >= min && ((Number) v).doubleValue() <= max));
        }

        public <T> ConfigValue<T> define(String name, T def) {
            return add(new ConfigValue<>(path(name), def, v -> v != null && def.getClass().isInstance(v)));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return p;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        void load(Object raw) {
            this.value = raw != null && validator.test(raw) ? convert(raw) : defaultValue;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, Predicate<Object> validator) {
            super(path, def, validator);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, Predicate<Object> validator) {
            super(path, def, validator);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
