// Stand-in for Minecraft's ComponentContents: only what this mod calls.
package net.minecraft.network.chat;

/** What a component says by itself, without its siblings. */
public interface ComponentContents {
    /** The text of the contents as a reader would see it. */
    String text();
}
