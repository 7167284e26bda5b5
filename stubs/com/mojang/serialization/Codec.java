// Stand-in for DataFixerUpper's Codec: only what this mod calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** Decodes a value from JSON. */
public interface Codec<A> {
    DataResult<A> parse(JsonOps ops, JsonElement input);

    /** This codec as the value of one field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return obj -> {
            JsonElement e = obj.get(name);
            if (e == null) return DataResult.error(() -> "No key " + name + " in " + obj);
            return self.parse(JsonOps.INSTANCE, e);
        };
    }
}
