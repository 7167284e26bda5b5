// Stand-in for Minecraft's BlockPosArgument: only what this mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** "x y z" naming a block. */
public class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        return BlockPos.m_274446_(context.getArgument(name, Coordinates.class).getPosition(context.getSource()));
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        // Here an absolute 1.5 is floored to block 1. Minecraft rejects decimals for block
        // positions and also accepts ^ local coordinates.
        return WorldCoordinates.parse(reader, false);
    }
}
