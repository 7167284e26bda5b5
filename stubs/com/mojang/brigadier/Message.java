// Stand-in for Brigadier's Message: only what this mod calls.
package com.mojang.brigadier;

/** A text shown to the user (e.g. an error). */
public interface Message {
    String getString();
}
