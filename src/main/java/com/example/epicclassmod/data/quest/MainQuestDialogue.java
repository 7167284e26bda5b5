/*
 * Turns a quest title key into dialogue pages. It first tries JSON pages from MainDialogueJsons
 * under the raw key, then under the key with the "gui.epicclassmod.quest." prefix, and otherwise
 * builds pages from language keys. When no language key exists either, it returns one literal
 * placeholder page, so any non-empty key gives a non-empty list.
 */
package com.example.epicclassmod.data.quest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public final class MainQuestDialogue {
    private MainQuestDialogue() {}

    public static List<Component> pagesByTitleKey(String rawKey) {
        List<Component> out = new ArrayList<>();
        if (rawKey == null || rawKey.isEmpty()) return out;

        final String PREFIX = "gui.epicclassmod.quest.";

        List<Component> fromJson = MainDialogueJsons.get(rawKey);
        if (!fromJson.isEmpty()) return fromJson;

        // Keys that already start with "gui." are used as they are. A key such as "main.3" becomes
        // "gui.epicclassmod.quest.main.3".
        String fullKey = rawKey;
        if (!fullKey.startsWith("gui.")) {
            fullKey = PREFIX + fullKey;
        }
        fromJson = MainDialogueJsons.get(fullKey);
        if (!fromJson.isEmpty()) return fromJson;

        // Fall back to lang-file pages when no JSON dialogue exists
        Language lang = Language.m_128107_();
        // Strips the prefix again: "gui.epicclassmod.quest.main.3" gives "main.3", so the page
        // keys become "dialogue.ecm.main.3.p1", "dialogue.ecm.main.3.p2" and
        // "dialogue.ecm.main.3.p3_final". A key that starts with "gui." but not with the prefix
        // stays whole.
        String base = fullKey;
        if (base.startsWith(PREFIX)) base = base.substring(PREFIX.length());
        if (base.isEmpty()) base = rawKey.replace(PREFIX, "");

        String k1 = "dialogue.ecm." + base + ".p1";
        String k2 = "dialogue.ecm." + base + ".p2";
        String k3 = "dialogue.ecm." + base + ".p3_final";

        // A page is added only when lang.m_6722_ is true for its key, always in the order p1, p2,
        // p3_final. Any of the three may be skipped.
        if (lang.m_6722_(k1)) out.add(Component.m_237115_(k1));
        if (lang.m_6722_(k2)) out.add(Component.m_237115_(k2));
        if (lang.m_6722_(k3)) out.add(Component.m_237115_(k3));

        if (out.isEmpty()) {
            out.add(Component.m_237113_("[Missing dialogue for " + base + "]"));
        }
        return out;
    }
}
