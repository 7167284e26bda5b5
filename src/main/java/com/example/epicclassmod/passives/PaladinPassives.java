/*
 * Implements the paladin class passives on the server, through Forge event handlers and one
 * activation entry point. Three hurt-event handlers scale damage the paladin takes or deals and
 * grant Holy stacks. An effect-added handler and the player tick shorten harmful effects and
 * burning. tryActivateSanctuary spends six stacks to dash to a player or villager, ward it and
 * open a timed healing zone that onPlayerTick then drives. All state lives in the player's
 * persistent data under the ecm_pal keys; each stack change is followed by syncHudIfChanged, which
 * sends a SyncDashStackPacket only when what the HUD should show differs from the last send.
 */
package com.example.epicclassmod.passives;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.dash.SyncDashStackPacket;
import com.example.epicclassmod.passives.common.ClassTypeUtil;
import com.example.epicclassmod.passives.common.PassiveUnlocks;
import com.example.epicclassmod.spell.GuardianWardSpell;

import java.lang.reflect.Field;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Паладин:
 * <ul>
 *   <li>Слот 0 — входящий урон ×0.6.</li>
 *   <li>Слот 1 — ×1.15 по нежити.</li>
 *   <li>Слот 2 — вредные эффекты и горение длятся вдвое меньше.</li>
 *   <li>Слот 3 — стаки "Святость" за нанесённый урон (максимум зависит от уровня); 6 стаков тратятся
 *       на рывок к игроку/жителю и щит Guardian Ward на цели.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PaladinPassives {

    /**
     * Slot indices passed to PassiveUnlocks.unlocked with class PALADIN; the sanctuary slot gates
     * stack gain, activation and the HUD together.
     */
    private static final int SLOT_DMG_REDUCE     = 0;
    private static final int SLOT_SMITE_UNDEAD   = 1;
    private static final int SLOT_WARD           = 2;
    private static final int SLOT_SANCTUARY      = 3; // Дополнительный слот Паладина

    /**
     * Fraction removed, not kept: the handler multiplies by 1 - 0.40, so a 10-damage hit becomes
     * 6.
     */
    private static final float DMG_REDUCE        = 0.40F;   // ×0.6 входящего
    /**
     * Applied to damage the paladin deals to undead, so 10 becomes 11.5.
     */
    private static final float UNDEAD_MULT       = 1.15F;

    /**
     * Fire value seen at the end of the previous tick, so onPlayerTick can tell a fresh ignition
     * (value went up) from normal burn-down.
     */
    private static final String NBT_PREV_FIRE = "ecm_pal_prev_fire";

    /**
     * Resolved once at class load; when it is null, halveEffectDuration does nothing.
     */
    private static final Field DURATION_FIELD = resolveDurationField();
    /**
     * Looks up the MobEffectInstance field named "duration" by reflection and makes it writable;
     * any Throwable, a missing field included, yields null instead of failing class
     * initialization.
     */
    private static Field resolveDurationField() {
        try {
            Field f = MobEffectInstance.class.getDeclaredField("duration");
            f.setAccessible(true);
            return f;
        } catch (Throwable ignore) {
            return null;
        }
    }

    // Paladin "Святость" stacks
    private static final String NBT_STACK = "ecm_pal_stack";
    private static final String NBT_LAST_SYNC = "ecm_pal_stack_last_sync";
    /**
     * Signature of the last HUD packet sent; syncHudIfChanged compares against it to skip repeat
     * sends.
     */
    private static final String NBT_LAST_SYNC_SIG = "ecm_pal_stack_last_sig";
    /**
     * Stored once the HUD-off packet has gone out; real signatures, with stacks capped at 30, are
     * non-negative and never equal it.
     */
    private static final int HUD_OFF_SIG = Integer.MIN_VALUE;

    // Sanctuary buff state
    private static final String NBT_UNTIL = "ecm_pal_sanct_until";
    /**
     * Set by tryActivateSanctuary: UNTIL is the end tick, START the start tick for the opening
     * wave, CX/CY/CZ the landing point used as the zone center.
     */
    private static final String NBT_START = "ecm_pal_sanct_start";
    private static final String NBT_CX = "ecm_pal_sanct_cx";
    private static final String NBT_CY = "ecm_pal_sanct_cy";
    private static final String NBT_CZ = "ecm_pal_sanct_cz";

    /**
     * Stacks spent per activation, and also the stack cap below level 20.
     */
    private static final int STACK_COST = 6;
    /**
     * Heal area is a circle of this radius in x/z, prefiltered by a box ±3 blocks in height.
     */
    private static final int SANCT_RADIUS = 7;
    private static final int SANCT_DURATION_TICKS = 20 * 7; // 7s

    // "Рывок" (RMB Святости)
    private static final double DASH_RANGE = 20.0;
    /**
     * Passed to GuardianWardSpell.applyWard on the dash target together with the 80-tick duration
     * below.
     */
    private static final float DASH_WARD_HP = 30.0f;
    private static final int DASH_WARD_TICKS = 4 * 20; // 4s

    // Sanctuary buff: tiny heal while standing in zone
    private static final float SANCT_HEAL_PER_TICK = 0.025f;
    // Holy light palette
    private static final ParticleOptions HOLY_DUST_SOFT =
            new DustParticleOptions(new Vector3f(1.0f, 0.92f, 0.25f), 1.2f);
    /**
     * Larger, brighter dust used for dash bursts, the full-stack shimmer and the zone rim.
     */
    private static final ParticleOptions HOLY_DUST_BRIGHT =
            new DustParticleOptions(new Vector3f(1.0f, 0.98f, 0.45f), 1.55f);
    private static final ParticleOptions HOLY_DUST_WHITE =
            new DustParticleOptions(new Vector3f(1.0f, 1.0f, 0.95f), 1.10f);

    private PaladinPassives() {}

    // ===== Helpers =====

    private static boolean unlocked(ServerPlayer sp, int slot) {
        return PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.PALADIN, slot);
    }

    /**
     * Sends the current stack with the cap; the clamp keeps the packet's max non-negative.
     */
    private static void sendDashStack(ServerPlayer sp, int stack) {
        int max = Math.max(0, getPaladinMaxStack(sp));
        ModNetwork.sendTo(sp, new SyncDashStackPacket(PlayerClassData.ClassType.PALADIN, stack, max));
    }

    /**
     * A stack of -1 with max 0 is the packet that turns the paladin HUD off.
     */
    private static void sendDashOff(ServerPlayer sp) {
        ModNetwork.sendTo(sp, new SyncDashStackPacket(PlayerClassData.ClassType.PALADIN, -1, 0));
    }

    /** Для Паладина синхронизирует HUD, иначе очищает его NBT-состояние и выключает HUD. */
    public static void applyOrCleanup(ServerPlayer sp) {
        // Dropping the stored signature makes syncHudIfChanged treat the current state as new, so
        // it is sent even if it matches the last send.
        if (ClassTypeUtil.getType(sp) == PlayerClassData.ClassType.PALADIN) {
            sp.getPersistentData().m_128473_(NBT_LAST_SYNC_SIG);
            syncHudIfChanged(sp);
        } else {
            // For any other class all paladin keys are dropped, so stacks, a running zone and fire
            // tracking do not carry over, and the off packet goes out unconditionally.
            sp.getPersistentData().m_128473_(NBT_STACK);
            sp.getPersistentData().m_128473_(NBT_LAST_SYNC);
            sp.getPersistentData().m_128473_(NBT_LAST_SYNC_SIG);
            sp.getPersistentData().m_128473_(NBT_UNTIL);
            sp.getPersistentData().m_128473_(NBT_START);
            sp.getPersistentData().m_128473_(NBT_CX);
            sp.getPersistentData().m_128473_(NBT_CY);
            sp.getPersistentData().m_128473_(NBT_CZ);
            sp.getPersistentData().m_128473_(NBT_PREV_FIRE);
            sendDashOff(sp);
        }
    }

    // ===== Passive: damage reduction (×0.6) =====

    @SubscribeEvent
    public static void onPaladinDamageReduction(LivingHurtEvent e) {
        // Only a server player's own incoming damage is scaled, for any source and with no floor.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.PALADIN) return;
        if (!unlocked(sp, SLOT_DMG_REDUCE)) return;

        e.setAmount(e.getAmount() * (1.0f - DMG_REDUCE));
    }

    // ===== Passive: Undead smite (+15% when player hits undead) =====

    @SubscribeEvent
    public static void onPaladinSmiteUndead(LivingHurtEvent e) {
        // The paladin is found through the source's m_7639_ entity, so the bonus follows the
        // entity the source names rather than the one hurt.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.PALADIN) return;
        if (!unlocked(sp, SLOT_SMITE_UNDEAD)) return;

        // Only targets whose m_6336_ equals MobType.f_21641_ get the multiplier.
        if (e.getEntity().m_6336_() == MobType.f_21641_) {
            e.setAmount(e.getAmount() * UNDEAD_MULT);
        }
    }

    // ===== Passive: debuffs last 50% (halve effect duration) =====

    @SubscribeEvent
    public static void onPaladinEffectAdded(MobEffectEvent.Added e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.PALADIN) return;
        if (!unlocked(sp, SLOT_WARD)) return;

        MobEffectInstance inst = e.getEffectInstance();
        if (inst == null) return;
        // Only HARMFUL effects are shortened; beneficial and neutral ones keep their full length.
        if (inst.m_19544_().m_19483_() != MobEffectCategory.HARMFUL) return;
        // Edits the instance carried by the event in place rather than replacing it.
        halveEffectDuration(inst);
    }

    /**
     * Integer halving with a floor of 1: 200 becomes 100, 3 becomes 1; durations of 1 or less,
     * negatives included, are left alone. A reflection error is swallowed and the duration stays
     * unchanged.
     */
    private static void halveEffectDuration(MobEffectInstance inst) {
        try {
            if (DURATION_FIELD == null) return;
            int d = DURATION_FIELD.getInt(inst);
            if (d <= 1) return;
            DURATION_FIELD.setInt(inst, Math.max(1, d / 2));
        } catch (Throwable ignored) {
        }
    }

    // ===== Святость: making damage grants stack (every hit that damaged) =====

    @SubscribeEvent
    public static void onPaladinAttackStackGain(LivingHurtEvent e) {
        // Stacks go to the source's m_7639_ entity; the level check supplies the ServerLevel used
        // for the particles below.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.PALADIN) return;
        if (!unlocked(sp, SLOT_SANCTUARY)) return;
        // Zero or negative damage grants nothing; each positive hit adds exactly one stack
        // regardless of its size.
        if (e.getAmount() <= 0.0f) return;

        int max = getPaladinMaxStack(sp);
        if (max <= 0) return;

        int cur = getStack(sp);
        // At the cap the handler stops before any particles, so the effects below only play on
        // hits that added a stack.
        if (cur >= max) return;

        // Followed at once by syncHudIfChanged so the client sees the new count on the same hit.
        setStack(sp, Math.min(max, cur + 1));
        syncHudIfChanged(sp);

        // Small puff only on hits landing on even m_46467_ values, halving particle traffic from
        // rapid hits.
        if (sl.m_46467_() % 2L == 0L) {
            sl.m_8767_(HOLY_DUST_SOFT,
                    sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(),
                    2, 0.12, 0.18, 0.12, 0.0);
            sl.m_8767_(ParticleTypes.f_123810_,
                    sp.m_20185_(), sp.m_20186_() + 1.05, sp.m_20189_(),
                    1,
                    0.10, 0.15, 0.10,
                    0.02);
        }
        // Extra bright shimmer once stacks reach the activation cost, on one in six values of
        // m_46467_.
        if (getStack(sp) >= STACK_COST && sl.m_46467_() % 6L == 0L) {
            sl.m_8767_(HOLY_DUST_BRIGHT,
                    sp.m_20185_(), sp.m_20186_() + 1.05, sp.m_20189_(),
                    3, 0.18, 0.22, 0.18, 0.0);
            sl.m_8767_(ParticleTypes.f_123767_,
                    sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(),
                    1, 0.2, 0.25, 0.2, 0.0);
        }
    }

    // ===== Activation: spend stacks on a dash to a target =====

    public static boolean tryActivateSanctuary(ServerPlayer sp, ServerLevel level) {
        // Each check before the stack spend returns false with nothing changed, so a failed
        // attempt never costs stacks.
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.PALADIN) return false;
        if (!unlocked(sp, SLOT_SANCTUARY)) return false;

        int max = getPaladinMaxStack(sp);
        if (max <= 0) return false;

        int cur = getStack(sp);
        if (cur < STACK_COST) return false;

        // Require a player or villager in front
        LivingEntity target = pickPlayerOrVillagerTarget(level, sp);
        // No target in range: a feedback sound plays at the caster and the stacks stay as they
        // were.
        if (target == null) {
            level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_12209_.m_203334_(), SoundSource.PLAYERS, 0.5f, 0.7f);
            return false;
        }

        // Cast rules satisfied: consume stacks now.
        setStack(sp, cur - STACK_COST);
        syncHudIfChanged(sp);

        // Dash to the target and apply Guardian Ward to it.
        ServerLevel tl = (ServerLevel) target.m_9236_();
        // Burst at the take-off point, before the teleport below moves the caster.
        dashBurst(level, sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.8f, 1.3f);

        // Land next to the target on the caster's side, facing it
        Vec3 fromTo = sp.m_20182_().m_82546_(target.m_20182_());
        // When caster and target share a position the difference has no direction, so a fixed +Z
        // offset is used instead.
        if (fromTo.m_82556_() < 1.0e-4) fromTo = new Vec3(0, 0, 1);
        // Direction from target to caster scaled to 1.1 blocks; only its x and z are used, so the
        // landing height is the target's y. Example: caster at x=10, target at x=0, same z: offset
        // (1.1, 0, 0), landing at x=1.1.
        Vec3 off = fromTo.m_82541_().m_82490_(1.1);
        double tx = target.m_20185_() + off.f_82479_;
        double ty = target.m_20186_();
        double tz = target.m_20189_() + off.f_82481_;
        // Yaw points back at the target: in the example above atan2(0, -1.1) is 180°, minus 90
        // gives 90.
        float yaw = (float)(Math.toDegrees(Math.atan2(target.m_20189_() - tz, target.m_20185_() - tx)) - 90.0);
        // Moves the caster to the landing point in the target's level with pitch 0.
        sp.m_8999_(tl, tx, ty, tz, yaw, 0.0f);

        // Reset fall distance after the dash.
        sp.f_19789_ = 0.0f;

        dashBurst(tl, target.m_20185_(), target.m_20186_(), target.m_20189_());
        tl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 0.8f, 1.2f);

        // The ward goes on the dash target, not on the caster.
        GuardianWardSpell.applyWard(tl, target, DASH_WARD_HP, DASH_WARD_TICKS);

        // The sanctuary zone starts where the paladin landed.
        long now = tl.m_46467_();
        // The zone ends 140 ticks after activation; a new activation overwrites any running zone's
        // center and times.
        sp.getPersistentData().m_128356_(NBT_UNTIL, now + SANCT_DURATION_TICKS);
        sp.getPersistentData().m_128356_(NBT_START, now);
        sp.getPersistentData().m_128347_(NBT_CX, tx);
        sp.getPersistentData().m_128347_(NBT_CY, ty);
        sp.getPersistentData().m_128347_(NBT_CZ, tz);
        // One-off sigil at the landing point; the recurring zone visuals come from tickSanctuary.
        spawnHolySigil(tl, tx, ty, tz);

        return true;
    }

    /**
     * Traces from the eye along the look vector for up to 20 blocks, testing entities in the
     * caster's box stretched along that vector and grown by one block. The filter keeps Player or
     * Villager instances other than the caster that pass the m_6084_ and m_5833_ checks.
     */
    private static LivingEntity pickPlayerOrVillagerTarget(ServerLevel level, ServerPlayer sp) {
        Vec3 eye = sp.m_146892_();
        Vec3 look = sp.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(DASH_RANGE));
        AABB box = sp.m_20191_().m_82369_(look.m_82490_(DASH_RANGE)).m_82400_(1.0);
        EntityHitResult hit = ProjectileUtil.m_37304_(
                level, sp, eye, end, box,
                (Entity e) -> e != sp && e.m_6084_() && !e.m_5833_()
                        && (e instanceof Player || e instanceof Villager)
        );
        if (hit != null && hit.m_82443_() instanceof LivingEntity le) {
            // A second distance check with m_20270_ drops hits that are farther than 20 blocks
            // from the caster.
            if (sp.m_20270_(le) <= DASH_RANGE) return le;
        }
        return null;
    }

    /**
     * Same particle set for take-off and arrival, centered one block above the given foot
     * position.
     */
    private static void dashBurst(ServerLevel level, double x, double y, double z) {
        level.m_8767_(HOLY_DUST_BRIGHT, x, y + 1.0, z, 30, 0.30, 0.45, 0.30, 0.0);
        level.m_8767_(HOLY_DUST_WHITE, x, y + 1.0, z, 18, 0.25, 0.40, 0.25, 0.0);
        level.m_8767_(ParticleTypes.f_123810_, x, y + 1.0, z, 14, 0.28, 0.45, 0.28, 0.03);
        level.m_8767_(ParticleTypes.f_123767_, x, y + 1.0, z, 8, 0.30, 0.45, 0.30, 0.02);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per tick at END for server-side paladins only, so the sanctuary and HUD steps
        // below also stop while the caster is not a paladin.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.PALADIN) return;

        // Ward slot: whenever burning time goes up, halve it.
        if (unlocked(sp, SLOT_WARD)) {
            int cur = sp.m_20094_();
            int prev = sp.getPersistentData().m_128451_(NBT_PREV_FIRE);
            // A rise in the fire value since the last tick counts as a new ignition and is halved:
            // 160 after 0 becomes 80; next tick 79 is below the stored 80 and left alone.
            if (cur > prev && cur > 1) {
                cur = Math.max(1, cur / 2);
                sp.m_7311_(cur);
            }
            // Stores the value after halving, so the same ignition is never halved twice.
            sp.getPersistentData().m_128405_(NBT_PREV_FIRE, cur);
        } else {
            // Without the slot the tracker is cleared rather than kept stale.
            sp.getPersistentData().m_128473_(NBT_PREV_FIRE);
        }

        // Sanctuary: tiny heal inside zone plus particles
        tickSanctuary(sp, sl);

        // Calling this every tick is cheap, since it sends only when the signature changes, for
        // example when a level-up raises the cap.
        syncHudIfChanged(sp);
    }

    /**
     * Driven from the caster's tick in the caster's current level; nothing happens once UNTIL is
     * not after the current tick.
     */
    private static void tickSanctuary(ServerPlayer caster, ServerLevel level) {
        long now = level.m_46467_();
        long until = caster.getPersistentData().m_128454_(NBT_UNTIL);
        if (until <= now) return;

        double cx = caster.getPersistentData().m_128459_(NBT_CX);
        double cy = caster.getPersistentData().m_128459_(NBT_CY);
        double cz = caster.getPersistentData().m_128459_(NBT_CZ);
        long start = caster.getPersistentData().m_128454_(NBT_START);
        // Ticks since activation, never below 0; drives the opening wave.
        int elapsed = (int) Math.max(0L, now - start);

        // Heal players inside sanctuary + throttled aura
        AABB box = new AABB(cx - SANCT_RADIUS, cy - 3, cz - SANCT_RADIUS,
                cx + SANCT_RADIUS, cy + 3, cz + SANCT_RADIUS);
        // Box prefilter of living non-spectator players; the circle test below trims its corners.
        var players = level.m_6443_(ServerPlayer.class, box, (Player pl) -> pl.m_6084_() && !pl.m_5833_());
        // 7 squared plus a small tolerance, so a player exactly on the rim still counts.
        double r2 = 49.0001;
        for (ServerPlayer p : players) {
            double dx = p.m_20185_() - cx;
            double dz = p.m_20189_() - cz;
            if (dx * dx + dz * dz <= r2) {
                // Heals every player in range, caster included, only while below max health: 0.5
                // per 20 ticks, 3.5 over the full 140.
                if (p.m_21223_() < p.m_21233_()) {
                    p.m_5634_(SANCT_HEAL_PER_TICK);
                }
                // Adding the entity id staggers the aura so players do not all puff on the same
                // tick; each still gets one every 10 ticks.
                if (((now + p.m_19879_()) % 10L) == 0L) {
                    level.m_8767_(HOLY_DUST_SOFT, p.m_20185_(), p.m_20186_() + 0.9, p.m_20189_(), 1, 0.12, 0.22, 0.12, 0.0);
                }
            }
        }

        double ringY = cy + 0.08;

        // Activation wave (only first ~1s)
        if (elapsed <= 20) {
            // Expansion progress from 0 to 1 over the first 20 ticks. At elapsed 10, t = 0.5 and
            // the ring radii are 4.55, 4.13 and 3.78, the star 4.725; at 20 all reach 7.
            float t = elapsed / 20.0f;
            double rA = SANCT_RADIUS * (0.30 + 0.70 * t);
            double rB = SANCT_RADIUS * (0.18 + 0.82 * t);
            double rC = SANCT_RADIUS * (0.08 + 0.92 * t);

            spawnRing(level, cx, ringY, cz, rA, 60, HOLY_DUST_BRIGHT, 0.0);
            spawnRing(level, cx, ringY, cz, rB, 48, HOLY_DUST_WHITE, 0.0);
            spawnRing(level, cx, ringY, cz, rC, 36, HOLY_DUST_SOFT, 0.0);
            spawnStar(level, cx, ringY + 0.02, cz, SANCT_RADIUS * (0.35 + 0.65 * t), 5);

            if (elapsed % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, cx, ringY + 0.45, cz, 4, 0.28, 0.22, 0.28, 0.02);
                level.m_8767_(ParticleTypes.f_123809_, cx, ringY + 0.58, cz, 8, 0.52, 0.28, 0.52, 0.0);
            }
        }

        // Ambient rings every other tick
        if ((now % 2L) == 0L) {
            spawnRing(level, cx, ringY, cz, SANCT_RADIUS, 28, HOLY_DUST_SOFT, 0.0);
            spawnRing(level, cx, ringY, cz, SANCT_RADIUS * 0.88, 24, HOLY_DUST_BRIGHT, 0.0);
            spawnRing(level, cx, ringY, cz, SANCT_RADIUS * 0.70, 18, HOLY_DUST_WHITE, 0.0);
        }

        // Rotating rune particles near the zone rim
        double phase = now * 0.14;
        // Eight runes 45° apart orbit at 0.92 of the radius, advancing 0.14 radians per tick, so a
        // lap takes about 45 ticks.
        int runeCount = 8;
        for (int i = 0; i < runeCount; i++) {
            double ang = phase + (Math.PI * 2.0) * i / runeCount;
            double r = SANCT_RADIUS * 0.92;
            double x = cx + Math.cos(ang) * r;
            double z = cz + Math.sin(ang) * r;
            level.m_8767_(HOLY_DUST_BRIGHT, x, ringY + 0.02, z, 1, 0.03, 0.01, 0.03, 0.0);
            // Offsetting by i spreads the flecks so about a third of the runes get one each tick.
            if (((now + i) % 3L) == 0L) {
                level.m_8767_(HOLY_DUST_WHITE, x, ringY + 0.06, z, 1, 0.04, 0.02, 0.04, 0.0);
            }
            if (((now + i) % 6L) == 0L) {
                level.m_8767_(ParticleTypes.f_123810_, x, ringY + 0.10, z, 1, 0.03, 0.12, 0.03, 0.02);
            }
        }

        // Center column of particles
        if ((now % 10L) == 0L) {
            level.m_8767_(ParticleTypes.f_123810_, cx, ringY + 0.35, cz, 10, 0.20, 0.65, 0.20, 0.02);
            level.m_8767_(ParticleTypes.f_123767_, cx, ringY + 0.35, cz, 4, 0.22, 0.55, 0.22, 0.02);
            level.m_8767_(ParticleTypes.f_123809_, cx, ringY + 0.80, cz, 10, 0.55, 0.35, 0.55, 0.0);
        }

        // Random sparks along the zone edge (keep it sparse)
        if ((now % 3L) == 0L) {
            int sparks = 12;
            for (int i = 0; i < sparks; i++) {
                // Random angle and radius from the caster's random source keep sparks in the outer
                // tenth of the zone.
                double ang = caster.m_217043_().m_188500_() * Math.PI * 2.0;
                double r = SANCT_RADIUS * (0.90 + 0.10 * caster.m_217043_().m_188500_());
                double x = cx + Math.cos(ang) * r;
                double z = cz + Math.sin(ang) * r;
                level.m_8767_(HOLY_DUST_SOFT, x, ringY + 0.05, z, 1, 0.05, 0.02, 0.05, 0.0);
                level.m_8767_(ParticleTypes.f_123809_, x, ringY + 0.20, z, 1, 0.06, 0.12, 0.06, 0.0);
                if ((now + i) % 5L == 0L) {
                    level.m_8767_(HOLY_DUST_BRIGHT, x, ringY + 0.10, z, 1, 0.06, 0.05, 0.06, 0.0);
                    level.m_8767_(ParticleTypes.f_123810_, x, ringY + 0.25, z, 1, 0.05, 0.22, 0.05, 0.02);
                }
            }
        }

        // Closing burst on the last tick before the zone expires.
        if ((until - now) == 1L) {
            level.m_6263_(null, cx, cy, cz, SoundEvents.f_11738_, SoundSource.PLAYERS, 0.8f, 1.2f);
            level.m_8767_(HOLY_DUST_WHITE, cx, ringY + 0.15, cz, 26, 0.38, 0.20, 0.38, 0.0);
            level.m_8767_(ParticleTypes.f_123810_, cx, ringY + 0.25, cz, 14, 0.38, 0.28, 0.38, 0.02);
        }
    }

    /**
     * Draws three concentric rings, a six-point and a five-point star, eight rays and twelve
     * flecks on the rim, all in one tick.
     */
    private static void spawnHolySigil(ServerLevel level, double cx, double cy, double cz) {
        // Colored rings
        spawnRing(level, cx, cy, cz, SANCT_RADIUS, 72, HOLY_DUST_BRIGHT, 0.0);
        spawnRing(level, cx, cy, cz, SANCT_RADIUS * 0.85, 56, HOLY_DUST_WHITE, 0.0);
        spawnRing(level, cx, cy, cz, SANCT_RADIUS * 0.65, 44, HOLY_DUST_SOFT, 0.0);

        // Star / sigil
        spawnStar(level, cx, cy + 0.02, cz, SANCT_RADIUS * 0.75, 6);
        spawnStar(level, cx, cy + 0.02, cz, SANCT_RADIUS * 0.45, 5);

        // Radial rays
        spawnCrossRays(level, cx, cy + 0.02, cz, SANCT_RADIUS);

        // A few rune accents
        int runes = 12;
        for (int i = 0; i < runes; i++) {
            double ang = (Math.PI * 2.0) * i / runes;
            double x = cx + Math.cos(ang) * SANCT_RADIUS;
            double z = cz + Math.sin(ang) * SANCT_RADIUS;
            level.m_8767_(ParticleTypes.f_123810_, x, cy + 0.10, z, 1, 0.03, 0.10, 0.03, 0.02);
            level.m_8767_(ParticleTypes.f_123809_, x, cy + 0.18, z, 2, 0.06, 0.10, 0.06, 0.0);
        }
    }

    /**
     * Evenly spaced points around a horizontal circle at height cy, one particle each.
     */
    private static void spawnRing(ServerLevel level, double cx, double cy, double cz, double radius, int points, ParticleOptions particle, double speed) {
        for (int i = 0; i < points; i++) {
            double ang = (Math.PI * 2.0) * i / points;
            double x = cx + Math.cos(ang) * radius;
            double z = cz + Math.sin(ang) * radius;
            level.m_8767_(particle, x, cy, z, 1, 0.02, 0.01, 0.02, speed);
        }
    }

    /**
     * Vertices alternate between radius and 45% of it every π/points radians; each of the 2·points
     * edges is sampled at 11 points, bright ones at s = 0, 5 and 10. With 5 points that is 10
     * vertices 36° apart and 110 white samples.
     */
    private static void spawnStar(ServerLevel level, double cx, double cy, double cz, double radius, int points) {
        // Star outline alternating outer/inner radius, sampled with dust
        if (points < 5) points = 5;
        double inner = radius * 0.45;
        int stepsPerEdge = 10;

        for (int i = 0; i < points * 2; i++) {
            double ang = Math.PI * i / points;
            double r = (i % 2 == 0) ? radius : inner;
            double x1 = cx + Math.cos(ang) * r;
            double z1 = cz + Math.sin(ang) * r;

            double ang2 = Math.PI * (i + 1) / points;
            double r2 = ((i + 1) % 2 == 0) ? radius : inner;
            double x2 = cx + Math.cos(ang2) * r2;
            double z2 = cz + Math.sin(ang2) * r2;

            for (int s = 0; s <= stepsPerEdge; s++) {
                double t = s / (double) stepsPerEdge;
                double x = x1 + (x2 - x1) * t;
                double z = z1 + (z2 - z1) * t;
                level.m_8767_(HOLY_DUST_WHITE, x, cy, z, 1, 0.01, 0.01, 0.01, 0.0);
                if ((s % 5) == 0) {
                    level.m_8767_(HOLY_DUST_BRIGHT, x, cy, z, 1, 0.01, 0.01, 0.01, 0.0);
                }
            }
        }
    }

    /**
     * Eight straight rays at 45° steps, sampled at 18 points from radius/18 out to radius with the
     * center skipped; every sixth step adds a glow particle.
     */
    private static void spawnCrossRays(ServerLevel level, double cx, double cy, double cz, double radius) {
        int rays = 8;
        int steps = 18;
        for (int i = 0; i < rays; i++) {
            double ang = (Math.PI * 2.0) * i / rays;
            double dx = Math.cos(ang);
            double dz = Math.sin(ang);
            for (int s = 1; s <= steps; s++) {
                double t = s / (double) steps;
                double r = radius * t;
                double x = cx + dx * r;
                double z = cz + dz * r;
                level.m_8767_(HOLY_DUST_SOFT, x, cy, z, 1, 0.01, 0.01, 0.01, 0.0);
                if ((s % 6) == 0) {
                    level.m_8767_(ParticleTypes.f_123810_, x, cy + 0.06, z, 1, 0.02, 0.10, 0.02, 0.02);
                }
            }
        }
    }

    /**
     * The HUD is shown only to a paladin with the sanctuary slot unlocked.
     */
    private static boolean shouldShowHud(ServerPlayer sp) {
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.PALADIN) return false;
        if (!unlocked(sp, SLOT_SANCTUARY)) return false;
        return getPaladinMaxStack(sp) > 0;
    }

    /**
     * Cap by level: below 20 it is 6, 20–29 gives 10, 30–39 gives 20, 40 and above 30. A paladin
     * below 20 can hold exactly one activation.
     */
    private static int getPaladinMaxStack(ServerPlayer sp) {
        int lv = PlayerLevelData.getLevel(sp);
        if (lv < 20) return STACK_COST;
        if (lv < 30) return 10;
        if (lv < 40) return 20;
        return 30;
    }

    /**
     * Clamps on read as well, so a stored value above the current cap reads as the cap.
     */
    private static int getStack(ServerPlayer sp) {
        int v = sp.getPersistentData().m_128451_(NBT_STACK);
        int max = Math.max(0, getPaladinMaxStack(sp));
        if (v < 0) v = 0;
        if (v > max) v = max;
        return v;
    }

    /**
     * Each write is clamped to [0, cap].
     */
    private static void setStack(ServerPlayer sp, int v) {
        int max = Math.max(0, getPaladinMaxStack(sp));
        if (v < 0) v = 0;
        if (v > max) v = max;
        sp.getPersistentData().m_128405_(NBT_STACK, v);
    }

    /**
     * A missing signature counts as 0 here, so the off packet is still sent once; after that the
     * stored marker suppresses repeats.
     */
    private static void syncDashOffIfChanged(ServerPlayer sp) {
        CompoundTag data = sp.getPersistentData();
        int last = data.m_128441_(NBT_LAST_SYNC_SIG) ? data.m_128451_(NBT_LAST_SYNC_SIG) : 0;
        if (last == HUD_OFF_SIG) return;
        sendDashOff(sp);
        data.m_128405_(NBT_LAST_SYNC_SIG, HUD_OFF_SIG);
    }

    private static void syncHudIfChanged(ServerPlayer sp) {
        if (!shouldShowHud(sp)) {
            syncDashOffIfChanged(sp);
            return;
        }
        int stack = getStack(sp);
        int max = Math.max(0, getPaladinMaxStack(sp));
        // Stack in the high bits, cap in the low 16: stack 6, cap 10 gives 6·65536 + 10 = 393226,
        // so a change in either changes the value.
        int sig = (stack << 16) ^ (max & 0xFFFF);

        // A missing signature defaults to the off marker, which no real value matches, so the
        // first call after a reset always sends.
        int last = sp.getPersistentData().m_128441_(NBT_LAST_SYNC_SIG) ? sp.getPersistentData().m_128451_(NBT_LAST_SYNC_SIG) : HUD_OFF_SIG;
        if (last != sig) {
            sendDashStack(sp, stack);
            sp.getPersistentData().m_128405_(NBT_LAST_SYNC_SIG, sig);
        }
    }
}
