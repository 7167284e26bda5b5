/*
 * Keeps a per-player barrier pool of up to 30 points in the player's persistent NBT and spends it
 * to soak damage while a Paladin Wing Shield is being used from the off hand. The end-phase player
 * tick refills the pool while the player holds the shield but is not blocking, pins it at zero
 * during a break lockout, and sends a MagicShieldStatePacket every 6 ticks. ShieldBlockEvent and
 * frontal LivingHurtEvent hits both drain the pool by the full incoming amount, and emptying it
 * starts a 400-tick lockout. SHOWING remembers who was last shown the barrier, so a single hide
 * packet goes out when they stop holding the shield or log out.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.network.MagicShieldStatePacket;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.spell.MagicShieldSpell;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 聖騎士背刃 (Wing Shield) のバリア。
 * - off-hand に Wing Shield を持っている間だけ有効。
 * - HP 30。 正面からのダメージの 85% を防ぎ、その分 HP を削る。
 * - 割れると 400 ticks (20 s) 防御不可。
 * - 防御していない間は毎 tick 少しずつ回復。
 * 表示は既存の MagicShieldStatePacket を流用する。
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WingShieldBarrier {

    /**
     * Holds only static event handlers and is never instantiated.
     */
    private WingShieldBarrier() {}

    /**
     * getHp and setHp clamp the pool to the range 0 to MAX_HP. The packet carries hp / MAX_HP, so
     * 15 points go out as 0.5.
     */
    public static final float MAX_HP = 30.0F;

    /** 防御していない間の毎 tick 回復量 (0 → 30 で 60 秒)。 */
    private static final float REGEN_PER_TICK = 0.025F;

    /** 正面ヒット時に防ぐダメージの割合。 */
    private static final float BLOCK_FRACTION = 0.85F;

    /** 「正面」 判定の cos 閾値 (cos 70° ≒ 0.34)。 */
    private static final double FRONT_DOT = 0.34D;

    /** 6 tick ごとに状態を broadcast。 */
    private static final long BROADCAST_PERIOD = 6L;

    /** 割れてからの防御不可時間 (ticks)。 */
    private static final long BROKEN_LOCK_TICKS = 400L;

    /**
     * The pool is stored as a float. The lockout is stored as the absolute tick at which it ends,
     * not as a countdown, so nothing has to decrement it.
     */
    private static final String NBT_HP = "ecm_wing_hp";
    private static final String NBT_BROKEN_UNTIL = "ecm_wing_broken_until";

    /** 表示中のプレイヤー (外したときに非表示を送るため)。 */
    private static final Map<UUID, Boolean> SHOWING = new ConcurrentHashMap<>();

    // --- player tick ---------------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick in the END phase and only for server players, so all NBT writes and
        // packets come from the server.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;

        UUID id = sp.m_20148_();
        // For a player who is not holding the shield, a hide packet is sent only if SHOWING still
        // had them; later ticks find no entry and send nothing.
        if (!holding(sp)) {
            if (SHOWING.remove(id) != null) {
                broadcast(sp, false, 0.0F, false);
            }
            return;
        }

        long now = sp.m_9236_().m_46467_();
        float hp = getHp(sp);

        // During a lockout the pool is forced to 0 on every tick, so no regen builds up. Regen
        // starts from 0 on the first tick where now reaches the end tick, and at 0.025 per tick a
        // full refill takes 1200 ticks.
        if (isBroken(sp, now)) {
            hp = 0.0F;
            setHp(sp, hp);
        } else if (hp < MAX_HP && !blockingWingShield(sp)) {
            // Math.min stops the last step from overshooting: 29.99 + 0.025 is stored as 30.0, not
            // 30.015.
            hp = Math.min(MAX_HP, hp + REGEN_PER_TICK);
            setHp(sp, hp);
        }

        // Marked on every holding tick, including ticks with no packet, so the hide branch above
        // fires once the shield is gone.
        SHOWING.put(id, Boolean.TRUE);

        // Periodic updates fire on absolute ticks divisible by 6. Hits send their own packet
        // straight away instead of waiting.
        if (now % BROADCAST_PERIOD == 0L) {
            broadcast(sp, true, hp / MAX_HP, false);
        }
    }

    // --- shield absorption ---------------------------------------------------

    @SubscribeEvent
    public static void onShieldBlock(ShieldBlockEvent event) {
        // Does nothing while MagicShieldSpell is active or when the player is not blocking with
        // the Wing Shield, so the event goes on unchanged.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (MagicShieldSpell.isActive(sp)) return;
        if (!blockingWingShield(sp)) return;

        float hp = getHp(sp);
        // An empty pool, including the whole lockout where the tick pins it at 0, leaves the block
        // to the event's default handling.
        if (hp <= 0.0F) return;

        float blocked = event.getBlockedDamage();
        if (blocked <= 0.0F) return;

        // The local hp may go negative; setHp stores it clamped to 0, but the negative value is
        // still used for the break test. For example, 10 points left and 12 blocked gives -2,
        // stored as 0, with a lockout until now + 400.
        hp -= blocked;
        setHp(sp, hp);

        event.setShieldTakesDamage(true);

        if (hp <= 0.0F) {
            startBrokenLock(sp);
        }

        // Math.max keeps the sent fraction within 0 to 1. The hit flag is set, unlike in tick
        // updates.
        broadcast(sp, true, Math.max(hp, 0.0F) / MAX_HP, true);
        hitEffects(sp, hp <= 0.0F);
    }

    // --- 正面からの hurt を軽減 ----------------------------------------------

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        // Drains the full incoming amount but lets only 15% through. For example, 20 damage
        // against a 30-point pool leaves 10 and the player takes 3. With only 5 left, the pool
        // breaks and the player still takes just 3 for that hit.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (event.getAmount() <= 0.0F) return;
        if (MagicShieldSpell.isActive(sp)) return;        // skill-shield 側に任せる
        if (!blockingWingShield(sp)) return;
        if (!isFrontal(sp, event)) return;

        float hp = getHp(sp);
        if (hp <= 0.0F) return;

        float dmg = event.getAmount();
        hp -= dmg;
        setHp(sp, hp);

        // 85% を防いで残りだけ通す
        event.setAmount(dmg * (1.0F - BLOCK_FRACTION));

        if (hp <= 0.0F) {
            startBrokenLock(sp);
        }

        broadcast(sp, true, Math.max(hp, 0.0F) / MAX_HP, true);
        hitEffects(sp, hp <= 0.0F);
    }

    // --- helpers -------------------------------------------------------------

    private static boolean isWingShield(ItemStack stack) {
        // Empty stacks are rejected first, then the item is compared with the registered
        // PALADIN_WING_SHIELD.
        return !stack.m_41619_() && stack.m_41720_() == ModItems.PALADIN_WING_SHIELD.get();
    }

    private static boolean holding(LivingEntity entity) {
        return isWingShield(entity.m_21206_());
    }

    /**
     * All three checks must pass: m_6117_ must be true, the hand from m_7655_ must be OFF_HAND,
     * and the stack from m_21211_ must be a Wing Shield.
     */
    private static boolean blockingWingShield(LivingEntity entity) {
        if (!entity.m_6117_()) return false;
        if (entity.m_7655_() != InteractionHand.OFF_HAND) return false;
        return isWingShield(entity.m_21211_());
    }

    /**
     * Works only in the horizontal plane. Both vectors drop Y and are normalized, and the dot
     * product must reach 0.34, a cone of about 70 degrees either side. A source straight ahead
     * scores 1.0; one at 90 degrees scores 0 and is not reduced.
     */
    private static boolean isFrontal(ServerPlayer sp, LivingHurtEvent event) {
        Vec3 srcPos = event.getSource().m_7270_();
        if (srcPos == null) return true;   // 位置不明 (environmental) → 判定スキップ

        Vec3 to = new Vec3(srcPos.f_82479_ - sp.m_20185_(), 0, srcPos.f_82481_ - sp.m_20189_());
        // A source at the player's own X and Z gives a near-zero vector that can't be normalized,
        // so it counts as frontal.
        if (to.m_82556_() < 1.0E-4) return true;

        Vec3 look = sp.m_20252_(1.0F);
        Vec3 lookH = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking straight up or down leaves no horizontal direction, so it is also treated as
        // frontal.
        if (lookH.m_82556_() < 1.0E-4) return true;

        return lookH.m_82541_().m_82526_(to.m_82541_()) >= FRONT_DOT;
    }

    private static float getHp(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        // A missing key reads as a full pool, so a player with no stored value starts at 30.
        // Stored values are clamped on read as well as on write.
        return tag.m_128441_(NBT_HP) ? Mth.m_14036_(tag.m_128457_(NBT_HP), 0.0F, MAX_HP) : MAX_HP;
    }

    private static void setHp(ServerPlayer sp, float value) {
        sp.getPersistentData().m_128350_(NBT_HP, Mth.m_14036_(value, 0.0F, MAX_HP));
    }

    private static void startBrokenLock(ServerPlayer sp) {
        long until = sp.m_9236_().m_46467_() + BROKEN_LOCK_TICKS;
        sp.getPersistentData().m_128356_(NBT_BROKEN_UNTIL, until);
    }

    /**
     * True only while now is before the stored end tick. No code here removes the key, so an
     * expired value simply reads as false.
     */
    private static boolean isBroken(ServerPlayer sp, long now) {
        CompoundTag tag = sp.getPersistentData();
        return tag.m_128441_(NBT_BROKEN_UNTIL) && now < tag.m_128454_(NBT_BROKEN_UNTIL);
    }

    /** 残り秒 (切り上げ)。 ロック中でなければ 0。 */
    private static int brokenSecs(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128441_(NBT_BROKEN_UNTIL)) return 0;
        long left = tag.m_128454_(NBT_BROKEN_UNTIL) - sp.m_9236_().m_46467_();
        if (left <= 0L) return 0;
        // Rounds up to whole seconds of 20 ticks: 400 ticks left gives 20, 21 gives 2, and 1 gives
        // 1.
        return (int) ((left + 19L) / 20L);
    }

    /**
     * Goes to the player and everyone tracking them. The remaining lockout seconds are recomputed
     * on every call.
     */
    private static void broadcast(ServerPlayer sp, boolean active, float hpFrac, boolean hit) {
        ModNetwork.sendToTrackingEntityAndSelf(sp,
                new MagicShieldStatePacket(sp.m_19879_(), active, hpFrac, hit, brokenSecs(sp)));
    }

    /**
     * Effects are placed 1.4 blocks ahead horizontally and 1.1 up from the player's position,
     * falling back to +Z when there is no horizontal look direction. A break plays a different
     * sound and larger particle bursts than an ordinary hit.
     */
    private static void hitEffects(ServerPlayer sp, boolean broke) {
        ServerLevel level = (ServerLevel) sp.m_9236_();
        Vec3 look = sp.m_20252_(1.0F);
        Vec3 lookH = new Vec3(look.f_82479_, 0, look.f_82481_);
        lookH = lookH.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : lookH.m_82541_();
        Vec3 center = sp.m_20182_().m_82549_(lookH.m_82490_(1.4D)).m_82520_(0.0D, 1.10D, 0.0D);

        if (broke) {
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS,
                    1.2F, 0.6F);
            level.m_8767_(ParticleTypes.f_123797_, center.f_82479_, center.f_82480_, center.f_82481_, 28, 0.9D, 1.0D, 0.35D, 0.60D);
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 18, 0.9D, 1.0D, 0.35D, 0.10D);
        } else {
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12346_, SoundSource.PLAYERS,
                    0.9F, 0.8F);
            level.m_8767_(ParticleTypes.f_123797_, center.f_82479_, center.f_82480_, center.f_82481_, 12, 0.7D, 0.8D, 0.25D, 0.40D);
            level.m_8767_(ParticleTypes.f_175830_, center.f_82479_, center.f_82480_, center.f_82481_, 8, 0.7D, 0.8D, 0.25D, 0.30D);
        }
    }

    /**
     * On logout the SHOWING entry is removed, and a final hide packet is sent only if one was
     * present.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        if (SHOWING.remove(player.m_20148_()) != null && player instanceof ServerPlayer sp) {
            broadcast(sp, false, 0.0F, false);
        }
    }
}
