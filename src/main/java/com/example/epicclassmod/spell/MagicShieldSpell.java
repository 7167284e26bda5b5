package com.example.epicclassmod.spell;

import com.example.epicclassmod.network.MagicShieldStatePacket;
import com.example.epicclassmod.network.ModNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Magic shield spell: a directional magical barrier in front of the caster.
 *
 * <ul>
 *   <li><b>Block gating</b> — it only soaks damage while the caster is actively raising a
 *       shield-capable item in the off-hand. No block, no soak.</li>
 *   <li><b>Frontal restriction</b> — it only soaks hits arriving from the direction the caster is
 *       facing (a dot-product cone). Attacks from behind land in full.</li>
 * </ul>
 *
 * <p>The barrier state is synced to the owner and tracking clients (HP-fraction packet), each
 * soaked hit consumes HP, and when the HP pool reaches zero — or the duration elapses — it
 * ends. All soaking happens on the logical server; clients only animate.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MagicShieldSpell {

    /** Spell id. */
    public static final String ID = "magic_shield";

    /** Total damage the magic shield can absorb before breaking. */
    public static final float MAX_HP = 150f;

    /**
     * Fraction of a soaked frontal hit's damage that the barrier keeps off the caster; the rest
     * still lands.
     */
    public static final float BLOCK_FRACTION = 0.85f;

    /**
     * Frontal cone: the minimum cosine of the angle between the caster's horizontal look vector
     * and the attacker's horizontal direction for an attack to count as "frontal". 0.34 ≈ 70°
     * either side of center.
     */
    private static final double FRONT_DOT = 0.34;

    /** Ticks between periodic HP-fraction refreshes to tracking clients. */
    private static final long BROADCAST_PERIOD = 8L;

    /** Active barriers, keyed by the owner's UUID (players only). */
    private static final Map<UUID, Shield> ACTIVE = new ConcurrentHashMap<>();

    private MagicShieldSpell() {}

    // ---------------------------------------------------------------- cast

    /** Raises a fresh/refreshed magic shield. */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        // Barriers are tracked per player only. Non-player casters get no barrier and no effects.
        if (!(caster instanceof ServerPlayer sp)) return;
        EcmSpell spell = EcmSpell.byId(ID);
        // 2400 ticks is used when no spell entry exists for this id.
        int dur = spell != null ? spell.durationTicks : 2400;
        // Recasting replaces any existing entry. A fresh pool and end time reset both hp and
        // duration.
        Shield sh = new Shield(level.m_46467_() + dur, MAX_HP);
        ACTIVE.put(sp.m_20148_(), sh);
        broadcast(sp, true, 1f, false);
        castEffects(sp);
        sp.m_5661_(Component.m_237115_("message.epicclassmod.magic_shield.on"), true);
    }

    // ---------------------------------------------------------------- queries

    /** True when the off-hand holds an item that can block like a shield. */
    public static boolean hasOffhandShield(LivingEntity le) {
        ItemStack off = le.m_21206_();
        return !off.m_41619_() && off.canPerformAction(ToolActions.SHIELD_BLOCK);
    }

    /** True if {@code le} currently has a magic shield barrier up. */
    public static boolean isActive(LivingEntity le) {
        return ACTIVE.containsKey(le.m_20148_());
    }

    // ---------------------------------------------------------------- server tick

    /** Expires barriers whose duration ran out, broadcasts periodic HP refreshes. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;
        UUID uuid = sp.m_20148_();
        Shield sh = ACTIVE.get(uuid);
        if (sh == null) return;
        long now = sp.m_9236_().m_46467_();
        // Ending happens here, not in the hurt handlers: a hit that drains hp to zero leaves the
        // entry in place until this END-phase tick removes it. A death or an elapsed duration also
        // ends it, checked before any periodic refresh is sent.
        if (!sp.m_6084_() || now >= sh.endTick || sh.hp <= 0f) {
            // Only a drained pool on a living player counts as broken. Death or timeout plays the
            // quieter fade and shows no break message.
            boolean broke = sh.hp <= 0f && sp.m_6084_();
            ACTIVE.remove(uuid);
            broadcast(sp, false, 0f, false);
            endEffects(sp, broke);
            return;
        }
        // Periodic refresh fires on world ticks divisible by 8, so tracking clients that missed
        // the hit packets resync within 8 ticks. It is keyed to the world clock, not to the cast
        // tick.
        if (now % BROADCAST_PERIOD == 0L) {
            broadcast(sp, true, sh.hp / sh.maxHp, false);
        }
    }

    // ---------------------------------------------------------------- the shield soaks the hit

    /**
     * Drains the barrier by the damage a raised off-hand shield blocks, and keeps the shield item
     * itself from taking durability damage for that block.
     */
    @SubscribeEvent
    public static void onShieldBlock(ShieldBlockEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        Shield sh = ACTIVE.get(sp.m_20148_());
        if (sh == null) return;
        if (!isBlockingOffhandShield(sp)) return; // not raising an off-hand shield
        float blocked = e.getBlockedDamage();
        if (blocked <= 0f) return;
        // hp may go negative here. The whole blocked amount is drained even if it exceeds what
        // remains, and a negative pool still reads as broken.
        sh.hp -= blocked;
        e.setShieldTakesDamage(false); // the shield item takes no durability damage
        boolean broke = sh.hp <= 0f;
        // On the breaking hit the packet already reports inactive with fraction 0. The server
        // entry stays until the next player tick removes it.
        broadcast(sp, !broke, broke ? 0f : sh.hp / sh.maxHp, true);
        hitEffects(sp);
    }

    /**
     * Drains the barrier by frontal hits taken while the caster raises an off-hand shield, and
     * lets only the unblocked fraction of the damage through.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (e.getAmount() <= 0f) return;
        Shield sh = ACTIVE.get(sp.m_20148_());
        if (sh == null) return;
        if (!isBlockingOffhandShield(sp)) return;
        if (!isFrontal(sp, e)) return; // attacks from behind land in full

        // The full incoming amount drains the pool, not just the 85% kept off. A 20-damage frontal
        // hit costs 20 hp and lets 20 × 0.15 = 3 through. A full 150 pool breaks after about 7.5
        // such hits.
        float dmg = e.getAmount();
        sh.hp -= dmg;
        // Only the unblocked fraction of the hit lands on the caster.
        e.setAmount(dmg * (1f - BLOCK_FRACTION));
        boolean broke = sh.hp <= 0f;
        float frac = broke ? 0f : sh.hp / sh.maxHp;
        broadcast(sp, !broke, frac, true);
        hitEffects(sp);
    }

    /**
     * True while the entity is actively using a shield-capable item held in the off-hand.
     */
    private static boolean isBlockingOffhandShield(LivingEntity le) {
        // Both the use state and the using hand are checked. A shield raised in the main hand, or
        // merely held in the off-hand, does not qualify.
        if (!le.m_6117_()) return false;
        if (le.m_7655_() != InteractionHand.OFF_HAND) return false;
        ItemStack use = le.m_21211_();
        return !use.m_41619_() && use.canPerformAction(ToolActions.SHIELD_BLOCK);
    }

    /** Is the attack arriving from the direction the caster is facing (within the frontal cone)? */
    private static boolean isFrontal(ServerPlayer sp, LivingHurtEvent e) {
        Vec3 srcPos = e.getSource().m_7270_();
        // With no source position the hit is treated as frontal, so the barrier soaks it.
        if (srcPos == null) return true; // no direction info — always soak
        // Y is zeroed so height difference never affects the cone. An attacker directly above or
        // below is judged only by horizontal offset.
        Vec3 to = new Vec3(srcPos.f_82479_ - sp.m_20185_(), 0D, srcPos.f_82481_ - sp.m_20189_());
        // A squared length under 1e-4 means the source is within 0.01 blocks horizontally.
        // Normalising it would give no usable direction, so the hit is soaked.
        if (to.m_82556_() < 1.0e-4D) return true; // point-blank source — always soak
        Vec3 look = sp.m_20252_(1f);
        Vec3 lookH = new Vec3(look.f_82479_, 0D, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal component, so any direction
        // would pass or fail arbitrarily. The hit is soaked instead.
        if (lookH.m_82556_() < 1.0e-4D) return true; // looking straight up or down — no useful cone; soak
        // Both vectors are unit length, so the dot product is the cosine of the angle between
        // them. A hit 60° off-centre gives cos 60° = 0.5, which is at least 0.34 and is soaked. A
        // hit 90° off gives 0, which lands in full.
        return lookH.m_82541_().m_82526_(to.m_82541_()) >= FRONT_DOT;
    }

    // ---------------------------------------------------------------- broadcast

    /** Sends the barrier state to the owner and everyone tracking them. */
    private static void broadcast(ServerPlayer sp, boolean active, float hpFrac, boolean hit) {
        ModNetwork.sendToTrackingEntityAndSelf(sp,
                new MagicShieldStatePacket(sp.m_19879_(), active, hpFrac, hit, 0));
    }

    // ---------------------------------------------------------------- effects

    /**
     * Center of the frontal barrier: 1.4 blocks ahead (horizontal), 1.1 above the feet.
     */
    private static Vec3 barrierCenter(ServerPlayer sp) {
        Vec3 look = sp.m_20252_(1f);
        Vec3 lookH = new Vec3(look.f_82479_, 0D, look.f_82481_);
        // Falls back to +Z when looking vertically so the effects still have a position instead of
        // normalising a near-zero vector.
        if (lookH.m_82556_() < 1.0e-4D) lookH = new Vec3(0D, 0D, 1D);
        else lookH = lookH.m_82541_();
        return sp.m_20182_().m_82549_(lookH.m_82490_(1.4D)).m_82520_(0D, 1.1D, 0D);
    }

    private static void castEffects(ServerPlayer sp) {
        ServerLevel sl = (ServerLevel) sp.m_9236_();
        Vec3 c = barrierCenter(sp);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11736_, SoundSource.PLAYERS, 0.7f, 1.6f);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9f, 1.2f);
        sl.m_8767_(ParticleTypes.f_123809_, c.f_82479_, c.f_82480_, c.f_82481_, 40, 0.9D, 1.0D, 0.4D, 0.6D);
        sl.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_, 18, 0.8D, 0.9D, 0.3D, 0.04D);
    }

    private static void hitEffects(ServerPlayer sp) {
        ServerLevel sl = (ServerLevel) sp.m_9236_();
        Vec3 c = barrierCenter(sp);
        sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12346_, SoundSource.PLAYERS, 0.9f, 0.8f);
        sl.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 14, 0.7D, 0.8D, 0.25D, 0.4D);
        sl.m_8767_(ParticleTypes.f_175830_, c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.7D, 0.8D, 0.25D, 0.3D);
    }

    private static void endEffects(ServerPlayer sp, boolean broke) {
        ServerLevel sl = (ServerLevel) sp.m_9236_();
        Vec3 c = barrierCenter(sp);
        if (broke) {
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2f, 0.6f);
            sl.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 30, 0.9D, 1.0D, 0.35D, 0.6D);
            sl.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 0.9D, 1.0D, 0.35D, 0.1D);
            sp.m_5661_(Component.m_237115_("message.epicclassmod.magic_shield.break"), true);
        } else {
            sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11738_, SoundSource.PLAYERS, 0.6f, 1.4f);
            sl.m_8767_(ParticleTypes.f_123809_, c.f_82479_, c.f_82480_, c.f_82481_, 16, 0.8D, 0.9D, 0.3D, 0.0D);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        Player p = e.getEntity();
        // Removal drives the clear packet, so only a player who actually had a barrier sends a
        // final inactive state. This keeps entries from lingering in the static map after logout.
        if (ACTIVE.remove(p.m_20148_()) != null && p instanceof ServerPlayer sp) {
            broadcast(sp, false, 0f, false);
        }
    }

    // ---------------------------------------------------------------- state

    private static final class Shield {
        /**
         * Absolute world-tick deadline, compared against the current game time each tick.
         */
        final long endTick;
        final float maxHp;
        float hp;
        Shield(long endTick, float maxHp) {
            this.endTick = endTick;
            this.maxHp = maxHp;
            this.hp = maxHp;
        }
    }
}
