package com.example.epicclassmod.item;

import com.example.epicclassmod.integration.epicfight.EfCombat;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncHeadshotTargetPacket;
import com.example.epicclassmod.spell.PlayerAim;
import com.example.epicclassmod.world.entity.SummonSpellTags;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side headshot aim for the revolver. While a player aims, every server
 * tick picks the living target closest to the look direction — inside the aim
 * cone, within {@link #RANGE} and with a clear line of sight from the eye — and
 * sends its entity id to that player's client for the reticle. The next shot
 * takes the locked target via {@link #consume}.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HeadshotAim {

    private HeadshotAim() {}

    /** Maximum target range, in blocks. */
    public static final double RANGE = 28.0;
    /** Half-angle of the target cone around the look direction, in degrees. */
    private static final double CONE_DEG = 22.0;
    /** Aiming ends this many ticks after the last {@link #begin}. */
    private static final int TIMEOUT_TICKS = 120;
    /** The hold pose is chained this many ticks before the aim animation ends. */
    private static final int CHAIN_EARLY_TICKS = 2;

    /**
     * One-element arrays let the tick loop change counters and the target in place, since record
     * fields are final.
     */
    private record Aim(ItemStack stack, int[] chain, int[] time, int[] targetId) {}

    /** Active aims by player. The stored stack is compared by identity each
     *  tick, so switching to another stack ends the aim. */
    private static final Map<UUID, Aim> AIMING = new HashMap<>();

    /** Starts aiming with the main-hand revolver, or refreshes the timeout of
     *  an aim already running. */
    public static void begin(final ServerPlayer sp) {
        if (sp == null) return;
        Aim aim = AIMING.get(sp.m_20148_());
        if (aim != null) {
            // A repeated begin only restores the timeout; the animation, sound and stored stack
            // stay as they are.
            aim.time()[0] = TIMEOUT_TICKS;
            return;
        }
        ItemStack hand = sp.m_21205_();
        if (!(hand.m_41720_() instanceof WesternRevolverItem)) {
            return; // only a main-hand revolver aims
        }
        EfCombat.playHeadshotAim(sp);
        RevolverAmmo.setAiming(hand, true);
        // The chain delay ends the aim animation 2 ticks early and is at least 1, so the hold pose
        // always plays once.
        AIMING.put(sp.m_20148_(), new Aim(hand,
                new int[] { Math.max(1, EfCombat.headshotAimTicks() - CHAIN_EARLY_TICKS) },
                new int[] { TIMEOUT_TICKS }, new int[] { -1 }));
        sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                SoundEvents.f_12490_.m_203334_(), SoundSource.PLAYERS, 0.35F, 1.6F);
    }

    /** True while this player has an active aim. */
    public static boolean isAiming(final ServerPlayer sp) {
        return sp != null && AIMING.containsKey(sp.m_20148_());
    }

    /** Ends aiming and returns the locked target, or null if nothing was locked
     *  or the target is no longer a living entity. */
    public static LivingEntity consume(final ServerPlayer sp) {
        // The aim is removed before the target is resolved, so a shot always ends the aim, even
        // with no target.
        Aim aim = AIMING.remove(sp.m_20148_());
        if (aim != null) {
            RevolverAmmo.setAiming(aim.stack(), false);
        }
        // Clears the client reticle even when no aim was running.
        sendTarget(sp, -1);
        if (aim == null || aim.targetId()[0] < 0) return null;
        net.minecraft.world.entity.Entity e =
                sp.m_9236_().m_6815_(aim.targetId()[0]);
        // The id can point at an entity that died or was replaced since the last tick, so it is
        // checked again here.
        return (e instanceof LivingEntity le && le.m_6084_()) ? le : null;
    }

    /** Ends the aim without firing and stops the aim animation. */
    private static void cancel(final ServerPlayer sp) {
        Aim aim = AIMING.remove(sp.m_20148_());
        if (aim != null) {
            RevolverAmmo.setAiming(aim.stack(), false);
        }
        EfCombat.stopHeadshotAim(sp);
        sendTarget(sp, -1);
    }

    /** Cancels the aim if the player is currently aiming. */
    public static void cancelIfAiming(final ServerPlayer sp) {
        if (sp != null && AIMING.containsKey(sp.m_20148_())) {
            cancel(sp);
        }
    }

    private static void sendTarget(final ServerPlayer sp, final int entityId) {
        ModNetwork.sendTo(sp, new SyncHeadshotTargetPacket(entityId));
    }

    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.getServer() == null) return;
        // Clear leftover aiming flags on revolvers held by players who are not aiming.
        for (ServerPlayer p : event.getServer().m_6846_().m_11314_()) {
            if (AIMING.containsKey(p.m_20148_())) continue;
            ItemStack held = p.m_21205_();
            if (held.m_41720_() instanceof WesternRevolverItem && RevolverAmmo.isAiming(held)) {
                RevolverAmmo.setAiming(held, false);
            }
        }
        if (AIMING.isEmpty()) return;
        Iterator<Map.Entry<UUID, Aim>> it = AIMING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Aim> entry = it.next();
            ServerPlayer sp = event.getServer().m_6846_()
                    .m_11259_(entry.getKey());
            Aim aim = entry.getValue();
            // Offline, removed or dead players lose their aim. No animation or packet is sent to
            // them, but the flag on the stack is still cleared.
            if (sp == null || sp.m_213877_() || !sp.m_6084_()) {
                it.remove();
                if (aim.stack() != null) {
                    RevolverAmmo.setAiming(aim.stack(), false);
                }
                continue;
            }
            // Keep the body turned with the head while aiming.
            if (!sp.m_20159_()) sp.m_5618_(sp.m_6080_());
            ItemStack gun = sp.m_21205_();
            // Compared by identity: any other stack, even an equal one, ends the aim. Reloading
            // also ends it, and so does running out of time; the timeout counts down only on this
            // path.
            if (gun != aim.stack() || !(gun.m_41720_() instanceof WesternRevolverItem)
                    || RevolverAmmo.isReloading(gun) || --aim.time()[0] <= 0) {
                it.remove();
                RevolverAmmo.setAiming(aim.stack(), false);
                EfCombat.stopHeadshotAim(sp);
                sendTarget(sp, -1);
                continue;
            }
            // Chain into the hold pose as the aim animation runs out.
            if (aim.chain()[0] > 0 && --aim.chain()[0] == 0) {
                EfCombat.playHeadshotHold(sp);
            }
            LivingEntity found = pick(sp);
            int id = found == null ? -1 : found.m_19879_();
            // A packet and a sound go out only when the target changes, not every tick.
            if (id != aim.targetId()[0]) {
                aim.targetId()[0] = id;
                sendTarget(sp, id);
                if (id >= 0) {
                    sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                            SoundEvents.f_12215_.m_203334_(), SoundSource.PLAYERS, 0.3F, 2.0F);
                }
            }
        }
    }

    // ================== per-tick aim pick ==================

    private static LivingEntity pick(final ServerPlayer sp) {
        if (!(sp.m_9236_() instanceof ServerLevel level)) return null;
        Vec3 eye = sp.m_146892_();
        Vec3 dir = PlayerAim.look(sp, eye);
        // The starting value is the cone edge, cos 22° ≈ 0.927. Any candidate must beat it, and
        // each accepted one raises the bar, so the result is the target nearest the look line.
        double bestDot = Math.cos(Math.toRadians(CONE_DEG));
        LivingEntity best = null;
        // The cubic search box is cut down to a true sphere of RANGE by the distance check.
        AABB search = sp.m_20191_().m_82400_(RANGE);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, search,
                x -> x != sp && x.m_6084_() && x.m_6087_() && !x.m_5833_()
                        && !SummonSpellTags.isSummon(x)
                        && !(x instanceof TamableAnimal tz
                        && sp.m_20148_().equals(tz.m_21805_())))) {
            Vec3 to = headOf(e).m_82546_(eye);
            double dist = to.m_82553_();
            // Targets whose head sits exactly at the eye are skipped to avoid dividing by zero.
            if (dist > RANGE || dist < 1.0E-4) continue;
            double dot = to.m_82490_(1.0 / dist).m_82526_(dir);
            if (dot <= bestDot) continue;
            // Line of sight from the eye to the head must be clear of blocks.
            if (level.m_45547_(new ClipContext(eye, headOf(e), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, sp)).m_6662_() != HitResult.Type.MISS) continue;
            bestDot = dot;
            best = e;
        }
        return best;
    }

    /**
     * Aim point at the entity's eye height, not its bounding-box centre.
     */
    public static Vec3 headOf(final LivingEntity e) {
        return new Vec3(e.m_20185_(), e.m_20188_(), e.m_20189_());
    }
}
