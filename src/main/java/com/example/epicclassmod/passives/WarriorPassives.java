/*
 * Server-side warrior passives driven by Forge events: a warrior's non-arrow hits add blink
 * stacks, a hurt handler scales melee damage by an idle bonus and a random multiplier, and mob
 * kills briefly slow nearby mobs. Stacks, attack timestamps and the last HUD signature live in the
 * player's persistent NBT. The slow's expiry tick lives in each mob's NBT so a tick handler can
 * remove it later. tryBlinkToCrosshairTarget spends stacks to teleport the player in front of the
 * entity under the crosshair and opens a short speed window, which onPlayerTick applies and then
 * removes. HUD packets go out only when the stack/max signature changes, and applyOrCleanup must
 * run on class changes to seed or wipe this state.
 */
package com.example.epicclassmod.passives;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.dash.SyncDashStackPacket;
import com.example.epicclassmod.passives.common.ClassTypeUtil;
import com.example.epicclassmod.passives.common.PassiveAttrUtil;
import com.example.epicclassmod.passives.common.PassiveUnlocks;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WarriorPassives {

    private WarriorPassives() {}

    // =========================================================
    // Persistent NBT keys
    // =========================================================

    // 戰士閃現資源：只存「戰士」自己的閃現層數（擊中=+1、HUD用）
    private static final String NBT_WAR_BLINK_STACK = "ecm_war_blink_stack";
    /**
     * Holds the last value sent to the HUD, or HUD_OFF_SIG after an off packet; removing it forces
     * the next sync to send.
     */
    private static final String NBT_WAR_BLINK_LAST_SIG = "ecm_war_blink_last_sig"; // stack(hi16) + max(lo16)
    /**
     * Real signatures are at most 18 << 16 plus a small max, so this minimum int never collides
     * with one.
     */
    private static final int HUD_OFF_SIG = Integer.MIN_VALUE;

    // 戰士閃現
    private static final int BLINK_COST_STACKS = 6;          // 一次閃現消耗層數
    /**
     * Used both as the length of the crosshair ray and as the cap on the player-to-target distance
     * checked afterwards.
     */
    private static final double BLINK_LOCK_RANGE = 21.0;     // 閃現索敵距離
    private static final double CLOSE_GAP = 0.35;            // 貼臉空隙
    private static final int BLINK_MS_TICKS = 10;            // 閃現後移速增益持續 10tick
    private static final double BLINK_MS_MULT = 0.10;        // +10% MS
    /**
     * A fixed id lets the tick handler find and remove the same speed modifier it added.
     */
    private static final UUID BLINK_MS_UUID = UUID.fromString("2d5b7cc1-4e7a-4c21-9ac2-2fa6b24a0136");
    /**
     * Game tick at which the blink speed bonus ends; a value of 0 leaves no active window.
     */
    private static final String NBT_WAR_BLINK_MS_UNTIL = "ecm_war_blink_ms_until";

    // =========================================================
    // Attributes / UUIDs
    // =========================================================

    // 戰士：隨機單擊 +50%
    private static final float CRIT_CHANCE = 0.30f;
    /**
     * Compared against a random float in [0,1), so a roll below 0.30 applies it; stacking with the
     * idle bonus gives 1.15 × 1.5 = 1.725, e.g. 10 damage becomes 17.25.
     */
    private static final float CRIT_MULT = 1.50f;

    // 戰士：靜待旋刃 +15%
    private static final long HONED_IDLE_TICKS = 200;        // 10s
    private static final float HONED_MULT = 1.15f;
    /**
     * Game tick of the warrior's latest qualifying hit; 0 or a missing key is treated as never
     * attacked.
     */
    private static final String NBT_WAR_LAST_ATK = "ecm_war_last_atk";

    // 戰士：心驚膽寒（斬殺優勢）
    private static final double DREAD_RADIUS = 5.0;
    /**
     * With MULTIPLY_TOTAL the speed is scaled by 1 - 0.40, leaving 60%.
     */
    private static final double DREAD_SLOW = -0.40;          // -40%
    private static final long DREAD_TICKS = 40;              // 2 秒
    /**
     * One id shared by all slowed mobs; the cleanup handler removes the modifier by this id.
     */
    private static final UUID DREAD_UUID = UUID.fromString("a7f3c1e2-9b4d-4e6a-8c1f-2d3e4f5a6b7c");
    /**
     * Stored on each slowed mob, not on the player; its presence is what makes the tick cleanup do
     * any work.
     */
    private static final String NBT_DREAD_UNTIL = "ecm_war_dread_until";

    // 粒子（金色）
    private static final DustParticleOptions GOLD_CORE = new DustParticleOptions(new Vector3f(1.00f, 0.74f, 0.18f), 1.55f);
    private static final DustParticleOptions GOLD_SOFT = new DustParticleOptions(new Vector3f(1.00f, 0.90f, 0.45f), 1.05f);

    // =========================================================
    // Cleanup (when class switches)
    // =========================================================

    public static void applyOrCleanup(ServerPlayer sp) {
        // Only missing keys are seeded, so an existing stack count survives a repeated call; a
        // fresh warrior with passive 0 unlocked starts full at the level's max.
        if (ClassTypeUtil.getType(sp) == PlayerClassData.ClassType.WARRIOR) {
            if (!sp.getPersistentData().m_128441_(NBT_WAR_BLINK_STACK)) {
                int init = PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.WARRIOR, 0) ? getWarriorMaxStack(sp) : 0;
                sp.getPersistentData().m_128405_(NBT_WAR_BLINK_STACK, init);
            }
            if (!sp.getPersistentData().m_128441_(NBT_WAR_BLINK_MS_UNTIL)) {
                sp.getPersistentData().m_128356_(NBT_WAR_BLINK_MS_UNTIL, 0L);
            }
            // Dropping the saved signature makes the following sync send a packet even if the
            // counts match what the client last saw.
            sp.getPersistentData().m_128473_(NBT_WAR_BLINK_LAST_SIG);
            syncWarriorHudIfChanged(sp);
            return;
        }

        // switch away
        PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22279_), BLINK_MS_UUID);
        // Every warrior key is deleted, so switching back later re-seeds the stack; the off packet
        // below is sent directly, bypassing the signature check.
        sp.getPersistentData().m_128473_(NBT_WAR_BLINK_STACK);
        sp.getPersistentData().m_128473_(NBT_WAR_BLINK_LAST_SIG);
        sp.getPersistentData().m_128473_(NBT_WAR_BLINK_MS_UNTIL);
        sendDashOff(sp);
    }

    // =========================================================
    // Warrior blink stack (event-driven only on hurt / class switch)
    // =========================================================

    @SubscribeEvent
    public static void onWarriorStackGain(LivingHurtEvent e) {
        // attacker is player
        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        // Only server-side hits count, and the checks require the warrior class and passive 0, the
        // same unlock that gates blinking.
        if (!(sp.m_9236_() instanceof ServerLevel)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.WARRIOR) return;
        if (!PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.WARRIOR, 0)) return;

        // Hits already reduced to zero or below grant nothing.
        if (e.getAmount() <= 0.0f) return;

        // 箭矢傷害不累積層數
        if (e.getSource().m_7640_() instanceof AbstractArrow) return;

        // One stack per qualifying hit; addBlinkStack clamps at the level's max and sends the HUD
        // update itself.
        addBlinkStack(sp, 1);
    }

    // =========================================================
    // Damage modifiers / VFX
    // =========================================================

    @SubscribeEvent
    public static void onWarriorMeleeDamage(LivingHurtEvent e) {
        // Runs as its own LivingHurtEvent handler; the arrow filter matches the stack handler, so
        // only non-arrow damage is scaled.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.WARRIOR) return;
        if (e.getAmount() <= 0.0f) return;

        if (e.getSource().m_7640_() instanceof AbstractArrow) return;

        float amount = e.getAmount();
        boolean changed = false;

        // 靜待旋刃 +15%（閒置後第一擊）
        long now = sl.m_46467_();
        long last = sp.getPersistentData().m_128454_(NBT_WAR_LAST_ATK);
        // Example: with the last hit at tick 1000, a hit at 1150 is 150 ticks later and gets no
        // bonus, while one at 1200 or later does.
        boolean firstAfterIdle = (last == 0L) || ((now - last) >= HONED_IDLE_TICKS);

        // The timestamp is written after this check on every qualifying hit, even without passive
        // 2 unlocked, so steady attacking keeps the idle timer reset.
        if (firstAfterIdle && PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.WARRIOR, 2)) {
            amount *= HONED_MULT;
            changed = true;
            spawnHonedVfx(sl, e.getEntity());
        }

        // 更新攻擊時間戳
        sp.getPersistentData().m_128356_(NBT_WAR_LAST_ATK, now);

        // 30% +50%
        if (PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.WARRIOR, 1)) {
            // Rolled after the idle bonus, so both multipliers apply to the same running amount.
            if (sp.m_217043_().m_188501_() < CRIT_CHANCE) {
                amount *= CRIT_MULT;
                changed = true;
                spawnCritVfx(sl, e.getEntity());
            }
        }

        // The event amount is rewritten only when a bonus applied.
        if (changed) e.setAmount(amount);
    }

    @SubscribeEvent
    public static void onWarriorKill(LivingDeathEvent e) {
        // Needs a warrior kill with passive 3 unlocked; only Mob victims spread the slow.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.WARRIOR) return;
        if (!PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.WARRIOR, 3)) return;

        if (!(e.getEntity() instanceof Mob victim)) return;

        // Example: a kill at tick 500 stores 540 on each nearby mob, and the tick cleanup removes
        // the slow two seconds later.
        long until = sl.m_46467_() + DREAD_TICKS;
        Vec3 center = victim.m_20182_();

        // The box is the victim's box grown by the radius, a cube; the predicate then keeps living
        // mobs other than the victim whose squared distance to the victim's position is at most
        // 25, making the area a sphere.
        AABB box = victim.m_20191_().m_82400_(DREAD_RADIUS);
        List<Mob> mobs = sl.m_6443_(Mob.class, box,
                mob -> mob.m_6084_() && mob != victim && mob.m_20238_(center) <= (DREAD_RADIUS * DREAD_RADIUS));

        for (Mob m : mobs) {
            AttributeInstance attr = m.m_21051_(Attributes.f_22279_);
            // Entities without the speed attribute are skipped and get no expiry tag.
            if (attr == null) continue;

            PassiveAttrUtil.ensureTransient(attr, DREAD_UUID, "war_dread_slow", DREAD_SLOW, AttributeModifier.Operation.MULTIPLY_TOTAL);
            // Each kill overwrites the expiry, so a mob caught by a later kill stays slowed until
            // the newer time.
            m.getPersistentData().m_128356_(NBT_DREAD_UNTIL, until);
        }

        spawnDreadVfx(sl, victim);
    }

    // 清理心驚膽寒 slow（到時間移除 modifier）
    @SubscribeEvent
    public static void onLivingTickDreadCleanup(LivingEvent.LivingTickEvent e) {
        LivingEntity le = e.getEntity();
        // The cleanup runs only on the server side, where the expiry was written.
        if (le.m_9236_().f_46443_) return;

        CompoundTag data = le.getPersistentData();
        // Untagged entities leave here before any other work.
        if (!data.m_128441_(NBT_DREAD_UNTIL)) return;

        long now = le.m_9236_().m_46467_();
        long until = data.m_128454_(NBT_DREAD_UNTIL);
        // Removal happens on the first tick at or after the stored tick.
        if (now < until) return;

        AttributeInstance attr = le.m_21051_(Attributes.f_22279_);
        if (attr != null) PassiveAttrUtil.remove(attr, DREAD_UUID);

        // Deleting the tag after removal means each slow is cleaned up once.
        data.m_128473_(NBT_DREAD_UNTIL);
    }

    // =========================================================
    // Player tick: blink move speed + HUD sync
    // =========================================================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Only the END phase is handled, so this work runs once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;

        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.WARRIOR) return;

        long now = sl.m_46467_();
        long msUntil = sp.getPersistentData().m_128454_(NBT_WAR_BLINK_MS_UNTIL);

        // The stored timestamp alone decides the modifier each tick: a blink at tick 500 stores
        // 510, ticks 500 to 509 keep the +10% bonus and tick 510 removes it.
        if (now < msUntil) {
            PassiveAttrUtil.ensureTransient(sp.m_21051_(Attributes.f_22279_),
                    BLINK_MS_UUID, "war_blink_ms", BLINK_MS_MULT, AttributeModifier.Operation.MULTIPLY_TOTAL);
        } else {
            PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22279_), BLINK_MS_UUID);
        }

        // HUD：只在等級/層數改變時才送包
        syncWarriorHudIfChanged(sp);
    }

    // =========================================================
    // Blink
    // =========================================================

    public static boolean tryBlinkToCrosshairTarget(ServerPlayer sp) {
        // Returns true only when a blink happened; stacks are spent only after every check passes,
        // including the collision test.
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return false;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.WARRIOR) return false;
        if (!PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.WARRIOR, 0)) return false;

        int max = getWarriorMaxStack(sp);
        // A max of 0 means passive 0 is not unlocked, so the HUD is told to hide.
        if (max <= 0) {
            sendDashOff(sp);
            return false;
        }

        int st = getStack(sp);
        // With 6 stacks per blink, a level-40 warrior at a full 18 can blink three times before
        // hitting again.
        if (st < BLINK_COST_STACKS) {
            sp.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.35f, 0.9f);
            return false;
        }

        LivingEntity target = findCrosshairLivingEntity(sl, sp, BLINK_LOCK_RANGE);
        if (target == null) {
            sp.m_5661_(Component.m_237115_("msg.epicclassmod.war_blink_no_target"), true);
            sp.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.35f, 0.85f);
            return false;
        }

        // The ray bounds the hit point from the eyes, but this measures between the two entities,
        // so a target reached by the ray can still be refused here.
        double dist = sp.m_20270_(target);
        if (dist > BLINK_LOCK_RANGE) {
            sp.m_5661_(Component.m_237115_("msg.epicclassmod.war_blink_out_of_range"), true);
            sp.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.35f, 0.80f);
            return false;
        }

        Vec3 from = sp.m_20182_();
        Vec3 to = computePointInFrontOfTarget(sp, target, CLOSE_GAP);
        // Height comes from the target's feet plus a small lift rather than from the player, so
        // the landing matches the target's floor.
        to = new Vec3(to.f_82479_, target.m_20186_() + 0.02, to.f_82481_);

        // Tests the player's current box shifted by the travel offset, so only the landing spot is
        // checked for collisions.
        if (!sl.m_45756_(sp, sp.m_20191_().m_82383_(to.m_82546_(from)))) {
            sp.m_5661_(Component.m_237115_("msg.epicclassmod.war_blink_blocked"), true);
            sp.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.35f, 0.80f);
            return false;
        }

        // consume stacks
        setStack(sp, st - BLINK_COST_STACKS);
        // Synced right away so the HUD shows the spent stacks before the teleport.
        syncWarriorHudIfChanged(sp);

        // move
        spawnDashVfx(sl, sp, from, to);
        // Teleports within the same level, keeping the current yaw and pitch.
        sp.m_8999_(sl, to.f_82479_, to.f_82480_, to.f_82481_, sp.m_146908_(), sp.m_146909_());
        sl.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.55f, 1.35f);
        spawnArrivalBurst(sl, sp, to);

        // 閃現後 10tick 移速提升
        sp.getPersistentData().m_128356_(NBT_WAR_BLINK_MS_UNTIL, sl.m_46467_() + BLINK_MS_TICKS);

        return true;
    }

    private static LivingEntity findCrosshairLivingEntity(ServerLevel level, ServerPlayer sp, double range) {
        // Builds a ray of the given length from the eye position along the look vector.
        Vec3 start = sp.m_20299_(1.0f);
        Vec3 look = sp.m_20154_();
        Vec3 end = start.m_82520_(look.f_82479_ * range, look.f_82480_ * range, look.f_82481_ * range);

        Vec3 diff = end.m_82546_(start);
        double dist = diff.m_82553_();
        // A zero range gives no ray and so no target.
        if (dist < 1.0E-4) return null;

        // Candidates come from the player's box stretched along the ray and grown by 1, so
        // entities near the line are included.
        AABB scan = sp.m_20191_().m_82369_(diff).m_82400_(1.0);

        EntityHitResult best = null;
        double bestSqr = Double.MAX_VALUE;

        for (Entity e : level.m_6249_(sp, scan,
                ent -> ent instanceof LivingEntity && ent.m_6084_() && ent.m_6087_() && ent != sp)) {

            // Each box is grown by 0.25 to make aiming more forgiving and clipped against the ray
            // segment; the nearest hit from the eyes by squared distance wins, so an entity in
            // front hides one behind it.
            AABB bb = e.m_20191_().m_82400_(0.25);
            Optional<Vec3> opt = bb.m_82371_(start, end);
            if (opt.isPresent()) {
                Vec3 hit = opt.get();
                double d2 = start.m_82557_(hit);
                if (d2 < bestSqr) {
                    bestSqr = d2;
                    best = new EntityHitResult(e, hit);
                }
            }
        }

        // The type check repeats the filter; anything else gives null.
        if (best != null && best.m_82443_() instanceof LivingEntity le) return le;
        return null;
    }

    private static Vec3 computePointInFrontOfTarget(ServerPlayer sp, LivingEntity target, double gap) {
        Vec3 tPos = target.m_20182_();
        Vec3 pPos = sp.m_20182_();

        // Works on the horizontal plane only, taking the direction from player to target and
        // normalizing it below.
        double dx = tPos.f_82479_ - pPos.f_82479_;
        double dz = tPos.f_82481_ - pPos.f_82481_;
        double len = Math.sqrt(dx * dx + dz * dz);

        // When the player stands straight above or below the target, the negated look direction is
        // used, which puts the point ahead along the look; a look straight up or down falls back
        // to +Z, placing the point on the target's -Z side.
        if (len < 1e-4) {
            Vec3 look = sp.m_20154_();
            dx = -look.f_82479_;
            dz = -look.f_82481_;
            len = Math.sqrt(dx * dx + dz * dz);
            if (len < 1e-4) {
                dx = 0;
                dz = 1;
                len = 1;
            }
        }

        dx /= len;
        dz /= len;

        // Half of each width plus the gap keeps the two boxes apart; widths 0.6 and 0.6 with gap
        // 0.35 give 0.95, so a player at x=0 and a target at x=10 land the point at x=9.05.
        double need = target.m_20205_() * 0.5 + sp.m_20205_() * 0.5 + gap;

        double tx = tPos.f_82479_ - dx * need;
        double tz = tPos.f_82481_ - dz * need;

        // Y is the target's own, which the caller replaces anyway.
        return new Vec3(tx, tPos.f_82480_, tz);
    }

    // =========================================================
    // Stack helpers + HUD sync
    // =========================================================

    private static int getWarriorMaxStack(ServerPlayer sp) {
        // Tiered by level: below 30 gives 6, 30 to 39 gives 12, 40 and up gives 18, so level 35
        // yields mult 2 and a max of 12.
        if (!PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.WARRIOR, 0)) return 0;
        int lv = PlayerLevelData.getLevel(sp);
        int mult = (lv >= 40) ? 3 : (lv >= 30 ? 2 : 1);
        return Math.min(18, 6 * mult); // Lv1: 6, Lv30: 12, Lv40: 18
    }

    private static int getStack(ServerPlayer sp) {
        // The stored count is clamped on every read, so a lower max after losing levels or the
        // unlock shows up without rewriting NBT first.
        int max = Math.max(0, getWarriorMaxStack(sp));
        int st = sp.getPersistentData().m_128451_(NBT_WAR_BLINK_STACK);
        return Mth.m_14045_(st, 0, max);
    }

    private static void setStack(ServerPlayer sp, int v) {
        int max = Math.max(0, getWarriorMaxStack(sp));
        // Writes are clamped the same way, so a negative result or a value past max never lands in
        // NBT.
        v = Mth.m_14045_(v, 0, max);
        sp.getPersistentData().m_128405_(NBT_WAR_BLINK_STACK, v);
    }

    private static void addBlinkStack(ServerPlayer sp, int add) {
        int max = getWarriorMaxStack(sp);
        // Without the unlock the count is zeroed and the HUD is told to hide once.
        if (max <= 0) {
            sp.getPersistentData().m_128405_(NBT_WAR_BLINK_STACK, 0);
            syncWarriorHudOffIfChanged(sp);
            return;
        }

        int cur = getStack(sp);
        int next = Mth.m_14045_(cur + add, 0, max);
        // At the cap (max 6, cur 6, add 1 gives 6) nothing is written or sent.
        if (next == cur) return;

        sp.getPersistentData().m_128405_(NBT_WAR_BLINK_STACK, next);
        syncWarriorHudIfChanged(sp);
    }

    private static void syncWarriorHudIfChanged(ServerPlayer sp) {
        // Called from the tick, the blink, stack gains and class setup: it hides the HUD for
        // non-warriors or locked players, otherwise writes back the clamped count and sends only
        // when the signature changed.
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.WARRIOR
                || !PassiveUnlocks.unlocked(sp, PlayerClassData.ClassType.WARRIOR, 0)) {
            syncWarriorHudOffIfChanged(sp);
            return;
        }

        int max = getWarriorMaxStack(sp);
        if (max <= 0) {
            syncWarriorHudOffIfChanged(sp);
            return;
        }

        int st = getStack(sp);
        // Persisting the clamped value fixes a stored count above a reduced max.
        sp.getPersistentData().m_128405_(NBT_WAR_BLINK_STACK, st);

        // Example: 6 stacks with max 12 gives (6 << 16) ^ 12 = 393228; a level change that alters
        // max changes the low bits and forces a resend even at an equal count.
        int sig = (st << 16) ^ (max & 0xFFFF); // 避免等級改變造成 HUD 不更新
        // A missing key reads as the off sentinel, which never equals a real signature, so the
        // first sync after the key is removed always sends.
        int last = sp.getPersistentData().m_128441_(NBT_WAR_BLINK_LAST_SIG) ? sp.getPersistentData().m_128451_(NBT_WAR_BLINK_LAST_SIG) : Integer.MIN_VALUE;
        if (last != sig) {
            sendDashStack(sp, st, max);
            sp.getPersistentData().m_128405_(NBT_WAR_BLINK_LAST_SIG, sig);
        }
    }

    private static void syncWarriorHudOffIfChanged(ServerPlayer sp) {
        // 用 sentinel 值只送一次 OFF，避免每次 tick 都塞包
        int last = sp.getPersistentData().m_128441_(NBT_WAR_BLINK_LAST_SIG) ? sp.getPersistentData().m_128451_(NBT_WAR_BLINK_LAST_SIG) : 0;
        // HUD_OFF_SIG is Integer.MIN_VALUE; once stored, later OFF calls send nothing until a real
        // signature overwrites it.
        if (last == HUD_OFF_SIG) return;
        // Here a missing key defaults to 0, not the sentinel, so the first off call after the key
        // is removed does send.
        sendDashOff(sp);
        sp.getPersistentData().m_128405_(NBT_WAR_BLINK_LAST_SIG, HUD_OFF_SIG);
    }

    private static void sendDashStack(ServerPlayer sp, int stack, int max) {
        // Addressed only to this player's client.
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                new SyncDashStackPacket(PlayerClassData.ClassType.WARRIOR, stack, max)
        );
    }

    private static void sendDashOff(ServerPlayer sp) {
        // A stack of -1 with max 0 is the off marker this packet carries.
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                new SyncDashStackPacket(PlayerClassData.ClassType.WARRIOR, -1, 0)
        );
    }

    // =========================================================
    // VFX / SFX
    // =========================================================

    private static void spawnDashVfx(ServerLevel level, ServerPlayer sp, Vec3 from, Vec3 to) {
        // Afterimage at the start point, then the trail toward the landing.
        spawnAfterimage(level, sp, from);
        spawnDashTrail(level, from, to);
    }

    private static void spawnAfterimage(ServerLevel level, ServerPlayer sp, Vec3 pos) {
        // Draws a cylinder of 11 rings (iy 0 through 10) with 24 points each, its radius bulging
        // to 1.05 times at mid-height because sin(t·π) peaks at t = 0.5.
        double halfWidth = sp.m_20205_() / 2.0 + 0.15;
        double height = sp.m_20206_();

        int verticalSteps = 10;
        int circleSteps = 24;

        for (int iy = 0; iy <= verticalSteps; iy++) {
            double t = iy / (double) verticalSteps;
            double y = pos.f_82480_ + t * height;
            double radius = halfWidth * (0.95 + 0.10 * Math.sin(t * Math.PI));

            for (int i = 0; i < circleSteps; i++) {
                double angle = 2 * Math.PI * i / circleSteps;
                double x = pos.f_82479_ + Math.cos(angle) * radius;
                double z = pos.f_82481_ + Math.sin(angle) * radius;

                level.m_8767_(GOLD_SOFT, x, y, z, 1, 0.0, 0.02, 0.0, 0.02);
                level.m_8767_(ParticleTypes.f_175830_, x, y, z, 1, 0.0, 0.01, 0.0, 0.02);
            }
        }

        // A wider floor ring at 1.1 times the half-width, just above the feet.
        int ringPoints = 32;
        double ringY = pos.f_82480_ + 0.05;
        double ringRadius = halfWidth * 1.1;
        for (int i = 0; i < ringPoints; i++) {
            double angle = 2 * Math.PI * i / ringPoints;
            double x = pos.f_82479_ + Math.cos(angle) * ringRadius;
            double z = pos.f_82481_ + Math.sin(angle) * ringRadius;
            level.m_8767_(GOLD_CORE, x, ringY, z, 1, 0.0, 0.02, 0.0, 0.03);
        }

        level.m_8767_(ParticleTypes.f_123747_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
    }

    private static void spawnDashTrail(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 diff = to.m_82546_(from);
        double dist = diff.m_82553_();
        // A near-zero move draws no trail and avoids dividing by zero.
        if (dist < 1.0E-3) return;

        Vec3 dir = diff.m_82490_(1.0 / dist);
        int steps = 18;

        // Starts at i = 1, so points run from one eighteenth of the way up to the landing itself,
        // skipping the start already covered by the afterimage.
        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            Vec3 p = from.m_82549_(dir.m_82490_(dist * t));

            double spread = 0.22;
            level.m_8767_(GOLD_CORE, p.f_82479_, p.f_82480_ + 0.55, p.f_82481_, 10, spread, 0.25, spread, 0.02);
            level.m_8767_(GOLD_SOFT, p.f_82479_, p.f_82480_ + 0.52, p.f_82481_, 6, spread * 0.8, 0.18, spread * 0.8, 0.02);
            level.m_8767_(ParticleTypes.f_123815_, p.f_82479_, p.f_82480_ + 0.6, p.f_82481_, 2, spread * 0.4, 0.1, spread * 0.4, 0.02);
            level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + 0.7, p.f_82481_, 1, spread * 0.15, 0.08, spread * 0.15, 0.00);
        }
    }

    private static void spawnArrivalBurst(ServerLevel level, ServerPlayer sp, Vec3 to) {
        double cx = to.f_82479_;
        // Centered at half the player's height above the landing point.
        double cy = to.f_82480_ + sp.m_20206_() * 0.5;
        double cz = to.f_82481_;

        level.m_8767_(ParticleTypes.f_123747_, cx, cy, cz, 1, 0, 0, 0, 0);
        level.m_8767_(GOLD_CORE, cx, cy, cz, 110, 0.70, 0.90, 0.70, 0.03);
        level.m_8767_(GOLD_SOFT, cx, cy, cz, 70, 0.60, 0.60, 0.60, 0.02);
        level.m_8767_(ParticleTypes.f_175830_, cx, cy, cz, 55, 0.60, 0.60, 0.60, 0.05);
        level.m_8767_(ParticleTypes.f_123815_, cx, cy, cz, 25, 0.45, 0.45, 0.45, 0.03);
        level.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 8, 0.25, 0.45, 0.25, 0.00);
    }

    // =========================================================
    // VFX: crit / honed / dread
    // =========================================================

    private static void spawnCritVfx(ServerLevel sl, LivingEntity t) {
        // Effects sit at 60% of the target's height above its feet.
        double cy = t.m_20186_() + t.m_20206_() * 0.6;
        sl.m_8767_(ParticleTypes.f_123797_, t.m_20185_(), cy, t.m_20189_(), 16, 0.25, 0.30, 0.25, 0.20);
        sl.m_8767_(ParticleTypes.f_123808_, t.m_20185_(), cy, t.m_20189_(), 8, 0.20, 0.25, 0.20, 0.10);
        sl.m_5594_(null, t.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 0.70f, 1.20f);
    }

    private static void spawnHonedVfx(ServerLevel sl, LivingEntity t) {
        double cy = t.m_20186_() + t.m_20206_() * 0.6;
        sl.m_8767_(ParticleTypes.f_123766_, t.m_20185_(), cy, t.m_20189_(), 2, 0.10, 0.10, 0.10, 0.0);
        sl.m_8767_(GOLD_SOFT, t.m_20185_(), cy, t.m_20189_(), 14, 0.25, 0.30, 0.25, 0.02);
        sl.m_5594_(null, t.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 0.70f, 0.90f);
    }

    private static void spawnDreadVfx(ServerLevel sl, LivingEntity victim) {
        Vec3 c = victim.m_20182_();
        int pts = 28;
        // The ring is drawn at the full slow radius with 28 points around the victim's position,
        // outlining the area checked in onWarriorKill.
        double r = DREAD_RADIUS;
        for (int i = 0; i < pts; i++) {
            double a = 2 * Math.PI * i / pts;
            double x = c.f_82479_ + Math.cos(a) * r;
            double z = c.f_82481_ + Math.sin(a) * r;
            sl.m_8767_(ParticleTypes.f_123755_, x, c.f_82480_ + 0.10, z, 1, 0.0, 0.02, 0.0, 0.01);
            sl.m_8767_(ParticleTypes.f_123792_, x, c.f_82480_ + 0.60, z, 1, 0.0, 0.05, 0.0, 0.0);
        }
        sl.m_5594_(null, victim.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 0.60f, 1.30f);
    }
}
