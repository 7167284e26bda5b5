/*
 * Keeps a timed, damage-absorbing ward on living entities, at most one per UUID, and enforces it
 * through Forge events. castEffect or applyWard puts a Ward into the shared WARDS map and
 * broadcasts full strength. onAttack cancels attacks on a warded entity, takes the damage from the
 * ward's hp and broadcasts the new fraction. onServerTick keeps other entities and projectiles out
 * of the ward's sphere, and drops the ward once its target is gone, its hp is spent or its endTick
 * is reached. The tick handler and onLogout both finish through end(), which broadcasts the
 * inactive state.
 */
package com.example.epicclassmod.spell;

import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.network.GuardianWardStatePacket;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GuardianWardSpell {

    public static final String ID = "guardian_ward";
    public static final int MANA = 80;
    public static final float MAX_HP = 100F;
    public static final int DURATION_TICKS = 300;
    public static final double RANGE = 30.0;
    /**
     * State is rebroadcast on ticks whose m_46467_ value is a multiple of this, so once every 8
     * ticks.
     */
    private static final long BROADCAST_PERIOD = 8L;
    private static final double SOLID_RADIUS = 1.55;

    private GuardianWardSpell() {
    }

    /**
     * A new ward on the same target replaces the old one, with full hp and a fresh end tick, and
     * no end() call.
     */
    private static final Map<UUID, Ward> WARDS = new ConcurrentHashMap<>();

    /**
     * Only server players cast. A caster who is not looking at a player within RANGE wards
     * themself. The ward ends DURATION_TICKS after the current m_46467_ value.
     */
    public static void castEffect(ServerLevel level, LivingEntity caster) {
        if (!(caster instanceof ServerPlayer sp)) {
            return;
        }
        Player target = pickPlayerTarget(level, sp);
        if (target == null) {
            target = sp;
        }
        if (target == null) {
            PlayerMana.addMana(sp, MANA);
            sp.m_5661_(Component.m_237115_("message.epicclassmod.guardian_ward.need_target"), true);
            return;
        }
        long end = level.m_46467_() + DURATION_TICKS;
        WARDS.put(target.m_20148_(), new Ward(target, level, end));
        broadcast(target, true, 1.0F, false, Vec3.f_82478_);
        playCast(level, target);
    }

    /**
     * Blocks are ray-cast first, and entities are then tested only up to the block hit, so a
     * player behind a wall is not picked. The search box is the caster's box swept along the look
     * vector and grown by 1. Returns null when no other player passes the filter.
     */
    private static Player pickPlayerTarget(Level level, Entity caster) {
        Vec3 eye = caster.m_146892_();
        Vec3 look = caster.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(RANGE));
        BlockHitResult bhr = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster));
        Vec3 reach = bhr.m_6662_() == HitResult.Type.MISS ? end : bhr.m_82450_();
        AABB box = caster.m_20191_().m_82369_(look.m_82490_(RANGE)).m_82400_(1.0);
        EntityHitResult ehr = ProjectileUtil.m_37304_(level, caster, eye, reach, box,
                e -> e != caster && e.m_6084_() && e.m_6087_() && e instanceof Player && !e.m_5833_());
        if (ehr != null && ehr.m_82443_() instanceof Player p) {
            return p;
        }
        return null;
    }


    /**
     * Checks run in a fixed order: a target that is gone or in another level ends quietly, then
     * spent hp ends with breaking effects, then expiry. A ward that breaks and expires on the same
     * tick therefore shows as broken.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || WARDS.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<UUID, Ward>> it = WARDS.entrySet().iterator();
        while (it.hasNext()) {
            Ward w = it.next().getValue();
            LivingEntity t = w.target;
            if (t == null || !t.m_6084_() || t.m_213877_() || t.m_9236_() != w.level) {
                end(w, false);
                it.remove();
                continue;
            }
            long now = w.level.m_46467_();
            if (w.hp <= 0F) {
                end(w, true);
                it.remove();
                continue;
            }
            if (now >= w.endTick) {
                end(w, false);
                it.remove();
                continue;
            }
            solidify(w, t);
            // Example: hp 70 of maxHp 100 sends 0.7.
            if (now % BROADCAST_PERIOD == 0L) {
                broadcast(t, true, w.hp / w.maxHp, false, Vec3.f_82478_);
            }
        }
    }

    /**
     * The query box is the sphere's cube grown by a further 1. The exact test then uses each
     * entity's mid-height point; centres closer than 1e-6 squared are skipped, since they give no
     * direction to push along.
     */
    private static void solidify(Ward w, LivingEntity t) {
        ServerLevel level = w.level;
        Vec3 c = mid(t);
        AABB box = new AABB(c, c).m_82400_(SOLID_RADIUS + 1.0);
        double r2 = SOLID_RADIUS * SOLID_RADIUS;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                le -> le != t && le.m_6084_() && !le.m_5833_())) {
            Vec3 ec = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_());
            Vec3 d = ec.m_82546_(c);
            double dist2 = d.m_82556_();
            if (dist2 >= r2 || dist2 < 1e-6) {
                continue;
            }
            double dist = Math.sqrt(dist2);
            Vec3 dir = d.m_82490_(1.0 / dist);
            // Example: an entity centred 1.0 from c along +x moves to 1.55 along +x, with its feet
            // half its height below that point.
            Vec3 surf = c.m_82549_(dir.m_82490_(SOLID_RADIUS));
            e.m_6034_(surf.f_82479_, surf.f_82480_ - e.m_20206_() * 0.5, surf.f_82481_);
            Vec3 v = e.m_20184_();
            // A negative dot product means motion toward the centre. Subtracting dir times it
            // removes only that radial part. Example: v=(-0.4,0,0.2) with dir=(1,0,0) becomes
            // (0,0,0.2).
            double inward = v.m_82526_(dir);
            if (inward < 0) {
                e.m_20256_(v.m_82546_(dir.m_82490_(inward)));
            }
            e.f_19864_ = true;
        }
        // Projectiles whose m_19749_ is the warded entity are spared, so its own shots can leave
        // the sphere.
        for (Projectile pr : level.m_6443_(Projectile.class, box,
                p -> p.m_6084_() && p.m_19749_() != t)) {
            if (pr.m_20182_().m_82557_(c) < r2) {
                level.m_8767_(ParticleTypes.f_123797_, pr.m_20185_(), pr.m_20186_(), pr.m_20189_(),
                        6, 0.1, 0.1, 0.1, 0.2);
                level.m_6263_(null, pr.m_20185_(), pr.m_20186_(), pr.m_20189_(),
                        SoundEvents.f_12346_, SoundSource.PLAYERS, 0.5F, 1.4F);
                pr.m_146870_();
            }
        }
    }


    /**
     * The attack is cancelled even for zero damage, and the delivering projectile is removed
     * unless its m_19749_ is the target. The ward is removed by the next server tick, not here, so
     * attacks in between are still cancelled and push hp further below zero.
     */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent e) {
        LivingEntity p = e.getEntity();
        if (p == null || p.m_9236_().f_46443_) {
            return;
        }
        Ward w = WARDS.get(p.m_20148_());
        if (w == null) {
            return;
        }
        float amt = e.getAmount();
        e.setCanceled(true);
        Entity direct = e.getSource().m_7640_();
        if (direct instanceof Projectile proj
                && proj.m_19749_() != p) {
            proj.m_146870_();
        }
        if (amt <= 0F) {
            return;
        }
        // Example: hp 100 hit for 30 leaves 70 and broadcasts 0.7; a further 80 leaves -10, which
        // broadcasts inactive with 0.
        w.hp -= amt;
        Vec3 c = mid(p);
        Vec3 dir = hitDir(e, c);
        // The impact point lies 1.35 from the mid-point toward the source, or at the mid-point
        // when no direction is known.
        Vec3 impact = dir.m_82556_() > 1e-6 ? c.m_82549_(dir.m_82490_(1.35)) : c;
        boolean broke = w.hp <= 0F;
        broadcast(p, !broke, broke ? 0F : w.hp / w.maxHp, true, dir);
        if (p.m_9236_() instanceof ServerLevel sl) {
            hitFx(sl, impact);
        }
    }

    /**
     * The source point is m_7270_ when set, otherwise the direct entity at mid-height. With
     * neither, or with a point on the centre, this returns the zero vector instead of normalizing.
     */
    private static Vec3 hitDir(LivingAttackEvent e, Vec3 center) {
        Vec3 src = e.getSource().m_7270_();
        if (src == null) {
            Entity direct = e.getSource().m_7640_();
            if (direct != null) {
                src = direct.m_20182_().m_82520_(0, direct.m_20206_() * 0.5, 0);
            }
        }
        if (src == null) {
            return Vec3.f_82478_;
        }
        Vec3 d = src.m_82546_(center);
        return d.m_82556_() < 1e-6 ? Vec3.f_82478_ : d.m_82541_();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        Ward w = WARDS.remove(e.getEntity().m_20148_());
        if (w != null) {
            end(w, false);
        }
    }


    /**
     * Broke selects the shattering effects; the effects play only when the target's level is a
     * ServerLevel.
     */
    private static void end(Ward w, boolean broke) {
        if (w.target == null) {
            return;
        }
        broadcast(w.target, false, 0F, false, Vec3.f_82478_);
        if (w.target.m_9236_() instanceof ServerLevel sl) {
            endFx(sl, w.target, broke);
        }
    }


    /**
     * The direction is sent as three floats; callers pass the zero vector when there is no hit.
     */
    private static void broadcast(Entity target, boolean active, float hpFrac, boolean hit, Vec3 dir) {
        ModNetwork.sendToTrackingEntityAndSelf(target,
                new GuardianWardStatePacket(target.m_19879_(), active, hpFrac, hit,
                        (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_));
    }

    private static Vec3 mid(Entity t) {
        return new Vec3(t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_());
    }

    /**
     * The ring has 24 particles at radius 1, one every 15 degrees, just above the feet.
     */
    private static void playCast(ServerLevel level, LivingEntity t) {
        double x = t.m_20185_();
        double y = t.m_20186_() + 0.05;
        double z = t.m_20189_();
        level.m_6263_(null, x, y, z, SoundEvents.f_11736_, SoundSource.PLAYERS, 0.7F, 1.5F);
        level.m_6263_(null, x, y, z, SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9F, 1.3F);
        for (int i = 0; i < 24; i++) {
            double a = 2.0 * Math.PI * i / 24.0;
            level.m_8767_(ParticleTypes.f_123809_, x + Math.cos(a) * 1.0,
                    y, z + Math.sin(a) * 1.0, 1, 0.0, 0.05, 0.0, 0.0);
        }
        Vec3 c = mid(t);
        level.m_8767_(ParticleTypes.f_123810_, c.f_82479_, c.f_82480_, c.f_82481_,
                20, 0.7, 1.0, 0.7, 0.02);
    }

    private static void hitFx(ServerLevel level, Vec3 at) {
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12346_, SoundSource.PLAYERS, 0.8F, 1.0F);
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_,
                8, 0.25, 0.25, 0.25, 0.3);
    }

    private static void endFx(ServerLevel level, LivingEntity t, boolean broke) {
        Vec3 c = mid(t);
        if (broke) {
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                    SoundEvents.f_11983_, SoundSource.PLAYERS, 1.1F, 0.7F);
            level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_,
                    30, 0.9, 1.0, 0.9, 0.5);
        } else {
            level.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_,
                    SoundEvents.f_11738_, SoundSource.PLAYERS, 0.6F, 1.4F);
            level.m_8767_(ParticleTypes.f_123809_, c.f_82479_, c.f_82480_, c.f_82481_,
                    16, 0.8, 0.9, 0.8, 0.0);
        }
    }


    /**
     * target, level and endTick are fixed. hp, the only mutable field, is lowered by onAttack and
     * tested by onServerTick. maxHp turns hp into the fraction sent to clients.
     */
    private static final class Ward {
        final LivingEntity target;
        final ServerLevel level;
        final long endTick;
        final float maxHp;
        float hp;

        Ward(LivingEntity target, ServerLevel level, long endTick) {
            this(target, level, endTick, MAX_HP);
        }

        Ward(LivingEntity target, ServerLevel level, long endTick, float maxHp) {
            this.target = target;
            this.level = level;
            this.endTick = endTick;
            this.maxHp = maxHp;
            this.hp = maxHp;
        }
    }


    /**
     * Like castEffect, but without targeting, using caller-chosen hp and duration. A durTicks of 0
     * gives an end tick equal to now, so the next tick's expiry check ends the ward.
     */
    public static void applyWard(ServerLevel level, LivingEntity target, float maxHp, int durTicks) {
        if (target == null) {
            return;
        }
        long end = level.m_46467_() + durTicks;
        WARDS.put(target.m_20148_(), new Ward(target, level, end, maxHp));
        broadcast(target, true, 1.0F, false, Vec3.f_82478_);
        playCast(level, target);
    }
}
