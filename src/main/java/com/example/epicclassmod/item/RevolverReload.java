package com.example.epicclassmod.item;

import com.example.epicclassmod.init.ModSounds;
import com.example.epicclassmod.integration.epicfight.EfCombat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

/**
 * Server-side reload timing + animation for the western revolver. A reload plays
 * part1, then part2, and refills the magazine once part2 has run out.
 *
 * Timing is derived from each animation's own {@code totalTime}, so retiming a
 * reload is an edit to the animation, never to this class. The spin sound plays
 * {@value #SPIN_EARLY_TICKS} ticks before part1 ends.
 *
 * A held gun that is empty and has no reload in flight starts one automatically.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RevolverReload {

    /** Divisor applied when converting an animation's total time to game ticks. */
    private static final float ANIM1_SECONDS = 0.85f;
    /** Ticks before part1 ends that the spin sound is played. */
    private static final long SPIN_EARLY_TICKS = 10;

    /**
     * @param dueAt    gameTime to release this stage
     * @param spinAt   gameTime to play the spin sound (0 = already played)
     * @param stage    0 = part1 waiting to finish, 1 = part2 waiting to finish
     */
    private static final class Job {
        final ServerPlayer player;
        final ItemStack stack;
        int stage = 0;
        long dueAt;
        long spinAt;
        Job(ServerPlayer p, ItemStack s, long dueAt, long spinAt) {
            this.player = p; this.stack = s; this.dueAt = dueAt; this.spinAt = spinAt;
        }
    }

    private static final Map<UUID, Job> JOBS = new HashMap<>();

    private RevolverReload() {}

    private static long ticks(AnimationManager.AnimationAccessor<StaticAnimation> acc) {
        float s = ((StaticAnimation) acc.get()).getTotalTime(); // seconds
        // The total time is scaled by 20 ticks per second and divided by ANIM1_SECONDS, with at
        // least 1 tick. For example, 1.7 s gives 1.7*20/0.85 = 40 ticks.
        return Math.max(1, (long) (s * 20f / ANIM1_SECONDS));   // game ticks
    }

    /** Start a reload if the player holds a gun and has no reload in flight. */
    public static void begin(ServerPlayer sp) {
        // At most one job exists per player; a second begin during a reload is ignored.
        if (sp == null || JOBS.containsKey(sp.m_20148_())) return;
        ItemStack gun = sp.m_21205_();
        if (!(gun.m_41720_() instanceof WesternRevolverItem)) return;
        // The flag is set before the job is stored, which blocks firing and fanning on this stack
        // right away.
        RevolverAmmo.setReloading(gun, true);

        EfCombat.playReloadPart1(sp);
        long now = sp.m_9236_().m_46467_();
        long p1Ticks = ticks(EfCombat.REVOLVER_RELOAD_1);
        long spinTicks = Math.max(1, SPIN_EARLY_TICKS);
        JOBS.put(sp.m_20148_(),
                new Job(sp, gun, now + p1Ticks, now + Math.max(0, p1Ticks - spinTicks)));
    }

    /** True while this player has a reload job in flight. */
    public static boolean isReloading(ServerPlayer sp) {
        return sp != null && JOBS.containsKey(sp.m_20148_());
    }

    /** Abandon a job cleanly: unlock so the gun can be reloaded/fired again. */
    private static void cancel(Job job) {
        RevolverAmmo.setReloading(job.stack, false);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        // Advance active reload jobs.
        Iterator<Job> it = JOBS.values().iterator();
        while (it.hasNext()) {
            Job job = it.next();
            ServerPlayer sp = job.player;
            // The flag is cleared on the job's stack even when the player is gone, so the gun
            // isn't left locked.
            if (sp == null || sp.m_213877_() || !sp.m_6084_()) { cancel(job); it.remove(); continue; }

            ItemStack gun = sp.m_21205_();
            // Switching to another stack instance abandons the reload without granting ammo.
            if (gun != job.stack || !(gun.m_41720_() instanceof WesternRevolverItem)) {
                cancel(job);
                it.remove();
                continue;
            }

            // Spin-gun sound, a little before part1 ends.
            if (job.spinAt != 0 && sp.m_9236_().m_46467_() >= job.spinAt) {
                // Using 0 as a "played" marker means the sound plays once.
                job.spinAt = 0;
                sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                        ModSounds.REVOLVER_SPIN.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
            }

            // Part2 starts from the current time, not the old dueAt, so a late tick pushes the
            // refill back instead of shortening part2.
            if (sp.m_9236_().m_46467_() < job.dueAt) continue;

            if (job.stage == 0) {
                // part1 finished → play part2 and wait for it to run out.
                EfCombat.playReloadPart2(sp);
                job.stage = 1;
                job.dueAt = sp.m_9236_().m_46467_() + ticks(EfCombat.REVOLVER_RELOAD_2);
            } else {
                // part2 complete → grant the ammo and unlock the gun.
                RevolverAmmo.refill(gun);
                RevolverAmmo.setReloading(gun, false);
                sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                        SoundEvents.f_12011_, SoundSource.PLAYERS, 0.5f, 1.7f);
                it.remove();
            }
        }

        // Zero-ammo sweep: any held gun stuck at 0 with no job → start one.
        if (event.getServer() != null) sweep(event.getServer());
    }

    private static void sweep(MinecraftServer server) {
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            // Players with a job in flight are skipped, so their flag is left alone.
            if (sp.m_213877_() || !sp.m_6084_() || JOBS.containsKey(sp.m_20148_())) continue;
            ItemStack gun = sp.m_21205_();
            if (!(gun.m_41720_() instanceof WesternRevolverItem)) continue;
            // A flag with no job behind it is cleared here, so a gun is never stuck as reloading.
            if (RevolverAmmo.isReloading(gun)) RevolverAmmo.setReloading(gun, false); // defensive unstick
            // An uninitialised stack reads as full, so only a gun actually emptied starts an
            // auto-reload.
            if (RevolverAmmo.get(gun) <= 0) begin(sp);
        }
    }
}
