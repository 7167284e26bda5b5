// Stand-in for Forge's ClientCommandHandler: only what this mod calls.
package net.minecraftforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;

// Commands that run on the client only; a typed command is tried here before it goes to the server.
public class ClientCommandHandler {
    private static CommandDispatcher<CommandSourceStack> commands;

    // host: builds the client command tree (Forge does this on joining a world)
    public static void init() {
        commands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands, new CommandBuildContext() {}));
    }

    // True when the command (without its slash) is a client command: it ran, or its error was shown.
    public static boolean runCommand(String command) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (commands == null || player == null) return false;
        CommandSourceStack source = new CommandSourceStack(m -> player.m_5661_(m, false), player.m_20182_(), null,
                player.permissionLevel(), player.m_7755_().getString(), null, player);
        ParseResults<CommandSourceStack> parse = commands.parse(command, source);
        if (parse.getContext().getNodes().isEmpty()) return false;
        try {
            commands.execute(parse);
        } catch (CommandSyntaxException e) {
            player.m_5661_(Component.m_237113_(e.getMessage()), false);
        }
        return true;
    }
}
