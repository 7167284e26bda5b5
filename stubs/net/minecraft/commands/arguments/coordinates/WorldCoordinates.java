// Stand-in for Minecraft's WorldCoordinates: only what this mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Three coordinates, each absolute or relative to the source ("~", "~2"). */
public class WorldCoordinates implements Coordinates {
    static final SimpleCommandExceptionType ERROR_NOT_COMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    static final SimpleCommandExceptionType ERROR_EXPECTED_DOUBLE = new SimpleCommandExceptionType(new LiteralMessage("Expected a coordinate"));

    private record Coordinate(boolean relative, double value) {
        double get(double origin) { return relative ? origin + value : value; }
    }

    private final Coordinate x, y, z;

    private WorldCoordinates(Coordinate x, Coordinate y, Coordinate z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 o = source.m_81371_();
        return new Vec3(x.get(o.f_82479_), y.get(o.f_82480_), z.get(o.f_82481_));
    }

    /** centerCorrect: a whole absolute x or z names the block, so it is moved to the block's centre. */
    static WorldCoordinates parse(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        int start = reader.getCursor();
        Coordinate cx = coordinate(reader, centerCorrect);
        if (!reader.canRead() || reader.peek() != ' ') { reader.setCursor(start); throw ERROR_NOT_COMPLETE.createWithContext(reader); }
        reader.skip();
        Coordinate cy = coordinate(reader, false);
        if (!reader.canRead() || reader.peek() != ' ') { reader.setCursor(start); throw ERROR_NOT_COMPLETE.createWithContext(reader); }
        reader.skip();
        Coordinate cz = coordinate(reader, centerCorrect);
        return new WorldCoordinates(cx, cy, cz);
    }

    private static Coordinate coordinate(StringReader reader, boolean centerCorrect) throws CommandSyntaxException {
        if (!reader.canRead()) throw ERROR_EXPECTED_DOUBLE.createWithContext(reader);
        // A ^ local coordinate gets no check of its own here and fails in readDouble. Minecraft
        // reports that world and local coordinates cannot be mixed.
        boolean relative = reader.peek() == '~';
        if (relative) reader.skip();
        if (!reader.canRead() || reader.peek() == ' ') {
            if (!relative) throw ERROR_EXPECTED_DOUBLE.createWithContext(reader);
            return new Coordinate(true, 0);
        }
        int start = reader.getCursor();
        double v = reader.readDouble();
        String text = reader.getString().substring(start, reader.getCursor());
        if (!relative && centerCorrect && !text.contains(".")) v += 0.5;
        return new Coordinate(relative, v);
    }
}
