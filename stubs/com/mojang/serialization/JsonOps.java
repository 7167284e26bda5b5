// Stand-in for DataFixerUpper's JsonOps: only what this mod calls.
package com.mojang.serialization;

/** The JSON format; the only format the codecs here read. */
public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}
}
