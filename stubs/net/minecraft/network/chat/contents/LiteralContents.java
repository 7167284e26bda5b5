// Stand-in for Minecraft's LiteralContents: only what this mod calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** Plain text. */
public record LiteralContents(String text) implements ComponentContents {
}
