package com.example.epicclassmod.spell;

import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.network.BindStatePacket;
import com.example.epicclassmod.network.ModNetwork;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * CROSS-CLASS.
 *
 * Target: the living entity under your crosshair (ray up to {@link #RANGE} blocks, block-hit-terminated).
 * It is held in place for {@link #DURATION_TICKS} (4 s) with a disc around it whose radius scales with the
 * target's width.
 *
 * Hold: every server tick the target's horizontal and upward motion is cleared, its fall distance reset,
 * mob navigation stopped and a heavy Slowness re-applied. Broadcasts {@link BindStatePacket} to start/stop
 * the disc.
 *
 * When there is no target under the crosshair, the caster gets {@link #BIND_MANA} back.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BindSpell {
    private BindSpell() {}

    /** Max targeting range (blocks). */
    public static final double RANGE = 24.0;
    /** Immobilize duration (4 s). */
    public static final int DURATION_TICKS = 80;
    /** Mana refunded when the cast finds no valid target. */
    public static final int BIND_MANA = 50;

    /** Height cap (blocks). */
    public static final float MAX_HEIGHT = 2.9f;
    /** Width cap (blocks). */
    public static final float MAX_WIDTH = 1.4f;

    /** Minimum disc radius and its scale on the target's width. */
    private static final float CIRCLE_MIN = 0.55f;
    private static final float CIRCLE_MUL = 0.75f;

    /** Rebroadcast the disc state this often (ticks). */
    private static final long BROADCAST_PERIOD = 4L;

    /** Bound targets keyed by entity UUID. */
    private static final Map<UUID, Bind> BOUND = new ConcurrentHashMap<>();

    private static final class Bind {
        final LivingEntity target;
        final ServerLevel level;
        final long endTick;
        final float radius;
        Bind(LivingEntity target, ServerLevel level, long endTick, float radius) {
            this.target = target; this.level = level; this.endTick = endTick; this.radius = radius;
        }
    }

    // ----------------------------------------------------------------- cast

    /** Binds the target under the crosshair, or refunds {@link #BIND_MANA} when there is none. */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        if (caster == null) return;
        ServerPlayer sp = caster instanceof ServerPlayer p ? p : null;
        // The target search needs a Level and an Entity, so non-player casters can also bind; only
        // players get a refund and a message.
        LivingEntity target = pickTarget(level, caster);
        // tooBig always returns false, so only a missing target leads to the refund.
        if (target == null || tooBig(target)) {
            if (sp != null) {
                PlayerMana.addMana(sp, BIND_MANA); // refund
                sp.m_5661_(Component.m_237115_(target == null
                        ? "message.epicclassmod.bind.no_target"
                        : "message.epicclassmod.bind.too_big"), true);
            }
            return;
        }

        float radius = circleRadius(target);
        long end = level.m_46467_() + DURATION_TICKS;
        // The key is the target's UUID, so binding the same entity again replaces its entry and
        // restarts the 80 ticks.
        BOUND.put(target.m_20148_(), new Bind(target, level, end, radius));

        // The target is held and broadcast at once, so it stops before the next server tick.
        hold(target);
        broadcast(target, true, radius);
        playCatch(level, target);
    }

    /**
     * Pick the nearest living entity under the caster's crosshair, within {@link #RANGE} and not behind a block.
     */
    public static LivingEntity pickTarget(Level level, Entity caster) {
        Vec3 eye = caster.m_146892_();
        Vec3 look = caster.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));

        BlockHitResult bhr = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        // Entity hits are searched only up to the first solid block, so targets behind walls are
        // not picked.
        Vec3 reach = bhr.m_6662_() == HitResult.Type.MISS ? end : bhr.m_82450_();

        // The box sweeps the caster's bounds along the look ray and grows by 1 block, giving the
        // entity search its candidate area.
        AABB box = caster.m_20191_().m_82369_(look.m_82490_(RANGE)).m_82400_(1.0);
        // Entities must be alive, pickable, living and not spectators, and the caster is excluded.
        EntityHitResult ehr = ProjectileUtil.m_37304_(level, caster, eye, reach, box, e ->
                e != caster && e.m_6084_() && e.m_6087_()
                        && e instanceof LivingEntity && !e.m_5833_());

        if (ehr != null && ehr.m_82443_() instanceof LivingEntity le) return le;
        return null;
    }

    /** Size-based semantics: any target can be bound (size only affects radius). */
    public static boolean tooBig(LivingEntity e) {
        return false;
    }

    /** Circle radius scales with target width, never below {@link #CIRCLE_MIN}. */
    public static float circleRadius(LivingEntity e) {
        // Width times 0.75 wins above about 0.73 blocks wide. For example, a 0.6-wide mob gets
        // 0.55 and a 1.4-wide mob gets 1.05.
        return Math.max(CIRCLE_MIN, e.m_20205_() * CIRCLE_MUL);
    }

    // ------------------------------------------------------------ server tick

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Exits early in most ticks, when nothing is bound.
        if (event.phase != TickEvent.Phase.END || BOUND.isEmpty()) return;

        // The iterator's remove deletes finished binds during the loop without breaking the
        // iteration.
        Iterator<Map.Entry<UUID, Bind>> it = BOUND.entrySet().iterator();
        while (it.hasNext()) {
            Bind b = it.next().getValue();
            LivingEntity t = b.target;
            // Dead, removed, or dimension-changed targets are released at once; the client is
            // still told to stop the disc.
            if (t == null || !t.m_6084_() || t.m_213877_() || t.m_9236_() != b.level) {
                end(b); it.remove(); continue;
            }
            long now = b.level.m_46467_();
            if (now >= b.endTick) { end(b); it.remove(); continue; }

            hold(t);
            // The periodic rebroadcast lets clients that start tracking the target mid-bind see
            // the disc.
            if ((now % BROADCAST_PERIOD) == 0) broadcast(t, true, b.radius);
        }
    }

    /** Keep the target in place: clear its horizontal and upward motion and stop mob movement. */
    private static void hold(LivingEntity e) {
        Vec3 v = e.m_20184_();

        // Freeze X/Z; only downward motion is kept.
        e.m_20334_(0.0, Math.min(v.f_82480_, 0.0), 0.0);
        // This flag makes the cleared velocity get sent to clients.
        e.f_19864_ = true;
        // Fall distance is reset every tick, so a target held in the air takes no fall damage when
        // released.
        e.f_19789_ = 0.0F;

        e.m_6862_(false);

        if (e instanceof Mob m) {
            m.m_21573_().m_26573_();
            m.m_21570_(0.0F);
            m.m_21564_(0.0F);
        }

        // Heavy Slowness, refreshed every tick so it never lapses.
        e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 9, false, false, true));
    }

    private static void end(Bind b) {
        LivingEntity t = b.target;
        if (t == null) return;
        // Slowness is left to expire on its own.
        broadcast(t, false, 0.0F);
    }

    private static void broadcast(LivingEntity target, boolean active, float radius) {
        ModNetwork.sendToTrackingEntityAndSelf(target, new BindStatePacket(target.m_19879_(), active, radius));
    }

    private static void playCatch(ServerLevel level, LivingEntity t) {
        double x = t.m_20185_(), y = t.m_20186_() + t.m_20206_() * 0.5, z = t.m_20189_();
        level.m_6263_(null, x, y, z, SoundEvents.f_11745_, SoundSource.PLAYERS, 1.2f, 1.5f);
        level.m_6263_(null, x, y, z, SoundEvents.f_144245_, SoundSource.PLAYERS, 0.9f, 1.6f);
        level.m_8767_(ParticleTypes.f_123797_, x, y, z, 24, 0.35, 0.45, 0.35, 0.25);
        level.m_8767_(ParticleTypes.f_123771_, x, t.m_20186_() + 0.1, z, 18, 0.4, 0.05, 0.4, 0.02);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // This only matches when the player who logged out was the bound target.
        Bind b = BOUND.remove(e.getEntity().m_20148_());
        if (b != null) end(b);
    }
}
