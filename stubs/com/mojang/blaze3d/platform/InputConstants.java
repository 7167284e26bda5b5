// Stand-in for Minecraft's InputConstants: only what this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class InputConstants {
    // Physical keys held down, as the host presses and releases them.
    private static final Set<Integer> HELD_KEYS = new HashSet<>();

    // isKeyDown(window, key)
    public static boolean m_84830_(long window, int key) {
        // Ignores the window handle; the game asks GLFW for this key on that window.
        return HELD_KEYS.contains(key);
    }

    // host: a keyboard key goes down or up
    public static void setKeyHeld(int key, boolean held) {
        if (held) HELD_KEYS.add(key); else HELD_KEYS.remove(key);
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        // getType
        public Type m_84868_() { return type; }

        // getValue
        public int m_84873_() { return value; }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }

    public enum Type {
        KEYSYM,
        MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        // getOrCreate
        public Key m_84895_(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }
}
