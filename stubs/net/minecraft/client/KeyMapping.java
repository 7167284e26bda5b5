// Stand-in for Minecraft's KeyMapping: only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping implements Comparable<KeyMapping> {
    // Every mapping by name, in creation order (vanilla's ALL).
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private final KeyConflictContext conflictContext;
    private final KeyModifier modifier;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, InputConstants.Type.KEYSYM.m_84895_(keyCode), category);
    }

    public KeyMapping(String name, KeyConflictContext conflictContext, KeyModifier modifier, InputConstants.Key key, String category) {
        this.name = name;
        this.category = category;
        this.key = key;
        this.conflictContext = conflictContext;
        this.modifier = modifier;
        ALL.put(name, this);
    }

    // Forge's getKey
    public KeyModifier getKeyModifier() {
        return modifier;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    // isDown (Forge: only while its context and modifier are active)
    public boolean m_90857_() {
        return isDown && conflictContext.isActive() && modifier.isActive();
    }

    // consumeClick
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    // setDown
    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    @Override
    public int compareTo(KeyMapping o) {
        // Compares raw keys; Minecraft sorts categories by a fixed order, then names by their
        // translated text.
        int c = category.compareTo(o.category);
        return c != 0 ? c : name.compareTo(o.name);
    }

    @Override
    public String toString() {
        return name;
    }

    // The mappings a key press reaches: those whose modifier is held win over plain ones.
    private static List<KeyMapping> reached(InputConstants.Key key) {
        List<KeyMapping> withModifier = new ArrayList<>(), plain = new ArrayList<>();
        for (KeyMapping m : ALL.values()) {
            if (m.key != key || !m.conflictContext.isActive()) continue;
            if (m.modifier == KeyModifier.NONE) plain.add(m);
            else if (m.modifier.isActive()) withModifier.add(m);
        }
        return withModifier.isEmpty() ? plain : withModifier;
    }

    // host: a press of the key counts one click on the mappings it reaches (vanilla's click)
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : reached(key)) m.clickCount++;
    }

    // host: the key is held or released (vanilla's set)
    public static void set(InputConstants.Key key, boolean down) {
        if (down) {
            for (KeyMapping m : reached(key)) m.m_7249_(true);
        } else {
            for (KeyMapping m : ALL.values()) if (m.key == key) m.m_7249_(false);
        }
    }

    // releaseAll: opening a screen lets go of every mapping
    static void releaseAll() {
        // Pending clicks survive here; Minecraft's release also sets clickCount to 0, so a click
        // queued before a screen opened is still consumed afterwards.
        for (KeyMapping m : ALL.values()) m.isDown = false;
    }

    // host: a mapping by its full name ("key.epicclassmod.reload"), its last part ("reload"),
    // or its single-character key ("C"); null when none matches
    public static KeyMapping find(String text) {
        KeyMapping byName = ALL.get(text);
        if (byName != null) return byName;
        for (KeyMapping m : ALL.values()) if (m.name.endsWith("." + text)) return m;
        if (text.length() == 1) {
            int code = Character.toUpperCase(text.charAt(0));
            KeyMapping found = null;
            for (KeyMapping m : ALL.values()) {
                if (m.key.m_84868_() != InputConstants.Type.KEYSYM || m.key.m_84873_() != code) continue;
                if (m.modifier == KeyModifier.NONE) return m;
                if (found == null) found = m;
            }
            return found;
        }
        return null;
    }
}
