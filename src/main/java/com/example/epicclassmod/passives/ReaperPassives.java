/*
 * Runs the Reaper class passives on the server: a speed modifier and jump effect while a dagger is
 * held, random critical hits and bleed on melee damage, and a Shadow Step teleport that spends a
 * stack counter. Damage dealt by a Reaper adds stacks, rolls crits and may tag the victim's
 * persistent NBT with bleed data, which a per-entity tick handler then turns into damage at a
 * fixed interval. Stacks live in the player's persistent NBT, are capped by level and are spent
 * only by tryShadowStepBehindTarget, which this class never calls itself. Stack changes go through
 * a signature check so HUD packets are sent only when stack or max changes, and applyOrCleanup
 * seeds or strips this state.
 */
package com.example.epicclassmod.passives;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.dash.SyncDashStackPacket;
import com.example.epicclassmod.passives.common.ClassTypeUtil;
import com.example.epicclassmod.passives.common.PassiveAttrUtil;
import com.example.epicclassmod.passives.common.PassiveUnlocks;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ReaperPassives {
    // persistent tags
    private static final String NBT_STEP_STACK    = "ecm_reap_step_stack";
    /**
     * Holds the last HUD signature sent to this player; removing it forces the next sync to
     * resend, because a missing key never matches a real signature.
     */
    private static final String NBT_STEP_LAST_SIG = "ecm_reap_step_last_sig";
    /**
     * Sentinel stored in the signature key once the HUD has been switched off; a real signature is
     * stack shifted left 16 bits with max in the low bits, and with stack at most 18 it can never
     * reach this value.
     */
    private static final int HUD_OFF_SIG = Integer.MIN_VALUE;

    /**
     * Holds only static handlers and state, so it is never instantiated.
     */
    private ReaperPassives() {}

    /**
     * Keys from older passive state that applyOrCleanup deletes from the player's persistent data
     * on every call, whatever the class.
     */
    private static final String[] LEGACY_KEYS = {
            "ecm_reap_smokeveil_stack",
            "ecm_reap_smokeveil_last_sig",
            "ecm_reap_smokeveil_until",
            "ecm_reap_smokeveil_rfx",
            "ecm_reap_shadow_active",
            "ecm_reap_last_atk",
            "ecm_reap_last_hurt"
    };

    // --- Passive 0: Swift Moves (+8% MS) ---
    private static final double SWIFT_MS_MULT = 0.08;
    /**
     * Fixed UUID so the same modifier can be found and removed later by PassiveAttrUtil.remove; a
     * random UUID would leave the old modifier stuck on the attribute.
     */
    private static final UUID SWIFT_MS_UUID = UUID.fromString("c4e1a9d2-3b7f-4a16-9c52-7e1d8a4b6f02");
    /**
     * Length of each jump effect that onPlayerTick reapplies; it is refreshed once fewer than 5
     * ticks remain, so it lapses within about 12 ticks after the dagger is put away.
     */
    private static final int SWIFT_JUMP_TICKS = 12;

    // --- Passive 1: Critical Shadows ---
    private static final float  CRIT_CHANCE = 0.03f;
    /**
     * Damage multiplier for a crit, for example an 8 damage hit becomes 12.
     */
    private static final double CRIT_MULT   = 1.5;

    // --- Passive 2: Bleed ---
    private static final float  BLEED_CHANCE    = 0.15f;
    /**
     * With the 10-tick interval, a bleed applied at tick 1000 hits at 1010, 1020 up to 1070 and is
     * cleared at 1080, giving 7 hits or 3.5 damage in total.
     */
    private static final int    BLEED_TICKS     = 80;   // ticks duration (4s)
    private static final int    BLEED_INTERVAL  = 10;   // ticks between hits
    private static final float  BLEED_DAMAGE    = 0.5f; // damage per hit
    private static final String NBT_BLEED_UNTIL = "ecm_reap_bleed_until";
    private static final String NBT_BLEED_NEXT  = "ecm_reap_bleed_next";
    private static final String NBT_BLEED_OWNER = "ecm_reap_bleed_owner";
    // Prevent recursive stacking if bleed damage triggers other hurt/dagger handlers.
    private static boolean bleedTicking = false;

    // --- Passive 3: Shadow Step ---
    private static final int    STEP_COST = 6;
    /**
     * Used both as the length of the crosshair ray and as the maximum distance to the chosen
     * target.
     */
    private static final double STEP_RANGE = 21.0;
    /**
     * Extra space left between the target's box and the player's box when placing the player
     * behind it.
     */
    private static final double STEP_GAP = 0.35;

    /* ---------------------- FX colors ---------------------- */
    private static final ParticleOptions NAVY   = new DustParticleOptions(new Vector3f(0.08f, 0.10f, 0.35f), 1.25f);
    /**
     * Dust particle colours given as RGB components with a particle scale; NAVY marks the step
     * effects, CRIMSON the bleed effects.
     */
    private static final ParticleOptions CRIMSON= new DustParticleOptions(new Vector3f(0.62f, 0.05f, 0.07f), 1.0f);

    /* ===================== Dagger check ===================== */
    private static boolean isDagger(ItemStack stack) {
        // A null stack or one that m_41619_ reports true for is never a dagger.
        if (stack == null || stack.m_41619_()) return false;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Matches any item whose registry path contains "dagger", so any namespace's item with
        // that substring qualifies.
        return id != null && id.m_135815_().contains("dagger");
    }

    // --- apply or cleanup ---
    public static void applyOrCleanup(ServerPlayer sp) {
        // Legacy keys are stripped first so they are gone whichever branch runs next.
        for (String k : LEGACY_KEYS) sp.getPersistentData().m_128473_(k);

        // Reaper branch: seeds the stack only when the key is missing, so an existing count
        // survives relogs and reapplication.
        if (ClassTypeUtil.getType(sp) == PlayerClassData.ClassType.REAPER) {
            if (!sp.getPersistentData().m_128441_(NBT_STEP_STACK)) {
                boolean unlocked = PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.REAPER, 3);
                // A player who has passive 3 starts with a full stack (6, 12 or 18 by level);
                // otherwise 0 is stored.
                sp.getPersistentData().m_128405_(NBT_STEP_STACK, unlocked ? getStepMax(sp) : 0);
            }
            // Dropping the saved signature makes the next sync send the current stack and max even
            // if they match the last packet.
            sp.getPersistentData().m_128473_(NBT_STEP_LAST_SIG);
            syncDashHudIfChanged(sp);
            return;
        } else {
            // Non-Reaper branch: removes the Swift Moves modifier and all stack keys, then sends
            // the HUD-off packet directly, without the signature check.
            PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22279_), SWIFT_MS_UUID);

            sp.getPersistentData().m_128473_(NBT_STEP_STACK);
            sp.getPersistentData().m_128473_(NBT_STEP_LAST_SIG);

            sendDashOff(sp);
        }
    }

    /* ===================== Passive 1+2 : Criticals + Bleed (applies to all entities) ===================== */

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent e) {
        // Set while bleed damage is being applied in onLivingTickBleed, so bleed ticks never add
        // stacks, crit or re-bleed.
        if (bleedTicking) return;
        // Only damage whose source resolves through m_7639_ to a ServerPlayer of the Reaper class
        // reaches the passives.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.REAPER) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;

        // Don't proc on arrow hits
        if (e.getSource().m_7640_() instanceof AbstractArrow) return;

        // Self-inflicted damage is skipped before any stack is granted.
        LivingEntity target = e.getEntity();
        if (target == sp) return;

        if (PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.REAPER, 3)) {
            // Every qualifying hit adds one Shadow Step stack, before the crit and bleed rolls,
            // whether or not they proc.
            addStack(sp, 1);
        }

        // Passive 1: Criticals (3% chance to 1.5x)
        if (PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.REAPER, 1) && sl.f_46441_.m_188501_() < CRIT_CHANCE) {
            // The crit and bleed rolls are independent, so one hit can both crit and start a
            // bleed.
            e.setAmount((float)(e.getAmount() * CRIT_MULT));
            sp.m_5661_(Component.m_237113_("§cCritical!"), true);
            sp.m_5496_(SoundEvents.f_12313_, 0.9f, 1.1f);
            sl.m_8767_(ParticleTypes.f_123797_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_()*0.6, target.m_20189_(),
                    12, 0.22, 0.18, 0.22, 0.10);
        }

        // Passive 2: Bleed (daggers only, 15% chance)
        if (PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.REAPER, 2) && isDagger(sp.m_21205_())) {
            // Bleed needs passive 2, a dagger from m_21205_ and a 15% roll; the roll happens only
            // once the first two hold.
            if (sl.f_46441_.m_188501_() < BLEED_CHANCE) {
                applyBleed(sl, target, sp);
                sp.m_5661_(Component.m_237115_("msg.epicclassmod.reap_bleed_proc"), true);
                sp.m_5496_(SoundEvents.f_12316_, 0.7f, 1.4f);
                sl.m_8767_(CRIMSON,
                        target.m_20185_(), target.m_20186_() + target.m_20206_()*0.6, target.m_20189_(),
                        14, 0.24, 0.20, 0.24, 0);
            }
        }
    }

    /**
     * Keeps all bleed state in the target's persistent NBT, so any living entity can bleed without
     * extra fields.
     */
    private static void applyBleed(ServerLevel sl, LivingEntity target, ServerPlayer owner) {
        var data = target.getPersistentData();
        long now = sl.m_46467_();
        // A new bleed, or one whose end time has passed, gets its first tick 10 ticks from now; a
        // running bleed keeps its scheduled next tick so reapplying does not delay or speed up
        // damage.
        if (!data.m_128441_(NBT_BLEED_UNTIL) || now >= data.m_128454_(NBT_BLEED_UNTIL)) {
            // Start a fresh bleed.
            data.m_128356_(NBT_BLEED_NEXT, now + BLEED_INTERVAL);
        }
        // Refresh duration regardless; keep cadence stable if already bleeding.
        data.m_128356_(NBT_BLEED_UNTIL, now + BLEED_TICKS);
        // The owner is overwritten by the latest applier, so a later Reaper's hit takes over
        // damage credit.
        data.m_128362_(NBT_BLEED_OWNER, owner.m_20148_());
    }

    /**
     * Runs for every living entity each tick but returns at once for entities with no bleed end
     * time stored.
     */
    @SubscribeEvent
    public static void onLivingTickBleed(LivingEvent.LivingTickEvent e) {
        LivingEntity le = e.getEntity();
        if (!(le.m_9236_() instanceof ServerLevel sl)) return;
        var data = le.getPersistentData();
        if (!data.m_128441_(NBT_BLEED_UNTIL)) return;

        long now = sl.m_46467_();
        // Expiry or m_6084_ returning false clears all three bleed keys, so a dead or finished
        // entity stops being processed.
        if (!le.m_6084_() || now >= data.m_128454_(NBT_BLEED_UNTIL)) {
            clearBleed(data);
            return;
        }
        // The next hit time is advanced before damage is dealt, so the following hit comes 10
        // ticks later even if this one is cancelled.
        if (now < data.m_128454_(NBT_BLEED_NEXT)) return;
        data.m_128356_(NBT_BLEED_NEXT, now + BLEED_INTERVAL);

        // Find owner
        ServerPlayer owner = null;
        // The owner is looked up by stored UUID in this level; if that player is absent, damage
        // uses the ownerless source chosen below instead.
        if (data.m_128403_(NBT_BLEED_OWNER)) {
            var ent = sl.m_46003_(data.m_128342_(NBT_BLEED_OWNER));
            if (ent instanceof ServerPlayer sp) owner = sp;
        }
        DamageSource src = (owner != null)
                ? sl.m_269111_().m_269104_(owner, owner)
                : sl.m_269111_().m_269425_();

        // Deal damage directly - bypasses invulnerability by temporarily zeroing invulnerableTime
        int invul = le.f_19802_;
        // The flag makes onLivingHurt return early for the hurt event raised by this damage call.
        bleedTicking = true;
        // The finally block restores the saved invulnerability time and clears the flag even if
        // the damage call throws, so the flag cannot stay set and block all later passive procs.
        try {
            le.f_19802_ = 0;
            le.m_6469_(src, BLEED_DAMAGE);
        } finally {
            bleedTicking = false;
            le.f_19802_ = invul;
        }

        sl.m_8767_(CRIMSON,
                le.m_20185_(), le.m_20186_() + le.m_20206_()*0.5, le.m_20189_(),
                3, 0.18, 0.22, 0.18, 0);
    }

    /**
     * Removes every bleed key so onLivingTickBleed's first check fails on later ticks.
     */
    private static void clearBleed(CompoundTag data) {
        data.m_128473_(NBT_BLEED_UNTIL);
        data.m_128473_(NBT_BLEED_NEXT);
        data.m_128473_(NBT_BLEED_OWNER);
    }

    /* ===================== Passive 0: Swift Moves (MS buff + jump boost) ===================== */

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per tick at END phase, on the server side only, and only for Reaper players.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel)) return;

        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.REAPER) return;

        // Swift Moves needs passive 0 and a dagger in the item from m_21205_; switching weapons
        // removes the speed modifier on the next tick.
        boolean swiftOn = PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.REAPER, 0) && isDagger(sp.m_21205_());

        if (swiftOn) {
            PassiveAttrUtil.ensureTransient(sp.m_21051_(Attributes.f_22279_),
                    SWIFT_MS_UUID, "reap_swift_ms", SWIFT_MS_MULT, AttributeModifier.Operation.MULTIPLY_TOTAL);

            // Keep a short jump boost running while a dagger is held
            MobEffectInstance jump = sp.m_21124_(MobEffects.f_19603_);
            // Refreshes only when the effect is missing or has under 5 ticks left, so it is not
            // reapplied every tick.
            if (jump == null || jump.m_19557_() < 5) {
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19603_, SWIFT_JUMP_TICKS, 0, false, false, false));
            }
        } else {
            PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22279_), SWIFT_MS_UUID);
        }

        // Syncing each tick is cheap because a packet is sent only when the stack/max signature
        // differs from the last one.
        syncDashHudIfChanged(sp);
    }

    /* ===================== Passive 3 : Shadow Step ===================== */

    public static boolean tryShadowStepBehindTarget(ServerPlayer sp) {
        // Returns true only after a teleport; each failure returns false before any stack is
        // spent.
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return false;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.REAPER) return false;
        if (!PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.REAPER, 3)) return false;

        int max = getStepMax(sp);
        // With passive 3 unlocked getStepMax is at least 6, so this path acts only if that result
        // ever comes back non-positive; it sends HUD off without touching the stored signature.
        if (max <= 0) {
            sendDashOff(sp);
            return false;
        }

        int stack = getStack(sp);
        // One step costs 6 stacks, so a full stack of 18 allows three steps in a row.
        if (stack < STEP_COST) {
            sp.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.35f, 0.9f);
            return false;
        }

        LivingEntity target = findCrosshairLivingEntity(sl, sp, STEP_RANGE);
        if (target == null) {
            sp.m_5661_(Component.m_237115_("msg.epicclassmod.reap_step_no_target"), true);
            sp.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.35f, 0.85f);
            return false;
        }

        // The ray reaches 21 blocks from its start point, while this checks distance between
        // entities, so a target hit near the ray's end can still be rejected here.
        double dist = sp.m_20270_(target);
        if (dist > STEP_RANGE) {
            sp.m_5661_(Component.m_237115_("msg.epicclassmod.reap_step_out_of_range"), true);
            sp.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.35f, 0.8f);
            return false;
        }

        Vec3 from = sp.m_20182_();
        // Gets the horizontal spot just behind the target, then the Y is replaced with the
        // target's Y plus 0.02.
        Vec3 to = computePointBehindTarget(target, STEP_GAP, sp.m_20205_());

        // Keep player mostly level with target (small offset to avoid ground-clipping)
        to = new Vec3(to.f_82479_, target.m_20186_() + 0.02, to.f_82481_);

        // Ensure the destination is free-ish in player bounding box
        if (!sl.m_45756_(sp, sp.m_20191_().m_82383_(to.m_82546_(from)))) {
            sp.m_5661_(Component.m_237115_("msg.epicclassmod.reap_step_blocked"), true);
            sp.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.35f, 0.8f);
            return false;
        }

        // Consume AFTER validation succeeds
        setStack(sp, stack - STEP_COST);
        // Stacks are spent and the HUD is updated before the teleport, so the client sees the new
        // count right away.
        syncDashHudIfChanged(sp);

        // FX pair: departure + arrival
        spawnDepartFx(sl, from);

        // Teleport + face target (simple server-side rotation)
        float yaw = faceYaw(to, target.m_20182_());
        // Teleports within the same level, facing the target horizontally while keeping the
        // current pitch from m_146909_.
        sp.m_8999_(sl, to.f_82479_, to.f_82480_, to.f_82481_, yaw, sp.m_146909_());

        // SFX + arrival FX (distinct)
        sl.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.55f, 1.15f);
        spawnArriveFx(sl, sp, to);

        return true;
    }

    /**
     * Returns a point on the side opposite the target's facing direction, at the target's position
     * height.
     */
    private static Vec3 computePointBehindTarget(LivingEntity target, double gap, double selfWidth) {
        Vec3 tPos = target.m_20182_();
        Vec3 look = target.m_20154_();

        // Use horizontal forward so we don't slide under/over the mob if they're looking down/up
        double dx = look.f_82479_;
        double dz = look.f_82481_;
        double len = Math.sqrt(dx * dx + dz * dz);
        // A target looking almost straight up or down has nearly no horizontal direction, so a
        // fixed direction of +Z is used instead of dividing by about zero.
        if (len < 1.0e-4) {
            dx = 0;
            dz = 1;
            len = 1;
        }
        dx /= len;
        dz /= len;

        // Distance from target centre to player centre needed so the boxes do not overlap: with
        // widths 0.6 and 0.6 it is 0.3 + 0.3 + 0.35 = 0.95.
        double need = (target.m_20205_() * 0.5)
                + (selfWidth * 0.5)
                + gap;

        // Place behind the target
        double bx = tPos.f_82479_ - dx * need;
        // Example: a target at (10, 64, 10) facing +Z with need 0.95 gives a point at (10, 64,
        // 9.05).
        double bz = tPos.f_82481_ - dz * need;

        return new Vec3(bx, tPos.f_82480_, bz);
    }

    /**
     * Converts the angle from m_14136_(dz, dx) from radians to degrees and subtracts 90 to give
     * the yaw passed to the teleport call.
     */
    private static float faceYaw(Vec3 fromPos, Vec3 targetPos) {
        double dx = targetPos.f_82479_ - fromPos.f_82479_;
        double dz = targetPos.f_82481_ - fromPos.f_82481_;
        return (float)(Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0f;
    }

    /* ===================== Shadow Step stacks (max 18 = 3x6) ===================== */

    private static int getStepMax(ServerPlayer sp) {
        // Max depends on passive 3 and on level: 6 below level 30, 12 from 30, 18 from 40; min
        // with 18 keeps it at that cap.
        if (!PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.REAPER, 3)) return 0;
        int lv = PlayerLevelData.getLevel(sp);
        int mult = (lv >= 40) ? 3 : (lv >= 30) ? 2 : 1;
        return Math.min(18, STEP_COST * mult);
    }

    private static int getStack(ServerPlayer sp) {
        // Bounds the stored value to the current max, so after a level drop an old count of 18
        // reads as 6 or 12.
        int max = Math.max(0, getStepMax(sp));
        int st = sp.getPersistentData().m_128451_(NBT_STEP_STACK);
        return Mth.m_14045_(st, 0, max);
    }

    private static void setStack(ServerPlayer sp, int v) {
        int max = Math.max(0, getStepMax(sp));
        sp.getPersistentData().m_128405_(NBT_STEP_STACK, Mth.m_14045_(v, 0, max));
    }

    /**
     * Writes and syncs only when the bounded value changes; at 18 of 18 adding 1 gives 18 again
     * and returns early with no NBT write or packet.
     */
    private static void addStack(ServerPlayer sp, int add) {
        int max = getStepMax(sp);
        // A player without passive 3 has the count forced to 0 and the HUD turned off.
        if (max <= 0) {
            sp.getPersistentData().m_128405_(NBT_STEP_STACK, 0);
            syncDashHudOffIfChanged(sp);
            return;
        }
        int cur = getStack(sp);
        int next = Mth.m_14045_(cur + add, 0, max);
        if (next == cur) return;
        sp.getPersistentData().m_128405_(NBT_STEP_STACK, next);
        syncDashHudIfChanged(sp);
    }

    // HUD sync: only send when stack/max changes
    private static void syncDashHudIfChanged(ServerPlayer sp) {
        // Non-Reaper players or players without passive 3 get the HUD switched off instead of a
        // stack update.
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.REAPER || !PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.REAPER, 3)) {
            syncDashHudOffIfChanged(sp);
            return;
        }
        int max = getStepMax(sp);
        if (max <= 0) {
            syncDashHudOffIfChanged(sp);
            return;
        }
        int st = getStack(sp);
        // Writes the bounded count back so the stored value never stays above a lowered max.
        sp.getPersistentData().m_128405_(NBT_STEP_STACK, st); // clamp persist

        // Packs stack into the high bits and max into the low 16 bits, for example stack 12 and
        // max 18 give 786432 XOR 18 = 786450.
        int sig = (st << 16) ^ (max & 0xFFFF);
        // A missing key reads as the HUD-off sentinel, which never equals a real signature, so the
        // first sync after the key is removed always sends.
        int last = sp.getPersistentData().m_128441_(NBT_STEP_LAST_SIG) ? sp.getPersistentData().m_128451_(NBT_STEP_LAST_SIG) : Integer.MIN_VALUE;
        if (last != sig) {
            sendDashStack(sp, st, max);
            sp.getPersistentData().m_128405_(NBT_STEP_LAST_SIG, sig);
        }
    }

    private static void syncDashHudOffIfChanged(ServerPlayer sp) {
        var data = sp.getPersistentData();
        // A missing key reads as 0 rather than the sentinel, so the off packet is sent once and
        // the sentinel then blocks repeats.
        int last = data.m_128441_(NBT_STEP_LAST_SIG) ? data.m_128451_(NBT_STEP_LAST_SIG) : 0;
        if (last == HUD_OFF_SIG) return; // already off
        sendDashOff(sp);
        data.m_128405_(NBT_STEP_LAST_SIG, HUD_OFF_SIG);
    }

    private static void sendDashStack(ServerPlayer sp, int stack, int max) {
        // Sends only to this player's own client connection.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new SyncDashStackPacket(PlayerClassData.ClassType.REAPER, stack, max));
    }

    /**
     * Sends unconditionally and does not update the signature key, so callers that need
     * deduplication use syncDashHudOffIfChanged.
     */
    private static void sendDashOff(ServerPlayer sp) {
        // -1 stack = HUD off
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                new SyncDashStackPacket(PlayerClassData.ClassType.REAPER, -1, 0));
    }

    /* ===================== Targeting helper (crosshair) ===================== */

    private static LivingEntity findCrosshairLivingEntity(ServerLevel level, ServerPlayer sp, double range) {
        // The ray starts at m_20299_(1.0f) and runs along the look vector for range blocks.
        Vec3 start = sp.m_20299_(1.0f);
        Vec3 look = sp.m_20154_();
        Vec3 end = start.m_82520_(look.f_82479_ * range, look.f_82480_ * range, look.f_82481_ * range);

        Vec3 diff = end.m_82546_(start);
        // A zero-length look vector gives no ray, so no target is searched for.
        if (diff.m_82553_() < 1.0e-4) return null;

        // The search box covers the player's box stretched along the whole ray plus 1 block on
        // each side, so only nearby entities are tested.
        AABB scan = sp.m_20191_().m_82369_(diff).m_82400_(1.0);

        EntityHitResult best = null;
        double bestSqr = Double.MAX_VALUE;

        // Candidates must be living, pass m_6084_ and m_6087_, and not be the player; only entity
        // boxes are tested, and blocks along the ray are not checked.
        for (Entity e : level.m_6249_(sp, scan, ent ->
                ent instanceof LivingEntity && ent.m_6084_() && ent.m_6087_() && ent != sp)) {
            // Each box is grown by 0.25 so thin or small mobs are easier to hit with the ray.
            AABB bb = e.m_20191_().m_82400_(0.25);
            Optional<Vec3> opt = bb.m_82371_(start, end);
            if (opt.isPresent()) {
                double d2 = start.m_82557_(opt.get());
                // The entity whose clip point is closest to the ray start wins, so a mob in front
                // hides one behind it on the same line.
                if (d2 < bestSqr) {
                    bestSqr = d2;
                    best = new EntityHitResult(e, opt.get());
                }
            }
        }

        if (best != null && best.m_82443_() instanceof LivingEntity le) return le;
        return null;
    }

    /* ===================== Shadow Step FX ===================== */

    private static void spawnDepartFx(ServerLevel sl, Vec3 from) {
        // Effects are centred 0.9 above the feet so they appear around the body rather than at the
        // ground.
        double x = from.f_82479_, y = from.f_82480_ + 0.9, z = from.f_82481_;
        sl.m_8767_(ParticleTypes.f_123759_, x, y, z, 18, 0.28, 0.42, 0.28, 0.03);
        sl.m_8767_(ParticleTypes.f_123762_, x, y, z, 14, 0.30, 0.40, 0.30, 0.01);
        sl.m_8767_(NAVY, x, y, z, 14, 0.28, 0.38, 0.28, 0);
        // The departure sound plays at the old position; the arrival sound is played by
        // tryShadowStepBehindTarget just before spawnArriveFx.
        sl.m_6263_(null, x, y, z, SoundEvents.f_12317_, SoundSource.PLAYERS, 0.45f, 1.7f);
    }

    private static void spawnArriveFx(ServerLevel sl, ServerPlayer sp, Vec3 to) {
        // Uses the same 0.9 height offset as the departure effects, at the destination, adding two
        // more particle types so arrival looks different.
        double x = to.f_82479_, y = to.f_82480_ + 0.9, z = to.f_82481_;
        sl.m_8767_(ParticleTypes.f_123762_, x, y, z, 16, 0.30, 0.42, 0.30, 0.01);
        sl.m_8767_(ParticleTypes.f_123759_, x, y, z, 12, 0.26, 0.38, 0.26, 0.03);
        sl.m_8767_(NAVY, x, y, z, 16, 0.28, 0.40, 0.28, 0);
        sl.m_8767_(ParticleTypes.f_123797_, x, y, z, 10, 0.22, 0.30, 0.22, 0.12);
        sl.m_8767_(ParticleTypes.f_123810_, x, y, z, 5, 0.20, 0.28, 0.20, 0.01);
    }
}
