// Stand-in for Minecraft's GsonHelper: only what this mod calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;

/** Typed JSON access that throws JsonSyntaxException on missing or mistyped members. */
public class GsonHelper {
    private GsonHelper() {}

    /** parse: the reader's content as a JSON object */
    public static JsonObject m_13859_(Reader reader) {
        // Gson's JsonParser.parseReader reads leniently, where Minecraft's GsonHelper parse is
        // strict.
        return m_13918_(JsonParser.parseReader(reader), "root");
    }

    /** convertToJsonObject */
    public static JsonObject m_13918_(JsonElement e, String name) {
        if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        // The message prints the element itself, where Minecraft names only its kind, such as an
        // array.
        throw new JsonSyntaxException("Expected " + name + " to be a JsonObject, was " + e);
    }

    /** getAsJsonObject(object, member) */
    public static JsonObject m_13930_(JsonObject o, String member) {
        if (!o.has(member)) throw new JsonSyntaxException("Missing " + member + ", expected to find a JsonObject");
        return m_13918_(o.get(member), member);
    }

    /** getAsString(object, member) */
    public static String m_13906_(JsonObject o, String member) {
        JsonElement e = o.get(member);
        if (e == null) throw new JsonSyntaxException("Missing " + member + ", expected to find a string");
        if (e.isJsonPrimitive()) return e.getAsString();
        throw new JsonSyntaxException("Expected " + member + " to be a string, was " + e);
    }

    /** getAsJsonArray(object, member) */
    public static JsonArray m_13933_(JsonObject o, String member) {
        JsonElement e = o.get(member);
        if (e == null) throw new JsonSyntaxException("Missing " + member + ", expected to find a JsonArray");
        if (e.isJsonArray()) return e.getAsJsonArray();
        throw new JsonSyntaxException("Expected " + member + " to be a JsonArray, was " + e);
    }
}
