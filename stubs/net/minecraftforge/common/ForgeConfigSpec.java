// Stand-in for Forge's ForgeConfigSpec: only what this mod calls.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.InMemoryCommentedFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

/**
 * A config spec: values by dotted path, each with its default, comment and validator. The values
 * are those of the config file last read ({@link #load}); they hold their default until then.
 */
public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    // host: takes each value from the file read; one missing, of the wrong type or refused by its
    // validator falls back to its default.
    public void load(UnmodifiableConfig file) {
        // Falling back changes only the value in memory and leaves the file as read, whereas Forge
        // writes the corrected config back.
        for (ConfigValue<?> v : values.values()) v.load(file.get(v.path));
    }

    // host: the defaults with their comments, as a new config file holds them.
    public CommentedConfig defaults() {
        CommentedConfig c = CommentedConfig.of(LinkedHashMap::new, InMemoryCommentedFormat.defaultInstance()); // in spec order
        for (ConfigValue<?> v : values.values()) {
            c.set(v.path, v.defaultValue);
            if (v.comment.length > 0) c.setComment(v.path, " " + String.join("\n ", v.comment));
        }
        return c;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String[] pendingComment = new String[0];

        public Builder comment(String... comment) {
            this.pendingComment = comment;
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop the root config path");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <C extends ConfigValue<?>> C add(C value) {
            ConfigValue<?> v = value;
            if (values.containsKey(v.path)) throw new IllegalArgumentException("Duplicate config value " + v.path);
            v.comment = pendingComment;
            pendingComment = new String[0];
            values.put(v.path, v);
            return value;
        }

        private String fullPath(String path) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(Arrays.asList(path.split("\\.")));
            return String.join(".", p);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(fullPath(path), defaultValue, o -> o != null && defaultValue.getClass().isInstance(o)));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        /** A non-empty list whose every element passes the validator. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(fullPath(path), defaultValue,
                    o -> o instanceof List<?> l && !l.isEmpty() && l.stream().allMatch(elementValidator)));
        }

        /** Like defineList, but an empty list is valid too. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(fullPath(path), defaultValue,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Unbalanced push/pop: " + currentPath);
            return new ForgeConfigSpec(new LinkedHashMap<>(values));
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private String[] comment = new String[0];
        private T value;

        ConfigValue(String path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.value = defaultValue;
        }

        /**
         * This gives the default until load runs, whereas Forge throws IllegalStateException when
         * a value is read before its config is loaded.
         */
        public T get() { return value; }

        @SuppressWarnings("unchecked")
        void load(Object read) { this.value = validator.test(read) ? (T) read : defaultValue; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) { super(path, defaultValue, o -> o instanceof Boolean); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            // An out-of-range value falls back to the default here, whereas Forge clamps it to the
            // nearer bound: with range 1 to 10, default 5 and 12 read, this gives 5 and Forge
            // gives 10; DoubleValue does the same.
            super(path, defaultValue, o -> o instanceof Integer i && i >= min && i <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, o -> o instanceof Double d && d >= min && d <= max);
        }
    }
}
