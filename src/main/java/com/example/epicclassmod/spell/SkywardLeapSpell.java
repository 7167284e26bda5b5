package com.example.epicclassmod.spell;

import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.PlayerSpellCooldowns;
import com.example.epicclassmod.integration.epicfight.EfCombat;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SkywardBoomPacket;
import com.example.epicclassmod.network.SkywardChargeAckPacket;
import com.example.epicclassmod.network.SyncManaPacket;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * SKYWARD_LEAP — a charged leap:
 *
 * <ol>
 *   <li>Key-down ({@link #startCharge}): begin charging — a windup animation plus rising
 *       particles. A {@code SkywardChargeAckPacket} tells the client the charge started.</li>
 *   <li>Key-up ({@link #release}): only here are mana and cooldown spent, then the caster is
 *       launched ({@link #launch}) with a power scaled by the charge time; a
 *       {@code SkywardBoomPacket} plays the shockwave on tracking clients.</li>
 *   <li>Mid-air: {@link #plunge} dives along the look direction ({@link #PLUNGE_DOWN_SPEED}).
 *       On impact it deals AoE damage + knockback, sprays a ground-dust ring and holds a
 *       landing animation for {@link #LANDING_HOLD_TICKS}. A leap that never lands times out
 *       server-side after {@link #LEAP_WINDOW_TICKS} plus the landing hold.</li>
 * </ol>
 *
 * The launch stores {@link #NBT_NOFALL_UNTIL} = now + {@link #NOFALL_TICKS}, which cancels
 * the fall damage of the next landing inside that window.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkywardLeapSpell {

    public static final String ID = "skyward_leap";

    /** Charge ticks needed for full release power. */
    public static final int MAX_CHARGE_TICKS = 100;

    /** Floor on the release power so a short tap still yields a leap. */
    private static final float MIN_POWER = 0.35F;
    /** Launch speed range, interpolated by release power. */
    private static final double MIN_SPEED = 1.2;
    private static final double MAX_SPEED = 3.6;
    /** Minimum upward launch speed, with a power-scaled boost on top. */
    private static final double MIN_UP = 1.35;
    private static final double UP_BONUS = 1.3;

    /** Fall-damage-free window after any leap from this spell. */
    private static final int NOFALL_TICKS = 200;
    private static final String NBT_NOFALL_UNTIL = "ecm_skyward_leap_nofall_until";

    /** Server-side cap on an armed leap. */
    private static final int LEAP_WINDOW_TICKS = NOFALL_TICKS;

    // ---- plunge ------------------------------------------------------------------------
    private static final double PLUNGE_DOWN_SPEED = 3.06;
    private static final float PLUNGE_DAMAGE = 12.0F;
    private static final double PLUNGE_RADIUS = 3.5;
    /** Landing lag after a plunge impact. */
    private static final int LANDING_HOLD_TICKS = 34;

    // ---- charge (server side: charge progress + release power) ----

    private static final class Charge {
        int ticks = 0;
        /** Ticks left in the windup phase — the charge hold animation starts when this runs out. */
        int introLeft;
        boolean fullCued = false;

        Charge(final int introLeft) {
            this.introLeft = introLeft;
        }
    }

    private static final Map<UUID, Charge> CHARGE = new ConcurrentHashMap<>();

    private SkywardLeapSpell() {
    }

    public static boolean isCharging(final ServerPlayer sp) {
        return CHARGE.containsKey(sp.m_20148_());
    }

    /** Key-down: begin charging. Mana and cooldown are only spent on {@link #release}. */
    public static void startCharge(final ServerPlayer sp) {
        // A repeated key-down while already charging is ignored, so the charge tick count is never
        // reset mid-hold.
        if (isCharging(sp)) {
            return;
        }
        // This check only gates the start; nothing is spent yet, so it is repeated on release
        // because mana or cooldown may change during the hold.
        if (!SpellCaster.canCast(sp, ID)) {
            return;
        }
        CHARGE.put(sp.m_20148_(), new Charge(EfCombat.skywardChargeIntroTicks()));
        EfCombat.playSkywardCharge(sp);
        ModNetwork.sendTo(sp, new SkywardChargeAckPacket());
    }

    /** Key-up: end the charge and, if the caster is alive and may still cast, spend mana,
     *  start the cooldown and launch at the release power. */
    public static void release(final ServerPlayer sp) {
        // Removing first means a second key-up, or one with no charge behind it, does nothing.
        final Charge c = CHARGE.remove(sp.m_20148_());
        if (c == null) {
            return;
        }
        // The charge animation stops even when the leap is then refused for death or failed cast
        // checks.
        EfCombat.stopSkywardCharge(sp);
        if (!sp.m_6084_()) {
            return;
        }
        if (!SpellCaster.canCast(sp, ID)) {
            return;
        }
        final EcmSpell spell = EcmSpell.byId(ID);
        PlayerMana.consume(sp, spell.manaCost);
        PlayerSpellCooldowns.setCooldown(sp, ID,
                SpellCaster.effectiveCooldown(sp, spell.cooldownTicks));
        ModNetwork.sendTo(sp, new SyncManaPacket(PlayerMana.getMana(sp), PlayerMana.getMaxMana(sp)));
        // Charge time maps linearly to power, clamped to 1 and floored at MIN_POWER: 20 ticks
        // gives 0.2, raised to 0.35; 60 ticks gives 0.6; 150 ticks gives 1.0.
        final float power = Math.max(Mth.m_14036_(c.ticks / (float) MAX_CHARGE_TICKS, 0F, 1F), MIN_POWER);
        launch((ServerLevel) sp.m_9236_(), sp, power);
    }

    /** The leap itself at full power. */
    public static void castEffect(final ServerLevel level, final LivingEntity caster) {
        // This path skips the charge, mana and cooldown handling in release and always uses power
        // 1.0.
        launch(level, caster, 1.0F);
    }

    private static void launch(final ServerLevel level, final LivingEntity caster, final float power) {
        final Vec3 look = caster.m_20154_().m_82541_();
        // Speed runs from MIN_SPEED to MAX_SPEED: power 0.35 gives 1.2 + 0.35 × 2.4 = 2.04, power
        // 1.0 gives 3.6.
        final double speed = Mth.m_14139_(power, MIN_SPEED, MAX_SPEED);
        Vec3 vel = look.m_82490_(speed);
        // Guarantee a power-scaled upward kick whatever the look angle.
        final double minUp = MIN_UP + power * UP_BONUS;
        // Only raises the vertical speed, never lowers it, so a steep upward look keeps its full
        // component; at power 1.0 the floor is 1.35 + 1.3 = 2.65.
        if (vel.f_82480_ < minUp) {
            vel = new Vec3(vel.f_82479_, minUp, vel.f_82481_);
        }
        caster.m_20256_(vel);
        // Marks the velocity change so the client picks it up instead of keeping its own predicted
        // motion.
        caster.f_19864_ = true;
        // Any caster gets the no-fall marker, but only players get a Leap entry, so plunge and the
        // timeout apply to players alone.
        caster.getPersistentData().m_128356_(NBT_NOFALL_UNTIL, level.m_46467_() + NOFALL_TICKS);
        if (caster instanceof ServerPlayer sp) {
            // Replaces any earlier Leap for this player, resetting its start time, plunge flag and
            // air count.
            LEAP.put(sp.m_20148_(), new Leap(level.m_46467_()));
        }
        final Vec3 p = caster.m_20182_();
        level.m_8767_(ParticleTypes.f_123813_, p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 0.1, p.f_82481_,
                (int) (20 + power * 30), 0.5, 0.1, 0.5, 0.15);
        level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS,
                0.7F, 1.5F + power * 0.3F);
        // shockwave burst on the caster and every tracking client
        final Vec3 dir = vel.m_82541_();
        ModNetwork.sendToTrackingEntityAndSelf(caster, new SkywardBoomPacket(
                p.f_82479_, p.f_82480_ + caster.m_20206_() * 0.5, p.f_82481_,
                (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_, power));
    }

    // ---- plunge (Space again, mid-air) ----------------------------------------------------

    private static final class Leap {
        final long start;
        boolean plunging = false;
        /** airborne ticks — a landing only settles the leap after a few of them, since the
         *  launch tick can still read on-ground. */
        int airTicks = 0;
        /** landing-lag countdown after a plunge impact; the leap state is dropped at 0. */
        int landedTicks = 0;

        Leap(final long start) {
            this.start = start;
        }
    }

    private static final Map<UUID, Leap> LEAP = new ConcurrentHashMap<>();

    public static void plunge(final ServerPlayer sp) {
        final Leap leap = LEAP.get(sp.m_20148_());
        // Only one plunge per leap; the flag stays set until impact or expiry.
        if (leap == null || leap.plunging) {
            return;
        }
        // A plunge started on the ground or in water would count as an impact on the next tick.
        if (sp.m_20096_() || sp.m_20069_()) {
            return;
        }
        leap.plunging = true;
        // Dive where you look, with a minimum downward component for flat-looking casts.
        final Vec3 look = sp.m_20154_().m_82541_();
        // The vertical part is capped at -0.35 before normalising, so a level or upward look still
        // dives downward. The result is a unit vector, so the dive speed is always
        // PLUNGE_DOWN_SPEED.
        final Vec3 dir = new Vec3(look.f_82479_, Math.min(look.f_82480_, -0.35), look.f_82481_).m_82541_();
        sp.m_20256_(dir.m_82490_(PLUNGE_DOWN_SPEED));
        sp.f_19864_ = true;
        // Dive animation; stopped on impact (plungeImpact) or by tickLeap on expiry / death.
        EfCombat.playSkywardDive(sp);
        final ServerLevel level = (ServerLevel) sp.m_9236_();
        level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_12232_,
                SoundSource.PLAYERS, 1.2F, 0.7F);
    }

    /** Shatter on impact: AoE damage + knockback, a burst at the impact point, a ground-dust
     *  ring, and a hard stop with the landing animation. */
    private static void plungeImpact(final ServerLevel level, final ServerPlayer sp) {
        // The dive speed is zeroed so the landing hold starts from a dead stop.
        sp.m_20256_(Vec3.f_82478_);
        sp.f_19864_ = true;
        EfCombat.stopSkywardDive(sp);
        EfCombat.playSkywardLanding(sp);
        final Vec3 p = sp.m_20182_();
        final List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                sp.m_20191_().m_82377_(PLUNGE_RADIUS, 1.5, PLUNGE_RADIUS),
                target -> target != sp && target.m_6084_() && !target.m_5833_());
        for (final LivingEntity t : targets) {
            t.m_6469_(level.m_269111_().m_269075_(sp), PLUNGE_DAMAGE);
            final Vec3 away = t.m_20182_().m_82546_(p);
            // Horizontal distance is floored at 0.1 so a target standing right at the centre does
            // not cause a divide by zero.
            final double d = Math.max(away.m_165924_(), 0.1);
            // Push is 0.8 horizontally along the unit direction away from the impact, plus a fixed
            // 0.4 upward.
            t.m_5997_(away.f_82479_ / d * 0.8, 0.4, away.f_82481_ / d * 0.8);
            t.f_19864_ = true;
        }
        // burst at the impact point
        level.m_8767_(ParticleTypes.f_123813_, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 3, 0.8, 0.2, 0.8, 0.0);
        level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 0.2, p.f_82481_, 40, 1.6, 0.1, 1.6, 0.25);
        level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS,
                1.0F, 0.9F);
        // ground-dust ring: block particles from each solid, fluid-free block around the impact
        // (one block lower where the ground level is air).
        final BlockPos base = sp.m_20183_().m_7495_();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Keeps a roughly round ring inside the 5×5 square: the corners (4+4 = 8) are left
                // out, while (2,1) at 5 stays in.
                if (dx * dx + dz * dz > 6) {
                    continue;
                }
                BlockPos bp = base.m_7918_(dx, 0, dz);
                BlockState bs = level.m_8055_(bp);
                // Looks only one block further down; a deeper drop yields no dust at that column.
                if (bs.m_60795_()) {
                    bp = bp.m_7495_();
                    bs = level.m_8055_(bp);
                }
                if (!bs.m_60795_() && bs.m_60819_().m_76178_()) {
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, bs),
                            bp.m_123341_() + 0.5, bp.m_123342_() + 1.1, bp.m_123343_() + 0.5, 12, 0.3, 0.25, 0.3, 0.15);
                }
            }
        }
    }

    private static void tickLeap(final ServerPlayer sp) {
        final Leap leap = LEAP.get(sp.m_20148_());
        if (leap == null) {
            return;
        }
        final ServerLevel level = (ServerLevel) sp.m_9236_();
        // Leaps are capped at 200 + 34 = 234 ticks from launch, long enough for a full landing
        // hold after a late plunge.
        if (!sp.m_6084_() || level.m_46467_() - leap.start > LEAP_WINDOW_TICKS + LANDING_HOLD_TICKS) {
            // death or timeout: drop the leap and stop any animation it still holds
            LEAP.remove(sp.m_20148_());
            if (leap.plunging) {
                EfCombat.stopSkywardDive(sp);
            }
            if (leap.landedTicks > 0) {
                EfCombat.stopSkywardLanding(sp);
            }
            return;
        }
        // The landing countdown is checked before any landing detection, so the impact runs only
        // once.
        if (leap.landedTicks > 0) {
            // landing lag: hold until the countdown ends, then clean up
            if (--leap.landedTicks <= 0) {
                LEAP.remove(sp.m_20148_());
                EfCombat.stopSkywardLanding(sp);
            }
            return;
        }
        if (!sp.m_20096_()) {
            // Counts ticks off the ground since launch; they are never reset.
            leap.airTicks++;
        }
        if (leap.plunging) {
            // the plunge hit ground or water: impact and start the landing lag
            if (sp.m_20096_() || sp.m_20069_()) {
                leap.plunging = false;
                leap.landedTicks = LANDING_HOLD_TICKS;
                plungeImpact(level, sp);
            }
        } else if (leap.airTicks > 3 && sp.m_20096_()) {
            // landed without plunging: the leap is over
            LEAP.remove(sp.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(final TickEvent.PlayerTickEvent e) {
        // Runs once per tick at the END phase on the server; the client-side copy of the player is
        // ignored.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(e.player instanceof ServerPlayer sp)) {
            return;
        }
        // Leap ticking runs before the charge check, so a leap still advances on ticks with no
        // charge.
        tickLeap(sp);

        final Charge c = CHARGE.get(sp.m_20148_());
        if (c == null) {
            return;
        }
        // Death cancels the charge here without spending anything, since release is never reached.
        if (!sp.m_6084_()) {
            CHARGE.remove(sp.m_20148_());
            EfCombat.stopSkywardCharge(sp);
            return;
        }
        c.ticks++;
        // windup ended → the charge hold animation starts now
        if (c.introLeft > 0 && --c.introLeft <= 0) {
            EfCombat.playSkywardChargeHold(sp);
        }
        // keep the body turned with the head while charging
        sp.m_5618_(sp.m_6080_());

        final ServerLevel level = (ServerLevel) sp.m_9236_();
        // Every 5th tick the particle count rises with charge, from 2 up to 8 at full charge.
        if (c.ticks % 5 == 0) {
            final float ratio = Math.min(c.ticks / (float) MAX_CHARGE_TICKS, 1F);
            level.m_8767_(ParticleTypes.f_123797_, sp.m_20185_(), sp.m_20186_() + 0.6, sp.m_20189_(),
                    2 + (int) (ratio * 6), 0.35, 0.4, 0.35, 0.05);
        }
        // The full-charge cue plays only once per charge.
        if (!c.fullCued && c.ticks >= MAX_CHARGE_TICKS) {
            c.fullCued = true;
            level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), SoundEvents.f_11871_,
                    SoundSource.PLAYERS, 1.0F, 1.6F);
            level.m_8767_(ParticleTypes.f_123810_, sp.m_20185_(), sp.m_20186_() + 1.0, sp.m_20189_(),
                    12, 0.3, 0.5, 0.3, 0.05);
        }
    }

    @SubscribeEvent
    public static void onLivingFall(final LivingFallEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        if (sp.m_9236_().f_46443_) {
            return;
        }
        final long until = sp.getPersistentData().m_128454_(NBT_NOFALL_UNTIL);
        // 0 or absent means no pending leap; release sets the marker back to 0 once used.
        if (until <= 0L) {
            return;
        }
        // Inclusive: a landing exactly on the expiry tick is still free of damage.
        if (sp.m_9236_().m_46467_() <= until) {
            e.setDistance(0);
            e.setDamageMultiplier(0);
        }
        // single-use marker: consume it on the first landing, inside the window or not
        sp.getPersistentData().m_128356_(NBT_NOFALL_UNTIL, 0L);
    }

    @SubscribeEvent
    public static void onLogout(final PlayerEvent.PlayerLoggedOutEvent e) {
        // Drops per-player state so the maps do not keep entries for players who logged out.
        CHARGE.remove(e.getEntity().m_20148_());
        LEAP.remove(e.getEntity().m_20148_());
    }
}
