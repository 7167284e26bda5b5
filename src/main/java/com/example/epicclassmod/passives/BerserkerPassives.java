/*
 * Runs four Berserker passives on the server: a pair of flat attribute modifiers, a pull that
 * spends stacks, blood droplets that fly to the player and heal on arrival, and a cooldown-bound
 * Last Stand that cancels one lethal hit. Forge events drive it. Hurt events add pull stacks,
 * death events queue droplets, and damage events trigger Last Stand. The end-of-tick player
 * handler moves droplets, counts Last Stand down, reapplies modifiers and resyncs the stack
 * display. All per-player state is kept under string keys in the player's persistent NBT, which is
 * the only thing the handlers share. Each feature is gated by the class check plus its unlock
 * slot, and applyOrCleanup strips modifiers, keys and the display from a player who is not a
 * Berserker.
 */
package com.example.epicclassmod.passives;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.system.CharacterResetRitual;
import com.example.epicclassmod.network.dash.SyncDashStackPacket;
import com.example.epicclassmod.passives.common.ClassTypeUtil;
import com.example.epicclassmod.passives.common.PassiveAttrUtil;
import com.example.epicclassmod.passives.common.PassiveFxUtil;
import com.example.epicclassmod.passives.common.PassiveUnlocks;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BerserkerPassives {

    /**
     * Private constructor, since every member is static.
     */
    private BerserkerPassives() {}

    // =========================
    // Slots
    // =========================
    private static final int SLOT_VOW = 0;
    /**
     * Unlock slot indices passed to PassiveUnlocks.isUnlocked with the BERSERKER class type: 0 is
     * the Vow, 1 Blood Heal, 2 Last Stand, 3 the pull.
     */
    private static final int SLOT_BLOOD_HEAL = 1;
    private static final int SLOT_LAST_STAND = 2;
    private static final int SLOT_PULL_F = 3;

    /**
     * A path without a colon becomes a minecraft-namespace id, so "block.x" and
     * "minecraft:block.x" give the same location; a path with a colon is parsed as namespace:path.
     */
    private static ResourceLocation rl(String path) {
        return path.contains(":") ? new ResourceLocation(path) : new ResourceLocation("minecraft", path);
    }

    /**
     * The fallback key is looked up only when the first lookup returns null; callers still
     * null-check the result before playing it.
     */
    private static SoundEvent sound(String maybeKey, String fallbackKey) {
        SoundEvent s = ForgeRegistries.SOUND_EVENTS.getValue(rl(maybeKey));
        if (s != null) return s;
        return ForgeRegistries.SOUND_EVENTS.getValue(rl(fallbackKey));
    }

    /**
     * Every feature gate in this class goes through this, always with the BERSERKER class type, so
     * a slot number means the same passive everywhere.
     */
    private static boolean unlocked(ServerPlayer sp, int slot) {
        return PassiveUnlocks.isUnlocked(sp, PlayerClassData.ClassType.BERSERKER, slot);
    }

    // =========================
    // PlayerLevelData reflection
    // =========================
    private static int getPlayerLevelSafe(ServerPlayer sp) {
        // For each name in order, tries a static method taking ServerPlayer and then one taking
        // Player, and returns the first Number result floored at 0. A missing method moves on, and
        // so does a non-Number result. Any other throw ends the whole search in the outer catch,
        // such as a missing class, an invoke failure, or a non-static method invoked with a null
        // receiver.
        try {
            Class<?> c = Class.forName("com.example.epicclassmod.data.PlayerLevelData");
            String[] names = new String[]{"getLevel", "level", "get", "getPlayerLevel"};
            for (String n : names) {
                try {
                    Method m = c.getMethod(n, ServerPlayer.class);
                    Object r = m.invoke(null, sp);
                    if (r instanceof Number num) return Math.max(0, num.intValue());
                } catch (NoSuchMethodException ignored) {}
                try {
                    Method m = c.getMethod(n, Player.class);
                    Object r = m.invoke(null, sp);
                    if (r instanceof Number num) return Math.max(0, num.intValue());
                } catch (NoSuchMethodException ignored) {}
            }
        } catch (Throwable ignored) {}

        // Used when no reflective call returned a Number: the player's own f_36078_ field, floored
        // at 0.
        return Math.max(0, sp.f_36078_);
    }

    // =========================================================
    // 1) Berserker’s Vow (+0.2 AD, -0.2 Armor) PASSIVE
    // =========================================================
    private static final double BERSERKER_VOW_AD = 0.20;
    /**
     * Both Vow modifiers use ADDITION, so the first attribute gains a flat 0.20 and the second
     * loses a flat 0.20, whatever the base values are.
     */
    private static final double BERSERKER_VOW_AR = -0.20;

    /**
     * Fixed UUIDs let ensurePermanent and remove find the same modifier on every tick instead of
     * stacking copies.
     */
    private static final UUID BERS_VOW_AD_UUID = UUID.fromString("b0a1f2c3-1d2e-4f5a-8b9c-112233445566");
    private static final UUID BERS_VOW_AR_UUID = UUID.fromString("c1b2a3d4-2e3f-4a5b-9c8d-223344556677");

    // =========================================================
    // 2) Blood Pull (F)
    // =========================================================
    private static final String NBT_BERS_PULL_STACK = "ecm_bers_pull_stack";
    /**
     * Holds the last display signature sent, so a packet goes out only when the stack or max
     * changes; HUD_OFF_SIG stored here means the off packet was already sent.
     */
    private static final String NBT_BERS_PULL_LAST_SIG = "ecm_bers_pull_last_sig";
    /**
     * Integer.MIN_VALUE can never equal a live signature, because st << 16 with st at most 28
     * stays positive.
     */
    private static final int HUD_OFF_SIG = Integer.MIN_VALUE;

    /**
     * Each level tier adds 7 max stacks and a pull spends 6, so even the lowest tier (max 7) holds
     * one pull, with 1 stack left over.
     */
    private static final int PULL_UNIT = 7;
    private static final int PULL_COST_STACKS = 6;

    /**
     * The top tier gives 7 × 4 = 28, exactly this cap, so the min in computePullMaxByLevel only
     * binds if PULL_UNIT or the multipliers grow.
     */
    private static final int PULL_MAX_CAP = 28;

    /**
     * PULL_RANGE is both the ray length for the target search and the distance limit checked
     * afterwards; PULL_GAP is the extra space kept between the two bounding boxes at the landing
     * point.
     */
    private static final double PULL_RANGE = 22.0;
    private static final double PULL_GAP = 0.35;

    /**
     * TPS converts seconds to ticks for the durations below; SUCTION_STEPS gives 19 sample points
     * (0 to 18) along the suction line.
     */
    private static final int TPS = 20;
    private static final int SUCTION_STEPS = 18;

    /**
     * Dust colours and sizes shared by every blood effect: CORE is the main red, SOFT a lighter
     * orange-red, DARK the largest and darkest, and GLOW a bright red accent.
     */
    private static final DustParticleOptions BLOOD_CORE =
            new DustParticleOptions(new Vector3f(0.85f, 0.10f, 0.10f), 1.55f);
    private static final DustParticleOptions BLOOD_SOFT =
            new DustParticleOptions(new Vector3f(1.00f, 0.35f, 0.18f), 1.05f);
    private static final DustParticleOptions BLOOD_DARK =
            new DustParticleOptions(new Vector3f(0.55f, 0.03f, 0.03f), 1.85f);
    private static final DustParticleOptions BLOOD_GLOW =
            new DustParticleOptions(new Vector3f(1.00f, 0.12f, 0.12f), 1.10f);

    // =========================================================
    // 3) Blood Heal (absorb lifesteal blood)
    // =========================================================
    private static final double BERS_BLOOD_SPAWN_CHANCE = 0.20;
    /**
     * A kill spawns a droplet when nextDouble is below 0.20, so about one kill in five; each
     * absorbed droplet restores 1.0 health, shown to the player as +0.5 hearts.
     */
    private static final float BERS_BLOOD_HEAL_AMOUNT = 1.0f;

    /**
     * Droplets are stored as a list of compounds under this key, each holding x, y, z, until, mode
     * and spd; each lives 100 ticks (5 s), and at most 24 are kept.
     */
    private static final String NBT_BERS_BLOOD_FLAMES = "ecm_bers_blood_flames";
    private static final int BERS_BLOOD_FLAME_DURATION = TPS * 5;
    private static final int BERS_BLOOD_FLAME_MAX = 24;

    /**
     * Squared radii. Absorption starts within 5 blocks and completes within 0.5 blocks, both
     * measured to the point 1.0 above the player's feet.
     */
    private static final double BERS_BLOOD_ABSORB_START_R2 = 25.0;
    private static final double BERS_BLOOD_ABSORB_FINISH_R2 = 0.25;

    /**
     * Absorb speed per tick starts at 0.10 and grows by 0.02 each tick up to 0.45. Because 0.45 is
     * below the 0.5 finish radius, a droplet heading straight in lands inside that radius instead
     * of stepping past it.
     */
    private static final double BERS_BLOOD_ABSORB_SPEED_START = 0.10;
    private static final double BERS_BLOOD_ABSORB_ACCEL = 0.02;
    private static final double BERS_BLOOD_ABSORB_SPEED_MAX = 0.45;

    /**
     * The trail has 10 points swirling at radius 0.14, with the phase advancing 0.65 rad per tick;
     * move sounds play every 6 ticks.
     */
    private static final int BLOODPULL_TRAIL_POINTS = 10;
    private static final double BLOODPULL_SWIRL_R = 0.14;
    private static final double BLOODPULL_SWIRL_SPEED = 0.65;
    private static final int BLOODPULL_SOUND_RATE = 6;

    // =========================================================
    // 4) Last Stand
    // =========================================================
    private static final String NBT_BERS_LS_UNTIL = "ecm_bers_ls_until";
    /**
     * until is the tick Last Stand ends, and cd_until the tick it may fire again. last_sec is the
     * seconds value last shown, so the action bar updates once per second.
     */
    private static final String NBT_BERS_LS_COOLDOWN = "ecm_bers_ls_cd_until";
    private static final String NBT_BERS_LS_LAST_SEC = "ecm_bers_ls_last_sec";

    /**
     * Last Stand lasts 140 ticks (7 s); the cooldown is 5 × 24000 = 120000 ticks of game time.
     */
    private static final int BERS_LS_DURATION = TPS * 7;
    private static final int MINECRAFT_DAY_TICKS = 24000;
    private static final int BERS_LS_COOLDOWN = MINECRAFT_DAY_TICKS * 5;

    /**
     * Fixed UUID for the MULTIPLY_TOTAL 0.5 modifier added while Last Stand is active. It is
     * removed on expiry, on losing the slot, or when the class changes.
     */
    private static final UUID BERS_LS_AS_UUID = UUID.fromString("21c2b6c0-7a57-41d7-8f4c-1f8a0b3d6f20");

    // =========================================================
    // apply/cleanup
    // =========================================================
    public static void applyOrCleanup(ServerPlayer sp) {
        // For a non-Berserker this clears the m_20331_ flag, all three modifiers and every
        // Berserker NBT key, then sends the off packet. For a Berserker it sets up or clamps the
        // pull stack and forces a display resync.
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.BERSERKER) {
            if (!CharacterResetRitual.isPending(sp)) sp.m_20331_(false); // the reset ritual's float keeps its own

            PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22281_), BERS_VOW_AD_UUID);
            PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22284_), BERS_VOW_AR_UUID);
            PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22283_), BERS_LS_AS_UUID);

            // Removing these keys means a player who switches back starts with no Last Stand
            // cooldown and no pending droplets. The missing stack key makes the next Berserker
            // call refill the stack to its max.
            CompoundTag nbt = sp.getPersistentData();
            nbt.m_128473_(NBT_BERS_LS_UNTIL);
            nbt.m_128473_(NBT_BERS_LS_COOLDOWN);
            nbt.m_128473_(NBT_BERS_LS_LAST_SEC);
            nbt.m_128473_(NBT_BERS_BLOOD_FLAMES);

            nbt.m_128473_(NBT_BERS_PULL_STACK);
            nbt.m_128473_(NBT_BERS_PULL_LAST_SIG);
            // The off packet is sent unconditionally, and the signature key is removed rather than
            // set to HUD_OFF_SIG, so a later off sync will send again.
            sendDashOff(sp);
            return;
        }

        // The first call for a Berserker fills the stack to the level max, e.g. 21 at level 45.
        // Later calls only clamp the stored value into 0..max, so a lower max trims it, and a lost
        // unlock (max 0) empties it.
        if (!sp.getPersistentData().m_128441_(NBT_BERS_PULL_STACK)) {
            int init = computePullMaxByLevel(sp);
            sp.getPersistentData().m_128405_(NBT_BERS_PULL_STACK, init);
        } else {
            int max = computePullMaxByLevel(sp);
            int st = sp.getPersistentData().m_128451_(NBT_BERS_PULL_STACK);
            sp.getPersistentData().m_128405_(NBT_BERS_PULL_STACK, Mth.m_14045_(st, 0, Math.max(0, max)));
        }

        // Dropping the stored signature makes the following sync send a packet even when stack and
        // max are unchanged, so every call refreshes the client.
        sp.getPersistentData().m_128473_(NBT_BERS_PULL_LAST_SIG);
        syncBerserkerHudIfChanged(sp);
    }

    // =========================================================
    // ✅ Pull stack gain when berserker damages something (not by arrow)
    // =========================================================
    @SubscribeEvent
    public static void onPullStackGain(LivingHurtEvent e) {
        // Adds one stack for each hurt event that passes four checks. The source's m_7639_ must be
        // a Berserker ServerPlayer with the pull unlocked, the amount must be positive, and
        // m_7640_ must not be an AbstractArrow. The result is clamped at the max, so refilling one
        // pull's 6 stacks takes 6 qualifying hits.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.BERSERKER) return;
        if (!unlocked(sp, SLOT_PULL_F)) return;

        // A hurt event whose amount is already 0 or less, for example after another listener
        // lowered it, gives no stack.
        if (e.getAmount() <= 0f) return;
        if (e.getSource().m_7640_() instanceof AbstractArrow) return;

        addPullStack(sp, 1);
    }

    // =========================================================
    // F: pull
    // =========================================================
    public static boolean tryPullCrosshairTargetToFront(ServerPlayer sp) {
        // Returns true only when a target was actually moved. Checks run in order: level, class,
        // unlock, max above 0 (otherwise the display is turned off), at least 6 stacks, a living
        // entity on the crosshair ray, distance up to 22, and free space at the landing spot. Each
        // failure returns false with a sound, plus an action-bar message from the target search
        // onward. Stacks are spent only after all checks pass, so a failed attempt costs nothing.
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return false;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.BERSERKER) return false;
        if (!unlocked(sp, SLOT_PULL_F)) return false;

        int max = getPullMaxStack(sp);
        if (max <= 0) {
            sendDashOff(sp);
            return false;
        }

        int st = getPullStack(sp);
        // Example: 5 stacks fails with a low-pitch sound; 6 stacks passes and leaves 0 after the
        // pull.
        if (st < PULL_COST_STACKS) {
            sp.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.35f, 0.9f);
            return false;
        }

        LivingEntity target = findCrosshairLivingEntity(sl, sp, PULL_RANGE);
        if (target == null) {
            sp.m_5661_(Component.m_237115_("msg.epicclassmod.bers_pull_no_target"), true);
            sp.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.35f, 0.85f);
            return false;
        }

        // The ray starts at the m_20299_ point and candidate boxes are inflated by 0.25, so this
        // separate entity-to-entity distance check can still reject a target the ray found.
        double dist = sp.m_20270_(target);
        if (dist > PULL_RANGE) {
            sp.m_5661_(Component.m_237115_("msg.epicclassmod.bers_pull_out_of_range"), true);
            sp.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.35f, 0.80f);
            return false;
        }

        // target goes to front
        Vec3 to = computePointInFrontOfPlayer(sp, target, PULL_GAP);
        // Landing height is forced to the player's feet plus 0.02, so a target standing on a ledge
        // or in a pit ends level with the player.
        to = new Vec3(to.f_82479_, sp.m_20186_() + 0.02, to.f_82481_);

        Vec3 cur = target.m_20182_();
        // delta is the target's displacement. The level's m_45756_ check runs on the target's box
        // shifted by it, and a false result aborts before any stacks are spent.
        Vec3 delta = to.m_82546_(cur);

        if (!sl.m_45756_(target, target.m_20191_().m_82383_(delta))) {
            sp.m_5661_(Component.m_237115_("msg.epicclassmod.bers_pull_blocked"), true);
            sp.m_5496_(SoundEvents.f_12490_.m_203334_(), 0.35f, 0.80f);
            return false;
        }

        // setPullStack clamps to 0..max, and the immediate resync shows the drop of 6 on the same
        // tick.
        setPullStack(sp, st - PULL_COST_STACKS);
        syncBerserkerHudIfChanged(sp);

        // animation + blood vfx
        sp.m_21011_(InteractionHand.OFF_HAND, true);
        // The suction and pull effects use cur, the target's position before m_6021_ moves it; the
        // bind rings run after the move and so use its new position.
        spawnSuctionVfx(sl, cur, sp);

        sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                SoundEvents.f_215762_, SoundSource.PLAYERS, 0.28f, 1.35f);
        sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                SoundEvents.f_12057_, SoundSource.PLAYERS, 0.55f, 0.85f);
        sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                SoundEvents.f_11744_, SoundSource.PLAYERS, 0.35f, 0.80f);

        sl.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_,
                SoundEvents.f_11668_, SoundSource.PLAYERS, 0.25f, 1.60f);

        spawnPullVfx(sl, sp, cur, to);

        target.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);

        spawnBindVfx(sl, target);
        return true;
    }

    // =========================================================
    // 4) Last Stand: cancel the lethal hit
    // =========================================================
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLethalDamage(LivingDamageEvent e) {
        // Runs at LOWEST priority, so it sees the amount after higher-priority listeners have run.
        // It cancels the hit only when several conditions all hold. The player must be an unlocked
        // Berserker holding Items.f_42747_ in neither hand. Health plus m_6103_ minus the damage
        // must be 0 or below. Neither the cooldown nor an active Last Stand window may cover the
        // current game time.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.BERSERKER) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;
        if (!unlocked(sp, SLOT_LAST_STAND)) return;

        // not while this item is held in either hand
        ItemStack main = sp.m_21205_();
        ItemStack off = sp.m_21206_();
        if ((!main.m_41619_() && main.m_150930_(Items.f_42747_))
                || (!off.m_41619_() && off.m_150930_(Items.f_42747_))) return;

        float hp = sp.m_21223_();
        float abs = sp.m_6103_();
        float dmg = e.getAmount();
        // Example: 4 health, 2 from m_6103_ and 7 damage gives -1, which counts as lethal; 6
        // damage gives exactly 0 and also counts, while 5.9 returns here.
        if (hp + abs - dmg > 0f) return;

        long now = sl.m_46467_();
        long cdUntil = sp.getPersistentData().m_128454_(NBT_BERS_LS_COOLDOWN);
        long lsUntil = sp.getPersistentData().m_128454_(NBT_BERS_LS_UNTIL);
        // Both keys read 0 when absent, so a fresh player is never blocked; during the 140-tick
        // window this returns without cancelling.
        if (now < cdUntil || now < lsUntil) return;

        // Cancelling drops this hit entirely. The following steps set health to exactly 1.0,
        // whatever it was before, and reset the values passed to m_7911_ and f_19789_ to 0.
        e.setCanceled(true);

        sp.m_7911_(0.0f);
        sp.m_21153_(1.0f);
        sp.m_20095_();
        sp.f_19789_ = 0.0f;
        sp.m_20331_(true);

        // MULTIPLY_TOTAL with 0.5 multiplies the attribute's final value by 1.5 while active; the
        // tick handler removes it when the window ends.
        PassiveAttrUtil.ensureTransient(
                sp.m_21051_(Attributes.f_22283_),
                BERS_LS_AS_UUID,
                "bers_last_stand_as",
                0.5,
                AttributeModifier.Operation.MULTIPLY_TOTAL
        );

        // Both deadlines come from the same now. The window ends 140 ticks later and the next
        // trigger is allowed 120000 ticks later, so the cooldown keeps running during the window.
        sp.getPersistentData().m_128356_(NBT_BERS_LS_UNTIL, now + BERS_LS_DURATION);
        sp.getPersistentData().m_128356_(NBT_BERS_LS_COOLDOWN, now + BERS_LS_COOLDOWN);

        PassiveFxUtil.startProcFx(sp, "bers_last_stand", BERS_LS_DURATION);
        sp.m_5661_(Component.m_237115_("msg.epicclassmod.bers_last_stand"), true);
    }

    // =========================================================
    // 3) Blood Heal
    // =========================================================
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent e) {
        // When an unlocked Berserker kills something, rolls the 20% chance and, on success, queues
        // a droplet above the victim with a marker particle and sounds there. The droplet then
        // waits in NBT until tickBloodFlames finds the player in range.
        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.BERSERKER) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;
        if (!unlocked(sp, SLOT_BLOOD_HEAL)) return;

        // now is read before the roll but is used only for the droplet's expiry tick.
        long now = sl.m_46467_();

        if (sp.m_217043_().m_188500_() >= BERS_BLOOD_SPAWN_CHANCE) return;

        LivingEntity victim = e.getEntity();
        double fxX = victim.m_20185_();
        // The droplet starts at 75% of the victim's height plus 0.15; for a victim 1.8 high that
        // is 1.5 above its feet.
        double fxY = victim.m_20186_() + victim.m_20206_() * 0.75 + 0.15;
        double fxZ = victim.m_20189_();

        addBloodFlame(sp, fxX, fxY, fxZ, now);

        sl.m_8624_(sp, ParticleTypes.f_123745_, true,
                fxX, fxY, fxZ,
                1, 0, 0, 0, 0);

        sl.m_6263_(null, fxX, fxY, fxZ,
                SoundEvents.f_11744_, SoundSource.PLAYERS, 0.18f, 0.85f);
        sl.m_6263_(null, fxX, fxY, fxZ,
                SoundEvents.f_12558_, SoundSource.PLAYERS, 0.12f, 1.65f);

        // The fallback key is tried only if the first is missing from the registry; if both are
        // missing, no sound plays.
        SoundEvent sculk = sound("minecraft:block.sculk_catalyst.bloom", "minecraft:item.firecharge.use");
        if (sculk != null) {
            sl.m_6263_(null, fxX, fxY, fxZ,
                    sculk, SoundSource.PLAYERS, 0.18f, 1.15f);
        }
    }

    private static void addBloodFlame(ServerPlayer sp, double x, double y, double z, long now) {
        // Appends one droplet record. When the list already holds 24, the oldest entries (index 0)
        // are dropped first, so a 25th kill replaces the earliest droplet. New droplets start idle
        // (mode 0) at the start speed and expire 100 ticks after now.
        CompoundTag data = sp.getPersistentData();
        // 9 = list tag, 10 = compound tag
        ListTag list = data.m_128425_(NBT_BERS_BLOOD_FLAMES, 9)
                ? data.m_128437_(NBT_BERS_BLOOD_FLAMES, 10)
                : new ListTag();

        while (list.size() >= BERS_BLOOD_FLAME_MAX) list.remove(0);

        CompoundTag t = new CompoundTag();
        t.m_128347_("x", x);
        t.m_128347_("y", y);
        t.m_128347_("z", z);
        t.m_128356_("until", now + BERS_BLOOD_FLAME_DURATION);

        t.m_128405_("mode", 0);
        t.m_128347_("spd", BERS_BLOOD_ABSORB_SPEED_START);

        list.add(t);
        // The list is written back under the key, which also creates the key for the first
        // droplet.
        data.m_128365_(NBT_BERS_BLOOD_FLAMES, list);
    }

    // =========================================================
    // tick
    // =========================================================
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs at tick END for server players. A non-Berserker loses only the Last Stand modifier
        // and the m_20331_ flag here; the rest of the cleanup is in applyOrCleanup. For a
        // Berserker it updates Last Stand, applies or removes the Vow, moves droplets, then clamps
        // pull stacks and syncs the display, in that order.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;

        PlayerClassData.ClassType type = ClassTypeUtil.getType(sp);
        long now = sl.m_46467_();

        if (type != PlayerClassData.ClassType.BERSERKER) {
            if (!CharacterResetRitual.isPending(sp)) sp.m_20331_(false);
            PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22283_), BERS_LS_AS_UUID);
            return;
        }

        // =========================================================
        // Last Stand
        // =========================================================
        if (unlocked(sp, SLOT_LAST_STAND)) {
            // Active while now is before the stored end tick; m_20331_(true) is reasserted on
            // every tick of the window.
            long lsUntil = sp.getPersistentData().m_128454_(NBT_BERS_LS_UNTIL);
            boolean lsActive = now < lsUntil;

            if (lsActive) {
                sp.m_20331_(true);

                // Seconds left round up: 140 ticks left shows 7, 121 shows 7, 120 shows 6, and 1
                // shows 1. The message goes out only when this number changes, about once every 20
                // ticks.
                int secLeft = (int) Math.ceil((lsUntil - now) / 20.0);
                if (secLeft < 0) secLeft = 0;

                int lastSec = sp.getPersistentData().m_128451_(NBT_BERS_LS_LAST_SEC);
                if (secLeft != lastSec) {
                    sp.getPersistentData().m_128405_(NBT_BERS_LS_LAST_SEC, secLeft);
                    sp.m_5661_(Component.m_237113_("§cLast Stand §7- §f" + secLeft), true);
                }
            } else {
                // Expiry runs once, because a nonzero end tick marks a window that has just ended.
                // It clears the flag and the modifier and sets the end tick to 0 so this branch
                // won't repeat. It then applies Float.MAX_VALUE damage through
                // m_269291_().m_269341_(). The cooldown set at trigger time is still running, so
                // onLethalDamage does not cancel this damage. The return skips the Vow, droplet
                // and stack steps for this tick.
                if (sp.getPersistentData().m_128441_(NBT_BERS_LS_UNTIL) && sp.getPersistentData().m_128454_(NBT_BERS_LS_UNTIL) != 0L) {
                    sp.m_20331_(false);
                    PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22283_), BERS_LS_AS_UUID);
                    sp.getPersistentData().m_128356_(NBT_BERS_LS_UNTIL, 0L);
                    sp.getPersistentData().m_128473_(NBT_BERS_LS_LAST_SEC);

                    sp.m_6469_(sp.m_269291_().m_269341_(), Float.MAX_VALUE);
                    return;
                }
            }

            // Called on every tick the slot is unlocked, active window or not; PassiveFxUtil pairs
            // it with the startProcFx call in onLethalDamage through the key bers_last_stand.
            PassiveFxUtil.tickFx(sp, now, "bers_last_stand", ParticleTypes.f_123744_, 12, 1.3);
        } else {
            // Losing the slot drops the flag (unless a reset ritual is pending), the modifier and
            // the window keys, but keeps the cooldown key.
            if (!CharacterResetRitual.isPending(sp)) sp.m_20331_(false);
            PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22283_), BERS_LS_AS_UUID);
            sp.getPersistentData().m_128473_(NBT_BERS_LS_UNTIL);
            sp.getPersistentData().m_128473_(NBT_BERS_LS_LAST_SEC);
        }

        // =========================================================
        // PASSIVE: Berserker’s Vow
        // =========================================================
        if (unlocked(sp, SLOT_VOW)) {
            // Reapplied on every tick the slot is unlocked; the fixed UUIDs identify both
            // modifiers to PassiveAttrUtil.
            PassiveAttrUtil.ensurePermanent(
                    sp.m_21051_(Attributes.f_22281_),
                    BERS_VOW_AD_UUID,
                    "bers_vow_ad",
                    BERSERKER_VOW_AD,
                    AttributeModifier.Operation.ADDITION
            );
            PassiveAttrUtil.ensurePermanent(
                    sp.m_21051_(Attributes.f_22284_),
                    BERS_VOW_AR_UUID,
                    "bers_vow_ar",
                    BERSERKER_VOW_AR,
                    AttributeModifier.Operation.ADDITION
            );
        } else {
            PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22281_), BERS_VOW_AD_UUID);
            PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22284_), BERS_VOW_AR_UUID);
        }

        // =========================================================
        // Blood Heal
        // =========================================================
        if (unlocked(sp, SLOT_BLOOD_HEAL)) {
            // Without the slot, pending droplets are discarded rather than frozen.
            tickBloodFlames(sl, sp, now);
        } else {
            sp.getPersistentData().m_128473_(NBT_BERS_BLOOD_FLAMES);
        }

        // =========================================================
        // HUD refresh only on change
        // =========================================================
        int maxNow = computePullMaxByLevel(sp);
        if (maxNow <= 0) {
            sp.getPersistentData().m_128405_(NBT_BERS_PULL_STACK, 0);
        } else {
            int st = sp.getPersistentData().m_128451_(NBT_BERS_PULL_STACK);
            sp.getPersistentData().m_128405_(NBT_BERS_PULL_STACK, Mth.m_14045_(st, 0, maxNow));
        }
        // Sends only when the signature changed, so an idle player produces no packets.
        syncBerserkerHudIfChanged(sp);
    }

    // =========================================================
    // Blood Heal main VFX
    // =========================================================
    private static void tickBloodFlames(ServerLevel sl, ServerPlayer sp, long now) {
        // Moves every droplet record toward the point 1.0 above the player's feet, updating each
        // record in place; expired records are removed first. Mode 0 waits, drawing a marker every
        // other tick, until the squared distance is 25 or less. That tick switches to mode 1 with
        // a burst but does not move the droplet. Mode 1 steps along the normalized direction by
        // spd, which grows by 0.02 per tick up to 0.45, and heals once within 0.5.
        CompoundTag data = sp.getPersistentData();
        if (!data.m_128425_(NBT_BERS_BLOOD_FLAMES, 9)) return;

        ListTag list = data.m_128437_(NBT_BERS_BLOOD_FLAMES, 10);
        if (list.isEmpty()) return;

        Vec3 target = new Vec3(sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_());

        // Iterates from the end so that list.remove(i) never shifts an index still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            CompoundTag t = list.m_128728_(i);
            long until = t.m_128454_("until");
            if (now >= until) {
                list.remove(i);
                continue;
            }

            double x = t.m_128459_("x");
            double y = t.m_128459_("y");
            double z = t.m_128459_("z");

            int mode = t.m_128451_("mode");
            double spd = t.m_128459_("spd");

            double dx = target.f_82479_ - x;
            double dy = target.f_82480_ - y;
            double dz = target.f_82481_ - z;
            double d2 = dx * dx + dy * dy + dz * dz;

            if (mode == 0) {
                // Example: a droplet exactly 5 blocks away gives d2 = 25 and switches. Moving
                // straight in at speeds 0.12, 0.14 and so on, it covers 4.32 blocks in 16 ticks
                // and 4.76 in 17. It reaches the 0.5 finish radius on the 17th moving tick if the
                // player stands still and its 100 ticks have not run out.
                if (d2 <= BERS_BLOOD_ABSORB_START_R2) {
                    mode = 1;
                    spd = BERS_BLOOD_ABSORB_SPEED_START;
                    t.m_128405_("mode", mode);
                    t.m_128347_("spd", spd);

                    // burst pop when it begins absorbing
                    sl.m_8624_(sp, BLOOD_DARK, true,
                            x, y, z,
                            18, 0.18, 0.14, 0.18, 0.02);
                    sl.m_8624_(sp, ParticleTypes.f_123760_, true,
                            x, y, z,
                            10, 0.10, 0.10, 0.10, 0.02);
                    sl.m_8624_(sp, ParticleTypes.f_175830_, true,
                            x, y, z,
                            10, 0.12, 0.10, 0.12, 0.06);

                    sl.m_6263_(null, x, y, z,
                            SoundEvents.f_12363_, SoundSource.PLAYERS, 0.10f, 1.65f);
                    sl.m_6263_(null, x, y, z,
                            SoundEvents.f_11744_, SoundSource.PLAYERS, 0.18f, 0.85f);
                }

                // subtle idle marker
                if ((now & 1L) == 0L) {
                    sl.m_8624_(sp, ParticleTypes.f_123745_, true,
                            x, y, z,
                            1, 0, 0, 0, 0);
                }
            } else {
                // Drift/absorb using velocity + blood trail
                if (d2 <= BERS_BLOOD_ABSORB_FINISH_R2) {
                    // Heals 1.0, capped at max health (19.5 of 20 ends at 20), and skips the heal
                    // when max is 0. The message shows the amount halved, +0.5, as hearts. The
                    // record is then removed, so each droplet heals only once.
                    float hp = sp.m_21223_();
                    float max = sp.m_21233_();
                    if (max > 0) sp.m_21153_(Math.min(max, hp + BERS_BLOOD_HEAL_AMOUNT));

                    sp.m_5661_(Component.m_237113_("§4Blood Heal §7- §f+" + BERS_BLOOD_HEAL_AMOUNT / 2f + "❤"), true);

                    sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                            SoundEvents.f_11913_, SoundSource.PLAYERS, 0.30f, 1.35f);
                    sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                            SoundEvents.f_12317_, SoundSource.PLAYERS, 0.55f, 0.85f);
                    sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                            SoundEvents.f_12363_, SoundSource.PLAYERS, 0.10f, 1.15f);

                    // big finish (blood burst at player)
                    spawnBloodPullFinishBurst(sl, sp, now);

                    list.remove(i);
                    continue;
                }

                // len is floored at 1e-6 to avoid dividing by zero, although the finish test above
                // already handles any d2 of 0.25 or less.
                double len = Math.sqrt(d2);
                if (len < 1.0e-6) len = 1.0e-6;

                double vx = dx / len;
                double vy = dy / len;
                double vz = dz / len;

                // Speed rises before the step, so the first moving tick uses 0.12, not 0.10.
                spd = Math.min(BERS_BLOOD_ABSORB_SPEED_MAX, spd + BERS_BLOOD_ABSORB_ACCEL);

                x += vx * spd;
                y += vy * spd;
                z += vz * spd;

                // The new position and speed are written back into the record, which carries them
                // to the next tick.
                t.m_128347_("x", x);
                t.m_128347_("y", y);
                t.m_128347_("z", z);
                t.m_128347_("spd", spd);

                // main droplet body
                sl.m_8624_(sp, BLOOD_DARK, true,
                        x, y, z,
                        1, 0.02, 0.02, 0.02, 0.01);
                sl.m_8624_(sp, BLOOD_CORE, true,
                        x, y, z,
                        2, 0.02, 0.02, 0.02, 0.01);
                sl.m_8624_(sp, ParticleTypes.f_123798_, true,
                        x, y, z,
                        1, 0.03, 0.03, 0.03, 0.01);

                // occasional edge pixels
                if ((now & 1L) == 0L) {
                    sl.m_8624_(sp, ParticleTypes.f_123760_, true,
                            x, y, z,
                            1, 0.04, 0.04, 0.04, 0.01);
                    sl.m_8624_(sp, ParticleTypes.f_123762_, true,
                            x, y, z,
                            1, 0.02, 0.02, 0.02, 0.00);
                }

                // Blood trail: builds basis perpendicular to travel dir
                // side = v x up (fallback if parallel)
                double ax = -vz;
                // The side axis is v × up = (-vz, 0, vx). When travel is nearly vertical its
                // length falls below 1e-6, and (1, 0, 0) is used instead.
                double ay = 0.0;
                double az = vx;
                double al = Math.sqrt(ax * ax + az * az);
                if (al < 1e-6) { ax = 1; ay = 0; az = 0; al = 1; }
                ax /= al; ay /= al; az /= al;

                // second basis vector, tilted toward up
                double bx = -vy * az;
                // ay is always 0 at this point, so the second axis starts from (-vy·az, 1, vy·ax)
                // and is then normalized. It leans toward world up and spans the swirl plane
                // together with the side axis.
                double by = 1.0;
                double bz = vy * ax;
                double bl = Math.sqrt(bx * bx + by * by + bz * bz);
                if (bl < 1e-6) { bx = 0; by = 1; bz = 0; bl = 1; }
                bx /= bl; by /= bl; bz /= bl;

                // The phase advances 0.65 rad per game tick and each trail point adds another 0.75
                // rad, so the points spin around the travel line over time.
                double phase = now * BLOODPULL_SWIRL_SPEED;
                for (int p = 0; p < BLOODPULL_TRAIL_POINTS; p++) {
                    double tt = (double) p / BLOODPULL_TRAIL_POINTS; // 0..1
                    // Point p sits behind the droplet by 0.12 (p = 0) up to 0.12 + 0.9 × 0.35 =
                    // 0.435 (p = 9). Its swirl radius shrinks from 0.14 to 0.14 × 0.325 ≈ 0.046.
                    double back = 0.12 + tt * 0.35;
                    double rr = BLOODPULL_SWIRL_R * (1.0 - tt * 0.75);

                    double ang = phase + p * 0.75;
                    double ox = (Math.cos(ang) * ax + Math.sin(ang) * bx) * rr;
                    double oy = (Math.cos(ang) * ay + Math.sin(ang) * by) * rr;
                    double oz = (Math.cos(ang) * az + Math.sin(ang) * bz) * rr;

                    double tx = x - vx * back + ox;
                    double ty = y - vy * back + oy;
                    double tz = z - vz * back + oz;

                    // soft trail, glow on every other point
                    sl.m_8624_(sp, BLOOD_SOFT, true, tx, ty, tz, 1, 0.01, 0.01, 0.01, 0.01);
                    if ((p & 1) == 0) {
                        sl.m_8624_(sp, BLOOD_GLOW, true, tx, ty, tz, 1, 0.01, 0.01, 0.01, 0.01);
                    }
                    // The extra spark appears only when now is a multiple of 4 and p is 0, 3, 6 or
                    // 9.
                    if ((now & 3L) == 0L && (p % 3 == 0)) {
                        sl.m_8624_(sp, ParticleTypes.f_175830_, true, tx, ty, tz, 1, 0.01, 0.01, 0.01, 0.02);
                    }
                }

                // Sounds (only move sounds) - occasional, positional, not spammy
                if (now % BLOODPULL_SOUND_RATE == 0) {
                    // Move sounds play only on ticks divisible by 6. The volume is 0.25 when dd
                    // from m_20275_ is under 16.0, and 0.15 otherwise.
                    double dd = sp.m_20275_(x, y, z);
                    float vol = dd < 16.0 ? 0.25f : 0.15f;
                    // cycle through a few “wet” sounds
                    int pick = (int) (now % 3);
                    if (pick == 0) {
                        sl.m_6263_(null, x, y, z,
                                SoundEvents.f_11744_, SoundSource.PLAYERS, vol, 0.75f);
                    } else if (pick == 1) {
                        sl.m_6263_(null, x, y, z,
                                SoundEvents.f_12317_, SoundSource.PLAYERS, vol, 0.85f);
                    } else {
                        sl.m_6263_(null, x, y, z,
                                SoundEvents.f_12558_, SoundSource.PLAYERS, vol * 0.9f, 1.55f);
                    }
                }
            }
        }

        // Removes the key once the last droplet is gone, so the list check at the top returns
        // early on later ticks.
        if (list.isEmpty()) data.m_128473_(NBT_BERS_BLOOD_FLAMES);
        else data.m_128365_(NBT_BERS_BLOOD_FLAMES, list);
    }

    // Big finish VFX (around player)
    private static void spawnBloodPullFinishBurst(ServerLevel sl, ServerPlayer sp, long now) {
        // Centers the burst 1.05 above the player's feet, the same height as the two rings. Every
        // particle goes through m_8624_ with sp as its first argument, like the other Blood Heal
        // effects.
        double x = sp.m_20185_();
        double y = sp.m_20186_() + 1.05;
        double z = sp.m_20189_();

        sl.m_8624_(sp, ParticleTypes.f_123813_, true, x, y, z, 1, 0, 0, 0, 0);
        sl.m_8624_(sp, ParticleTypes.f_123747_, true, x, y, z, 1, 0, 0, 0, 0);

        sl.m_8624_(sp, BLOOD_DARK, true, x, y, z, 70, 0.55, 0.35, 0.55, 0.06);
        sl.m_8624_(sp, BLOOD_CORE, true, x, y, z, 60, 0.45, 0.28, 0.45, 0.05);
        sl.m_8624_(sp, BLOOD_SOFT, true, x, y, z, 45, 0.50, 0.32, 0.50, 0.04);

        sl.m_8624_(sp, ParticleTypes.f_123797_, true, x, y, z, 20, 0.35, 0.25, 0.35, 0.18);
        sl.m_8624_(sp, ParticleTypes.f_123798_, true, x, y, z, 14, 0.30, 0.20, 0.30, 0.12);
        sl.m_8624_(sp, ParticleTypes.f_175830_, true, x, y, z, 18, 0.28, 0.22, 0.28, 0.10);

        sl.m_8624_(sp, ParticleTypes.f_123755_, true, x, y, z, 10, 0.35, 0.20, 0.35, 0.01);
        sl.m_8624_(sp, ParticleTypes.f_123762_, true, x, y, z, 16, 0.45, 0.25, 0.45, 0.01);

        // two blood rings around the player
        spawnPlayerAuraRing(sl, sp, 0.85, 30, now * 0.25);
        spawnPlayerAuraRing(sl, sp, 0.60, 24, now * 0.25 + Math.PI / 10.0);

        sl.m_8624_(sp, ParticleTypes.f_123750_, true, x, y + 0.15, z, 1, 0, 0, 0, 0);
    }

    /**
     * Places points evenly around a horizontal circle at the player's center. The radius wobbles
     * by ±0.05 with four lobes per turn, so a 0.85 ring spans 0.80 to 0.90. SOFT dust is added on
     * even indexes only.
     */
    private static void spawnPlayerAuraRing(ServerLevel sl, ServerPlayer sp, double r, int points, double phase) {
        double cx = sp.m_20185_();
        double cy = sp.m_20186_() + 1.05;
        double cz = sp.m_20189_();

        for (int i = 0; i < points; i++) {
            double a = phase + (Math.PI * 2.0) * ((double) i / points);
            double wobble = 0.05 * Math.sin(a * 4.0);

            double px = cx + Math.cos(a) * (r + wobble);
            double pz = cz + Math.sin(a) * (r + wobble);

            sl.m_8624_(sp, BLOOD_CORE, true, px, cy, pz, 1, 0.01, 0.01, 0.01, 0.01);
            if ((i & 1) == 0) sl.m_8624_(sp, BLOOD_SOFT, true, px, cy, pz, 1, 0.01, 0.01, 0.01, 0.01);
        }
    }

    // =========================================================
    // HUD stack
    // =========================================================
    private static int getPullMaxStack(ServerPlayer sp) {
        // The max is never stored; it is always derived from the unlock and the level, so a change
        // to either changes the max on the next read.
        return computePullMaxByLevel(sp);
    }

    /**
     * Reads the stored stack clamped into 0..max; a missing key reads as 0 before clamping.
     */
    private static int getPullStack(ServerPlayer sp) {
        int max = Math.max(0, getPullMaxStack(sp));
        int st = sp.getPersistentData().m_128451_(NBT_BERS_PULL_STACK);
        return Mth.m_14045_(st, 0, max);
    }

    private static void setPullStack(ServerPlayer sp, int v) {
        int max = Math.max(0, getPullMaxStack(sp));
        v = Mth.m_14045_(v, 0, max);
        sp.getPersistentData().m_128405_(NBT_BERS_PULL_STACK, v);
    }

    /**
     * Adds add stacks, clamped to 0..max. With max 0 it zeroes the stack and turns the display
     * off. If clamping leaves the value unchanged, as when it is already at max, it returns
     * without writing or syncing.
     */
    private static void addPullStack(ServerPlayer sp, int add) {
        int max = getPullMaxStack(sp);

        if (max <= 0) {
            sp.getPersistentData().m_128405_(NBT_BERS_PULL_STACK, 0);
            syncBerserkerHudOffIfChanged(sp);
            return;
        }

        int cur = getPullStack(sp);
        int next = Mth.m_14045_(cur + add, 0, max);

        if (next == cur) return;

        sp.getPersistentData().m_128405_(NBT_BERS_PULL_STACK, next);
        syncBerserkerHudIfChanged(sp);
    }

    /**
     * The stack goes in the high 16 bits, XORed with max in the low 16. For example, 14 of 21
     * gives (14 << 16) ^ 21 = 917525. With no stored signature, last is Integer.MIN_VALUE, which
     * no real signature matches, so the first call always sends. A non-Berserker, a missing pull
     * unlock or a max of 0 goes to the off sync instead.
     */
    private static void syncBerserkerHudIfChanged(ServerPlayer sp) {
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.BERSERKER || !unlocked(sp, SLOT_PULL_F)) {
            syncBerserkerHudOffIfChanged(sp);
            return;
        }

        int max = getPullMaxStack(sp);
        if (max <= 0) {
            syncBerserkerHudOffIfChanged(sp);
            return;
        }

        int st = getPullStack(sp);
        // Writes back the clamped stack so the stored value matches what the client is sent.
        sp.getPersistentData().m_128405_(NBT_BERS_PULL_STACK, st);

        int sig = ((st << 16) ^ (max & 0xFFFF));
        int last = sp.getPersistentData().m_128441_(NBT_BERS_PULL_LAST_SIG)
                ? sp.getPersistentData().m_128451_(NBT_BERS_PULL_LAST_SIG)
                : Integer.MIN_VALUE;

        if (last != sig) {
            sendDashStack(sp, st, max);
            sp.getPersistentData().m_128405_(NBT_BERS_PULL_LAST_SIG, sig);
        }
    }

    /**
     * Sends the off packet once and stores HUD_OFF_SIG. A missing key reads as 0 here, not as
     * HUD_OFF_SIG, so it still sends. Any live signature differs from HUD_OFF_SIG, so switching
     * the display back on resends.
     */
    private static void syncBerserkerHudOffIfChanged(ServerPlayer sp) {
        CompoundTag data = sp.getPersistentData();
        int last = data.m_128441_(NBT_BERS_PULL_LAST_SIG) ? data.m_128451_(NBT_BERS_PULL_LAST_SIG) : 0;
        if (last == HUD_OFF_SIG) return;
        sendDashOff(sp);
        data.m_128405_(NBT_BERS_PULL_LAST_SIG, HUD_OFF_SIG);
    }

    /**
     * Sends a SyncDashStackPacket tagged BERSERKER with the current stack and max to this player
     * only.
     */
    private static void sendDashStack(ServerPlayer sp, int stack, int max) {
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                new SyncDashStackPacket(PlayerClassData.ClassType.BERSERKER, stack, max)
        );
    }

    /**
     * Off is encoded as stack -1 and max 0 in the same packet type.
     */
    private static void sendDashOff(ServerPlayer sp) {
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                new SyncDashStackPacket(PlayerClassData.ClassType.BERSERKER, -1, 0)
        );
    }

    /**
     * Without the pull unlock the max is 0, which elsewhere zeroes the stack and turns the display
     * off. Otherwise the multiplier is 1 below level 30, 2 from 30, 3 from 40 and 4 from 50, times
     * 7. Level 29 gives 7, level 40 gives 21, and level 60 gives 28.
     */
    private static int computePullMaxByLevel(ServerPlayer sp) {
        if (!unlocked(sp, SLOT_PULL_F)) return 0;

        int lv = getPlayerLevelSafe(sp);

        int mult;
        if (lv >= 50) mult = 4;
        else if (lv >= 40) mult = 3;
        else if (lv >= 30) mult = 2;
        else mult = 1;

        return Math.min(PULL_MAX_CAP, PULL_UNIT * mult);
    }

    // =========================================================
    // Helpers: crosshair target
    // =========================================================
    private static LivingEntity findCrosshairLivingEntity(ServerLevel level, ServerPlayer sp, double range) {
        // Casts a segment of the given length from m_20299_(1.0f) along the look vector.
        // Candidates come from the player's box stretched along the segment and inflated by 1. It
        // keeps the candidate whose box, inflated by 0.25, the segment enters nearest to the
        // start. Candidates must be living, pass m_6084_ and m_6087_, and not be the player.
        // Returns null when the segment is near zero length or nothing is hit.
        Vec3 start = sp.m_20299_(1.0f);
        Vec3 look = sp.m_20154_();
        Vec3 end = start.m_82520_(look.f_82479_ * range, look.f_82480_ * range, look.f_82481_ * range);

        Vec3 diff = end.m_82546_(start);
        double dist = diff.m_82553_();
        if (dist < 1.0e-4) return null;

        AABB scan = sp.m_20191_().m_82369_(diff).m_82400_(1.0);

        EntityHitResult best = null;
        double bestSqr = Double.MAX_VALUE;

        for (Entity e : level.m_6249_(sp, scan, ent ->
                ent instanceof LivingEntity && ent.m_6084_() && ent.m_6087_() && ent != sp)) {

            AABB bb = e.m_20191_().m_82400_(0.25);
            Optional<Vec3> opt = bb.m_82371_(start, end);
            if (opt.isPresent()) {
                Vec3 hit = opt.get();
                double d2 = start.m_82557_(hit);
                // Compares squared distances, which keeps the same order as real distances without
                // a square root.
                if (d2 < bestSqr) {
                    bestSqr = d2;
                    best = new EntityHitResult(e, hit);
                }
            }
        }

        if (best == null) return null;
        Entity hit = best.m_82443_();
        return (hit instanceof LivingEntity le) ? le : null;
    }

    /**
     * Projects the look direction onto the horizontal plane and goes out far enough for the two
     * boxes to be gap apart. With both widths 0.6 and gap 0.35, need = 0.3 + 0.3 + 0.35 = 0.95
     * blocks ahead. Looking straight up or down leaves no horizontal part, so +Z is used. The
     * returned Y is the player's; the caller replaces it.
     */
    private static Vec3 computePointInFrontOfPlayer(ServerPlayer sp, LivingEntity target, double gap) {
        Vec3 pPos = sp.m_20182_();
        Vec3 look = sp.m_20154_();

        double dx = look.f_82479_;
        double dz = look.f_82481_;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0e-4) { dx = 0; dz = 1; len = 1; }
        dx /= len; dz /= len;

        double need = (target.m_20205_() * 0.5) + (sp.m_20205_() * 0.5) + gap;

        double tx = pPos.f_82479_ + dx * need;
        double tz = pPos.f_82481_ + dz * need;

        return new Vec3(tx, pPos.f_82480_, tz);
    }

    // =========================================================
    // VFX: suction + pull + bind rings
    // =========================================================
    private static void spawnSuctionVfx(ServerLevel level, Vec3 from, ServerPlayer sp) {
        // Lays 19 evenly spaced points from the target's old position to 0.25 below the player's
        // m_20299_ point, each raised 0.55. Indexes below 10.8 (0 to 10) use soft and glow dust;
        // the last 8 use core dust and sparks. It uses m_8767_, unlike the Blood Heal effects.
        Vec3 to = sp.m_20299_(1.0f).m_82520_(0, -0.25, 0);

        Vec3 diff = to.m_82546_(from);
        double dist = diff.m_82553_();
        // The distance is floored at 0.001 so dir stays finite when both points coincide.
        if (dist < 1.0e-3) dist = 1.0e-3;
        Vec3 dir = diff.m_82490_(1.0 / dist);

        for (int i = 0; i <= SUCTION_STEPS; i++) {
            double t = i / (double) SUCTION_STEPS;
            Vec3 p = from.m_82549_(dir.m_82490_(dist * t));

            if (i < SUCTION_STEPS * 0.6) {
                level.m_8767_(BLOOD_SOFT, p.f_82479_, p.f_82480_ + 0.55, p.f_82481_, 3, 0.035, 0.035, 0.035, 0.01);
                if ((i & 1) == 0) level.m_8767_(BLOOD_GLOW, p.f_82479_, p.f_82480_ + 0.55, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.01);
            } else {
                level.m_8767_(BLOOD_CORE, p.f_82479_, p.f_82480_ + 0.55, p.f_82481_, 3, 0.025, 0.025, 0.025, 0.01);
                level.m_8767_(ParticleTypes.f_123760_, p.f_82479_, p.f_82480_ + 0.55, p.f_82481_, 1, 0.03, 0.03, 0.03, 0.01);
                if ((i & 3) == 0) level.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_ + 0.55, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.02);
            }
        }

        level.m_8767_(ParticleTypes.f_123797_, to.f_82479_, to.f_82480_, to.f_82481_, 12, 0.18, 0.18, 0.18, 0.12);
        level.m_8767_(ParticleTypes.f_175830_, to.f_82479_, to.f_82480_, to.f_82481_, 8, 0.15, 0.15, 0.15, 0.06);
    }

    /**
     * Marks both ends 0.9 up and lays 17 points (16 steps) from from to to at +0.55, finishing
     * with a large burst at the landing spot; from is the target's position before the move.
     */
    private static void spawnPullVfx(ServerLevel level, ServerPlayer sp, Vec3 from, Vec3 to) {
        level.m_8767_(ParticleTypes.f_123747_, from.f_82479_, from.f_82480_ + 0.9, from.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);

        Vec3 diff = to.m_82546_(from);
        double dist = diff.m_82553_();
        if (dist < 1.0e-3) dist = 1.0e-3;
        Vec3 dir = diff.m_82490_(1.0 / dist);

        int steps = 16;
        for (int i = 0; i <= steps; i++) {
            double tt = i / (double) steps;
            Vec3 p = from.m_82549_(dir.m_82490_(dist * tt));
            level.m_8767_(BLOOD_CORE, p.f_82479_, p.f_82480_ + 0.55, p.f_82481_, 6, 0.18, 0.20, 0.18, 0.02);
            level.m_8767_(BLOOD_SOFT, p.f_82479_, p.f_82480_ + 0.55, p.f_82481_, 4, 0.16, 0.16, 0.16, 0.02);
            if ((i & 1) == 0) {
                level.m_8767_(ParticleTypes.f_123760_, p.f_82479_, p.f_82480_ + 0.55, p.f_82481_, 1, 0.06, 0.06, 0.06, 0.01);
            }
        }

        level.m_8767_(ParticleTypes.f_123747_, to.f_82479_, to.f_82480_ + 0.9, to.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(BLOOD_CORE, to.f_82479_, to.f_82480_ + 0.90, to.f_82481_, 60, 0.55, 0.65, 0.55, 0.03);
        level.m_8767_(BLOOD_SOFT, to.f_82479_, to.f_82480_ + 0.90, to.f_82481_, 45, 0.50, 0.55, 0.50, 0.02);
        level.m_8767_(ParticleTypes.f_175830_, to.f_82479_, to.f_82480_ + 0.90, to.f_82481_, 20, 0.45, 0.45, 0.45, 0.04);
    }

    /**
     * Draws three rings around the moved target: at 35% of its height, at 75%, and midway. The
     * radius is 0.7 × width but at least 0.45, so width 0.6 gives 0.42, raised to 0.45. Each ring
     * has its own small radius change and phase offset.
     */
    private static void spawnBindVfx(ServerLevel level, LivingEntity target) {
        double cx = target.m_20185_();
        double cz = target.m_20189_();

        double baseY = target.m_20186_() + target.m_20206_() * 0.35;
        double topY = target.m_20186_() + target.m_20206_() * 0.75;
        double r = Math.max(0.45, target.m_20205_() * 0.70);

        spawnRopeRing(level, cx, baseY, cz, r, 26, 0.0);
        spawnRopeRing(level, cx, topY, cz, r * 0.92, 24, Math.PI / 8.0);
        spawnRopeRing(level, cx, (baseY + topY) * 0.5, cz, r * 1.02, 28, Math.PI / 5.0);

        level.m_8767_(ParticleTypes.f_123797_, cx, topY, cz, 14, 0.30, 0.18, 0.30, 0.10);
        level.m_8767_(ParticleTypes.f_175830_, cx, topY, cz, 10, 0.30, 0.20, 0.30, 0.06);
        level.m_8767_(ParticleTypes.f_123762_, cx, baseY, cz, 10, 0.25, 0.12, 0.25, 0.01);
    }

    /**
     * Same ring pattern as the aura ring but at a given center and height, with a wobble of ±0.04
     * and three lobes per turn; SOFT dust is added on even indexes only.
     */
    private static void spawnRopeRing(ServerLevel level, double cx, double y, double cz, double r, int points, double phase) {
        for (int i = 0; i < points; i++) {
            double a = phase + (Math.PI * 2.0) * ((double) i / points);
            double wobble = 0.04 * Math.sin(a * 3.0);

            double x = cx + Math.cos(a) * (r + wobble);
            double z = cz + Math.sin(a) * (r + wobble);

            level.m_8767_(BLOOD_CORE, x, y, z, 1, 0.015, 0.015, 0.015, 0.01);
            if ((i & 1) == 0) {
                level.m_8767_(BLOOD_SOFT, x, y, z, 1, 0.01, 0.01, 0.01, 0.01);
            }
        }
    }
}
