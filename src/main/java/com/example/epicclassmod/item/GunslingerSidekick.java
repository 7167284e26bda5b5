package com.example.epicclassmod.item;

import com.example.epicclassmod.integration.epicfight.EfCombat;
import com.example.epicclassmod.spell.PlayerAim;
import com.example.epicclassmod.world.entity.SummonSpellTags;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Gunslinger's "Sidekick" kick. Sneaking on the ground with a revolver in the
 * main hand starts a close-range kick: a frontal cone hit for
 * {@value #DAMAGE_MULT}× the player's attack damage plus knockback, on the
 * {@link GunCooldowns.Kind#KICK kick cooldown}.
 */
public final class GunslingerSidekick {

    private GunslingerSidekick() {}

    /**
     * Try to start a Sidekick kick. Returns {@code true} when the kick started
     * (cooldown begun, animation and sound played).
     */
    public static boolean tryKick(final ServerPlayer sp) {
        if (sp == null) return false;
        // Only a sneaking player can kick; sneaking is the input that separates the kick from
        // other revolver actions.
        if (!sp.m_6144_()) return false;
        ItemStack gun = sp.m_21205_();
        if (!(gun.m_41720_() instanceof WesternRevolverItem)) return false;
        if (!WesternRevolverItem.canUseGunTechniques(sp)) return false;
        // Passengers and airborne players are refused, so the kick only starts from solid footing.
        if (sp.m_20159_() || !sp.m_20096_()) return false;
        if (GunCooldowns.onCooldown(sp, GunCooldowns.Kind.KICK)) return false;
        // The cooldown starts before the animation, so a second call in the same tick sees it and
        // returns false.
        GunCooldowns.start(sp, GunCooldowns.Kind.KICK);
        EfCombat.playSidekick(sp);
        sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.7F, 1.5F);
        return true;
    }

    /**
     * Server-side: hit everything in the close-range front cone. Bare damage +
     * knockback within {@value #REACH} blocks instead of the vanilla melee reach.
     */
    public static void hit(final ServerPlayer sp) {
        if (sp == null || !(sp.m_9236_() instanceof ServerLevel level)) return;
        Vec3 look = PlayerAim.look(sp, sp.m_146892_());
        Vec3 fwd = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal part; normalizing that would
        // give an unstable direction, so nothing is hit.
        if (fwd.m_82556_() < 1.0E-4) return;
        fwd = fwd.m_82541_();

        Vec3 origin = sp.m_20182_();
        // The box centre sits half the reach ahead at mid-body height; with REACH 2.6 that is 1.3
        // blocks forward.
        Vec3 boxCenter = origin.m_82549_(fwd.m_82490_(REACH * 0.5)).m_82520_(0, sp.m_20206_() * 0.5, 0);
        // The half-widths of 1.82 blocks horizontally and 1.3 vertically put the box out to 3.12
        // blocks ahead, past REACH, so the distance test below does the real cut.
        AABB box = new AABB(boxCenter, boxCenter).m_82377_(REACH * 0.7, 1.3, REACH * 0.7);
        float dmg = (float) sp.m_21133_(Attributes.f_22281_) * DAMAGE_MULT;

        boolean hitAny = false;
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                x -> x != sp && x.m_6084_() && x.m_6087_() && !x.m_5833_()
                        && !SummonSpellTags.isSummon(x)
                        && !(x instanceof TamableAnimal tz
                        && sp.m_20148_().equals(tz.m_21805_())))) {
            Vec3 toE = e.m_20191_().m_82399_().m_82546_(origin);
            Vec3 flat = new Vec3(toE.f_82479_, 0, toE.f_82481_);
            // Horizontal distance only, so a target standing higher or lower is still in reach.
            double dist = flat.m_82553_();
            if (dist > REACH) continue;
            // A target whose centre is right on top of the player has no direction and skips the
            // cone test, so it is always hit.
            if (dist > 1.0E-4 && flat.m_82490_(1.0 / dist).m_82526_(fwd) < CONE_DOT) continue;
            // Bare damage (ignore i-frames) + cone knockback.
            e.f_19802_ = 0;
            e.m_6469_(level.m_269111_().m_269075_(sp), dmg);
            // Cleared again after the hit so the kick leaves no new immunity window for the next
            // attacker.
            e.f_19802_ = 0;
            Vec3 kb = fwd.m_82490_(KNOCKBACK);
            e.m_5997_(kb.f_82479_, KNOCKBACK_UP, kb.f_82481_);
            // Marks the velocity as changed so the knockback is sent to clients.
            e.f_19864_ = true;
            hitAny = true;
            Vec3 c = e.m_20191_().m_82399_();
            level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 10, 0.18, 0.18, 0.18, 0.12);
        }
        if (hitAny) {
            level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_12314_, SoundSource.PLAYERS, 1.0F, 0.85F);
        }
    }

    /** Forward reach of the kick cone, in blocks. */
    private static final double REACH = 2.6;
    /** Cosine of the front cone half-angle (0.35 ≈ 70°). */
    private static final double CONE_DOT = 0.35;
    /** Multiplier on the player's ATTACK_DAMAGE. */
    private static final float DAMAGE_MULT = 1.2F;
    /**
     * Horizontal knockback speed along the kick direction.
     */
    private static final double KNOCKBACK = 1.15;
    /**
     * Fixed upward speed added with every knockback.
     */
    private static final double KNOCKBACK_UP = 0.42;
}
