// Stand-in for Minecraft's Coordinates: only what this mod calls.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Typed coordinates, resolved against the command source's position. */
public interface Coordinates {
    Vec3 getPosition(CommandSourceStack source);
}
