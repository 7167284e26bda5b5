// Stand-in for Minecraft's DirectionProperty: only what this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

import net.minecraft.core.Direction;

/** A property over a set of directions. */
public class DirectionProperty extends Property<Direction> {
    protected DirectionProperty(String name, Collection<Direction> values) { super(name, values); }

    /** create(name, values). */
    public static DirectionProperty create(String name, Direction... values) {
        return new DirectionProperty(name, java.util.List.of(values));
    }
}
