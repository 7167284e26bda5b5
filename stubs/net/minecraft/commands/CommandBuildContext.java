// Stand-in for Minecraft's CommandBuildContext: only what this mod calls.
package net.minecraft.commands;

/** Registry access for argument types while commands are built (nothing here needs it). */
public interface CommandBuildContext {
}
