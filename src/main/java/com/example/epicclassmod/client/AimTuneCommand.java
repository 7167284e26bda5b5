/*
 * Registers a client-side /aimtune command that reports and overwrites the static tuning fields on
 * EfAimPitch. Argument nodes nest, so values must come in the order torso, chest, rootAir, clamp,
 * and any such prefix of at least two values is accepted; a single number has no executing node.
 * Each executing node rereads every argument on its path, writes only those fields, leaves the
 * rest unchanged, then echoes all four values back. floatArg is built without bounds, so any float
 * is stored as typed.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.integration.epicfight.EfAimPitch;
import com.mojang.brigadier.arguments.FloatArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only /aimtune command to set affected part fractions at runtime.
 * Usage examples:
 *  /aimtune               -> print current values
 *  /aimtune 0.8 0.6       -> torso=0.8, chest=0.6
 *  /aimtune 1.0 0.7 0.25  -> torso=1.0, chest=0.7, rootAir=0.25
 *  /aimtune 1.0 0.7 0.25 45 -> also set clamp degrees to 45
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AimTuneCommand {
    /**
     * Only static members are used, so no instance is ever made.
     */
    private AimTuneCommand() {}

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent e) {
        e.getDispatcher().register(
            Commands.m_82127_("aimtune")
                .executes(ctx -> {
                    // Bare /aimtune only reports; returning 1 tells brigadier the command
                    // succeeded.
                    ctx.getSource().m_243053_(Component.m_237113_(current()));
                    return 1;
                })
                .then(Commands.m_82129_("torso", FloatArgumentType.floatArg())
                    .then(Commands.m_82129_("chest", FloatArgumentType.floatArg())
                        .executes(ctx -> {
                            // In the two-argument form, rootAirFrac and clampDeg keep their
                            // previous values.
                            EfAimPitch.torsoFrac = FloatArgumentType.getFloat(ctx, "torso");
                            EfAimPitch.chestFrac = FloatArgumentType.getFloat(ctx, "chest");
                            ctx.getSource().m_243053_(Component.m_237113_(current()));
                            return 1;
                        })
                        .then(Commands.m_82129_("rootAir", FloatArgumentType.floatArg())
                            .executes(ctx -> {
                                EfAimPitch.torsoFrac = FloatArgumentType.getFloat(ctx, "torso");
                                EfAimPitch.chestFrac = FloatArgumentType.getFloat(ctx, "chest");
                                EfAimPitch.rootAirFrac = FloatArgumentType.getFloat(ctx, "rootAir");
                                ctx.getSource().m_243053_(Component.m_237113_(current()));
                                return 1;
                            })
                            .then(Commands.m_82129_("clamp", FloatArgumentType.floatArg())
                                .executes(ctx -> {
                                    // The full form, e.g. /aimtune 1.0 0.7 0.25 45, sets clampDeg
                                    // to 45 along with the three fractions.
                                    EfAimPitch.torsoFrac = FloatArgumentType.getFloat(ctx, "torso");
                                    EfAimPitch.chestFrac = FloatArgumentType.getFloat(ctx, "chest");
                                    EfAimPitch.rootAirFrac = FloatArgumentType.getFloat(ctx, "rootAir");
                                    EfAimPitch.clampDeg = FloatArgumentType.getFloat(ctx, "clamp");
                                    ctx.getSource().m_243053_(Component.m_237113_(current()));
                                    return 1;
                                })
                            )
                        )
                    )
                )
        );
    }

    /**
     * Fractions print with two decimals and clamp with none, so 0.8 shows as 0.80 and 45 as 45°;
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    private static String current() {
        return String.format("aimtune: torso=%.2f chest=%.2f rootAir=%.2f clamp=%.0f°",
                EfAimPitch.torsoFrac, EfAimPitch.chestFrac, EfAimPitch.rootAirFrac, EfAimPitch.clampDeg);
    }
}
