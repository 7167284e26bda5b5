package com.example.epicclassmod.integration.epicfight;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Plays the Epic Fight sorcerer casting intro, then chains into the looping
 * hold animation once the intro is about to end, until stopped.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EfCasting {

    /** Compile-time switch for the casting animations. */
    public static final boolean ENABLED = true;

    /** Ticks trimmed off the intro so the hold starts just before the
     *  intro ends instead of after it. */
    private static final int CHAIN_EARLY_TICKS = 2;

    /** Pending loop-start per active caster. The value is the number of
     *  ticks remaining until we swap intro → hold. Absent means the caster
     *  isn't in the chain window. */
    private static final Map<UUID, Integer> CHAIN = new ConcurrentHashMap<>();

    /**
     * Static holder with no instances.
     */
    private EfCasting() {}

    /** Call at cast start. Plays the intro animation; the tick handler below
     *  swaps in the looping hold once the intro is nearly done. */
    public static void playLoop(ServerPlayer sp) {
        // Without an Epic Fight patch nothing plays and no chain entry is added.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch == null) return;
        patch.playAnimationSynchronized(EfCombat.SORCERER_CASTING, 0F);
        // Calling this again for a caster already in the window restarts the countdown from the
        // full intro length.
        CHAIN.put(sp.m_20148_(), introTicks());
    }

    /** Call on cancel / complete / death. Idempotent. */
    public static void stop(ServerPlayer sp) {
        // Drop any pending chain so the tick handler doesn't kick in a hold
        // loop on a player whose cast was just stopped.
        CHAIN.remove(sp.m_20148_());
        // The chain entry is dropped before the patch lookup, so it is cleared even when no patch
        // exists.
        ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
        if (patch != null) {
            // Both clips are stopped because the caster may be in either the intro or the hold.
            patch.stopPlaying(EfCombat.SORCERER_CASTING);
            patch.stopPlaying(EfCombat.SORCERER_CASTING_HOLD);
        }
    }

    /** Ticks until we should swap from intro → hold, derived from the intro
     *  animation's length scaled by 1.15. Floors at 1. */
    private static int introTicks() {
        // Divided by 1.15 so the countdown is shorter than the clip's stored length.
        float seconds = ((StaticAnimation) EfCombat.SORCERER_CASTING.get()).getTotalTime()
            / EfCombat.CAST_SPEED;
        // A 2.3 s intro gives 2.0 s, 40 ticks, minus 2 early ticks, 38; very short clips still
        // wait one tick.
        return Math.max((int) (seconds * 20F) - CHAIN_EARLY_TICKS, 1);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;
        Integer left = CHAIN.get(sp.m_20148_());
        if (left == null) return;
        // A value of 1 or below fires the hold on this tick and removes the entry, so the hold
        // plays once.
        if (left <= 1) {
            CHAIN.remove(sp.m_20148_());
            ServerPlayerPatch patch = EpicFightCapabilities.getEntityPatch(sp, ServerPlayerPatch.class);
            if (patch != null) patch.playAnimationSynchronized(EfCombat.SORCERER_CASTING_HOLD, 0F);
        } else {
            // The entry counts down by one per server tick at the END phase.
            CHAIN.put(sp.m_20148_(), left - 1);
        }
    }

    /**
     * Logout removes the entry so a rejoin starts with no pending hold.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Don't leak CHAIN entries across sessions.
        CHAIN.remove(e.getEntity().m_20148_());
    }
}
