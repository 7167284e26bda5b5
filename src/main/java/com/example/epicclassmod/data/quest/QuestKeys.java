/*
 * Reads quest offers and their keys from objects of unknown type through reflection. offersFrom
 * looks for a List first in a declared field named offers, then in a public no-argument offers()
 * method. keyFrom tries a fixed list of method names, then field names, and returns the first
 * non-empty String. Each reflective failure is swallowed, so the methods return an empty list or
 * null instead of throwing.
 */
package com.example.epicclassmod.data.quest;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * NPCデータの offers を取り出し、各 offer から key を取り出すユーティリティ。
 * メソッド名・フィールド名の揺れにはリフレクションで対応する。
 */
public final class QuestKeys {
    private QuestKeys() {}

    /** offers を取り出して List を返す（無ければ空リスト）。 */
    public static List<Object> offersFrom(Object npcData) {
        if (npcData == null) return List.of();
        // まずフィールド "offers" を試す
        try {
            // getDeclaredField sees only the runtime class's own fields, not inherited ones.
            Field f = npcData.getClass().getDeclaredField("offers");
            f.setAccessible(true);
            Object v = f.get(npcData);
            // The found list is returned as is, with an unchecked cast; the List.of() fallback
            // cannot be modified.
            if (v instanceof List<?>) return (List<Object>) (List<?>) v;
        } catch (Throwable ignore) {}
        // 次にメソッド offers() を試す
        try {
            Method m = npcData.getClass().getMethod("offers");
            Object v = m.invoke(npcData);
            if (v instanceof List<?>) return (List<Object>) (List<?>) v;
        } catch (Throwable ignore) {}
        return List.of();
    }

    /** offer から空でない key を取り出す（見つからなければ null）。 */
    public static String keyFrom(Object offer) {
        if (offer == null) return null;
        // 1) メソッド名で順にトライ
        String[] methodCandidates = {"questKey", "key", "titleKey", "translateKey", "getKey", "getTitleKey", "getTranslateKey"};
        for (String name : methodCandidates) {
            try {
                Method m = offer.getClass().getMethod(name);
                Object v = m.invoke(offer);
                // A non-String or empty result moves on to the next candidate name.
                if (v instanceof String s && !s.isEmpty()) return s;
            } catch (Throwable ignore) {}
        }
        // 2) フィールド名で順にトライ
        String[] fieldCandidates = {"key", "titleKey", "translateKey"};
        for (String name : fieldCandidates) {
            try {
                Field f = offer.getClass().getDeclaredField(name);
                f.setAccessible(true);
                Object v = f.get(offer);
                if (v instanceof String s && !s.isEmpty()) return s;
            } catch (Throwable ignore) {}
        }
        return null;
    }
}
