package com.example.epicclassmod.spell;

import com.example.epicclassmod.data.PlayerSpells;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.OpenTransformWheelPacket;
import com.example.epicclassmod.network.SyncDisguisePacket;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * POLYMORPH — opens a wheel of 8 creature disguises. Server applies a movement speed
 * modifier matching the mob's speed class, strips aggro from mobs targeting the caster, and keeps
 * the caster from being targeted while disguised. Disguise state is sent to clients with
 * {@link com.example.epicclassmod.network.SyncDisguisePacket}.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod")
public final class PolymorphSpell {

    /** Disguise length in ticks (2 minutes of game-time). */
    public static final int DURATION = 2400;

    /**
     * Only these eight ids are accepted by applyDisguise; targetSpeed and ambientSound need a
     * matching case for each entry, or a new id gets speed 0.100 and no ambient sound.
     */
    public static final String[] MOBS = {
            "zombie", "creeper", "skeleton", "piglin",
            "cat", "enderman", "pig", "cow"
    };

    private PolymorphSpell() {}

    /**
     * Casting changes nothing on the server; a non-player caster gets no wheel and no disguise.
     */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        if (!(caster instanceof ServerPlayer sp)) return;
        // Open the wheel — the disguise itself is applied by applyDisguise once a mob is chosen.
        ModNetwork.sendTo(sp, new OpenTransformWheelPacket());
    }

    private static final UUID SPEED_MOD_ID =
            UUID.fromString("a1b2c3d4-0000-4000-8000-0a1b2c3d4ef0");

    /** Applies the chosen disguise; ignores ids not in {@link #MOBS}. */
    public static void applyDisguise(ServerPlayer sp, String mob) {
        // The mob id comes from outside this class, so it is checked against MOBS before any
        // state, packet or attribute is touched.
        boolean valid = false;
        for (String m : MOBS) if (m.equals(mob)) { valid = true; break; }
        if (!valid) return;

        // The expiry is an absolute game-time tick: cast at 10000 and the disguise ends at 12400,
        // which onServerTick compares against the same clock.
        long until = sp.m_9236_().m_46467_() + DURATION;
        PlayerSpells.setDisguise(sp, mob, until);

        // State is stored before it is broadcast, so the synced "until" always matches what
        // onServerTick will later check.
        ModNetwork.sendToTrackingAndSelf(sp,
                new SyncDisguisePacket(sp.m_19879_(), true, mob, until));

        // Speed puppet — replace any existing modifier.
        applyMobSpeed(sp, mob);

        // Clear nearby mob aggro so the disguised caster isn't instantly attacked.
        clearMobTargets(sp);

        transformVfx((ServerLevel) sp.m_9236_(), sp);
    }

    /**
     * Returns at once when not disguised, so repeated calls send no extra packets or effects.
     */
    public static void revert(ServerPlayer sp) {
        if (!PlayerSpells.isDisguised(sp)) return;
        PlayerSpells.setDisguise(sp, null, 0L);
        ModNetwork.sendToTrackingAndSelf(sp,
                new SyncDisguisePacket(sp.m_19879_(), false, "", 0L));
        AttributeInstance speed = sp.m_21051_(Attributes.f_22279_);
        // Removing only when present keeps this from acting on a modifier that was never added,
        // e.g. if the speed attribute was missing at cast time.
        if (speed != null && speed.m_22111_(SPEED_MOD_ID) != null) {
            speed.m_22120_(SPEED_MOD_ID);
        }
        transformVfx((ServerLevel) sp.m_9236_(), sp);
    }

    /** Returns a target movement speed for each disguise mob. */
    public static double targetSpeed(String mob) {
        // Values are absolute movement speeds, not multipliers; applyMobSpeed turns them into a
        // flat offset from the player's base value.
        return switch (mob) {
            case "zombie"   -> 0.075; // slower than player base
            case "creeper"  -> 0.090;
            case "skeleton" -> 0.090;
            case "piglin"   -> 0.100;
            case "cat"      -> 0.115;
            case "enderman" -> 0.130;
            case "pig"      -> 0.085;
            case "cow"      -> 0.085;
            default         -> 0.100;
        };
    }

    private static void applyMobSpeed(ServerPlayer sp, String mob) {
        AttributeInstance speed = sp.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        // The old modifier is removed first so that the value read next is the speed without the
        // previous disguise's offset, and the fixed UUID cannot be added twice.
        if (speed.m_22111_(SPEED_MOD_ID) != null) speed.m_22120_(SPEED_MOD_ID);
        // ADDITION of the difference between the mob's speed and the base value.
        double target = targetSpeed(mob);
        // The delta comes from the base value, so sprint or potions still scale the disguise's
        // speed and leave it when they end. With a base of 0.100, "zombie" adds -0.025.
        double current = speed.m_22115_();
        double delta = target - current;
        speed.m_22118_(new AttributeModifier(SPEED_MOD_ID,
                "polymorph_speed", delta, AttributeModifier.Operation.ADDITION));
    }

    private static void clearMobTargets(ServerPlayer sp) {
        // Only mobs already targeting this player within 48 blocks on every axis are reset; other
        // targets are left alone.
        AABB area = sp.m_20191_().m_82400_(48.0);
        for (Mob m : sp.m_9236_().m_6443_(Mob.class, area,
                m -> m.m_5448_() == sp)) {
            m.m_6710_(null);
        }
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent e) {
        // Only a player as the new target matters here, and a mob switching to null or to another
        // mob passes through.
        if (!(e.getNewTarget() instanceof Player p)) return;
        // Disguise state lives on the server, so client-side target changes are not touched.
        if (p.m_9236_().f_46443_) return;
        if (PlayerSpells.isDisguised(p)) {
            e.setNewTarget(null); // can't be targeted while disguised
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // A relog drops the disguise entirely, whatever time was left.
        if (PlayerSpells.isDisguised(sp)) {
            // Auto-revert across relogs.
            PlayerSpells.setDisguise(sp, null, 0L);
            AttributeInstance speed = sp.m_21051_(Attributes.f_22279_);
            if (speed != null && speed.m_22111_(SPEED_MOD_ID) != null) {
                speed.m_22120_(SPEED_MOD_ID);
            }
            ModNetwork.sendToTrackingAndSelf(sp,
                    new SyncDisguisePacket(sp.m_19879_(), false, "", 0L));
        }
    }

    /** Plays the disguise's ambient sound. */
    public static void playDisguiseSound(ServerPlayer sp) {
        // A null or unknown mob gives no sound rather than an error.
        String mob = PlayerSpells.getDisguiseMob(sp);
        SoundEvent s = ambientSound(mob);
        if (s == null) return;
        sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), s,
                SoundSource.HOSTILE, 1.2f, 1.0f);
    }

    private static SoundEvent ambientSound(String mob) {
        if (mob == null) return null;
        return switch (mob) {
            case "zombie"   -> SoundEvents.f_12598_;
            case "creeper"  -> SoundEvents.f_11837_;
            case "skeleton" -> SoundEvents.f_12423_;
            case "piglin"   -> SoundEvents.f_12239_;
            case "cat"      -> SoundEvents.f_11785_;
            case "enderman" -> SoundEvents.f_11899_;
            case "pig"      -> SoundEvents.f_12233_;
            case "cow"      -> SoundEvents.f_11830_;
            default         -> null;
        };
    }

    private static void transformVfx(ServerLevel level, ServerPlayer sp) {
        level.m_8767_(ParticleTypes.f_123759_,
                sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(),
                40, 0.4, 0.6, 0.4, 0.02);
        level.m_8767_(ParticleTypes.f_123771_,
                sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(),
                20, 0.4, 0.6, 0.4, 0.1);
        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                SoundEvents.f_12052_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * Per-tick decay enforcement. Reverts players whose disguise has elapsed AND keeps
     * the disguise mob type synced to clients (rebroadcast every 40 ticks).
     */
    @SubscribeEvent
    public static void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
        // Runs once per server tick, at END, so tick-phase work does not happen twice.
        if (e.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        net.minecraft.server.MinecraftServer server =
                net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            if (!PlayerSpells.isDisguised(sp)) continue;
            long now = sp.m_9236_().m_46467_();
            long until = PlayerSpells.getDisguiseUntil(sp);
            // Reaching the stored tick ends the disguise through revert, which also removes the
            // speed and tells clients.
            if (now >= until) {
                revert(sp);
                continue;
            }
            // Every 40 game ticks the state is re-sent, so clients that began tracking the player
            // after the cast still learn the disguise.
            if (now % 40 == 0) {
                ModNetwork.sendToTrackingAndSelf(sp,
                        new SyncDisguisePacket(sp.m_19879_(), true,
                                PlayerSpells.getDisguiseMob(sp), until));
            }
        }
    }
}
