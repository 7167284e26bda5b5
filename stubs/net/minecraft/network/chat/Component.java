// Stand-in for Minecraft's Component: only what this mod calls.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;

import java.util.List;

/** Chat text: contents, a style and sibling components appended after it. */
public interface Component extends FormattedText {
    /** getStyle */
    Style m_7383_();

    /** getContents */
    ComponentContents m_214077_();

    /** getSiblings */
    List<Component> m_7360_();

    /** The contents followed by every sibling's text. */
    @Override
    default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().text());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }

    /** plainCopy: same contents, no style or siblings */
    default MutableComponent m_6879_() { return MutableComponent.m_237204_(m_214077_()); }

    /** copy: same contents, style and siblings */
    default MutableComponent m_6881_() {
        MutableComponent c = m_6879_().m_6270_(m_7383_());
        // Each sibling is copied in turn here, whereas Minecraft's copy puts the same sibling
        // instances into a new list.
        for (Component s : m_7360_()) c.m_7220_(s.m_6881_());
        return c;
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.m_237204_(new LiteralContents(text));
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.m_237204_(new TranslatableContents(key, null));
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.m_237204_(new TranslatableContents(key, args));
    }

    /** empty */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** JSON form of components: {"text"|"translate"+"with", "color", "bold", "italic", "font", "extra"}. */
    public static class Serializer {
        private static final Gson GSON = new Gson();

        private Serializer() {}

        /** toJson */
        public static String m_130703_(Component c) {
            return GSON.toJson(toJsonTree(c));
        }

        /** fromJson(String): null for "null"; throws JsonParseException on malformed input */
        public static MutableComponent m_130701_(String json) {
            JsonElement e = JsonParser.parseString(json);
            return e == null || e.isJsonNull() ? null : m_130691_(e);
        }

        /** fromJson(JsonElement) */
        public static MutableComponent m_130691_(JsonElement e) {
            if (e == null || e.isJsonNull()) return null;
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent out = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    MutableComponent c = m_130691_(part);
                    if (out == null) out = c; else out.m_7220_(c);
                }
                if (out == null) throw new JsonParseException("Unexpected empty array of components");
                return out;
            }
            // Only text and translate contents are read, so keybind, score, selector and nbt
            // objects throw here although Minecraft accepts them.
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) c = m_237113_(o.get("text").getAsString());
            else if (o.has("translate")) {
                String key = o.get("translate").getAsString();
                if (o.has("with")) {
                    JsonArray with = o.getAsJsonArray("with");
                    Object[] args = new Object[with.size()];
                    for (int i = 0; i < args.length; i++) {
                        JsonElement a = with.get(i);
                        MutableComponent ac = m_130691_(a);
                        boolean plain = a.isJsonPrimitive() || (ac.m_7360_().isEmpty() && ac.m_7383_().m_131179_()
                                && ac.m_214077_() instanceof LiteralContents);
                        args[i] = plain ? ac.getString() : ac;
                    }
                    c = m_237110_(key, args);
                } else c = m_237115_(key);
            } else throw new JsonParseException("Don't know how to turn " + e + " into a Component");
            // Only color, bold, italic, font and extra are read, and toJsonTree writes only these
            // too. Keys such as underlined, clickEvent, hoverEvent and insertion are ignored,
            // unlike in Minecraft.
            Style s = Style.f_131099_;
            if (o.has("color")) s = s.m_131148_(TextColor.m_131268_(o.get("color").getAsString()));
            if (o.has("bold")) s = s.m_131136_(o.get("bold").getAsBoolean());
            if (o.has("italic")) s = s.m_131155_(o.get("italic").getAsBoolean());
            if (o.has("font")) s = s.m_131150_(new ResourceLocation(o.get("font").getAsString()));
            c.m_6270_(s);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(m_130691_(x));
            return c;
        }

        private static JsonElement toJsonTree(Component c) {
            JsonObject o = new JsonObject();
            if (c.m_214077_() instanceof TranslatableContents t) {
                o.addProperty("translate", t.m_237508_());
                if (t.m_237523_().length > 0) {
                    JsonArray with = new JsonArray();
                    for (Object a : t.m_237523_())
                        with.add(a instanceof Component ac ? toJsonTree(ac) : new JsonPrimitive(String.valueOf(a)));
                    o.add("with", with);
                }
            } else o.addProperty("text", c.m_214077_().text());
            Style s = c.m_7383_();
            if (s.m_131135_() != null) o.addProperty("color", s.m_131135_().m_131274_());
            if (s.boldRaw() != null) o.addProperty("bold", s.boldRaw());
            if (s.italicRaw() != null) o.addProperty("italic", s.italicRaw());
            if (s.fontRaw() != null) o.addProperty("font", s.fontRaw().toString());
            if (!c.m_7360_().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (Component x : c.m_7360_()) extra.add(toJsonTree(x));
                o.add("extra", extra);
            }
            return o;
        }
    }
}
