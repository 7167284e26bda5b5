// Stand-in for Minecraft's FormattedText: only what this mod calls.
package net.minecraft.network.chat;

/** Text that can be read back as a plain string. */
public interface FormattedText {
    String getString();
}
