// Stand-in for Minecraft's Unit: only what this mod calls.
package net.minecraft.util;

/** The single "no value" value. */
public enum Unit {
    INSTANCE
}
