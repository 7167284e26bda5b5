package com.example.epicclassmod.spell;

import com.example.epicclassmod.data.ClassHealth;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncBerserkGaugePacket;
import com.example.epicclassmod.passives.common.PassiveAttrUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * CROSS-CLASS (any class).
 *
 * Cast: doubles attack damage, attack speed and movement speed for the duration, then ends.
 * Berserkers get a longer duration and a larger attack-speed multiplier.
 * COST: 40% of max HP is drained at a constant rate spread across the whole duration,
 *       never dropping the caster below 1 HP.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BerserkSpell {
    public static final String ID = "berserk";

    /** Transient MULTIPLY_TOTAL modifiers on top of the player's current stat (1.0 = +100%). */
    private static final double BUFF_MULT = 1.0;        // always ~+100% (double) damage
    private static final double ASPD_MULT_BERSERKER = 1.30;
    private static final int DURATION_BERSERKER_TICKS = 260;

    /** Fraction of max HP drained evenly across the whole duration. */
    private static final float DRAIN_FRAC = 0.40f;
    /** Drain never drops below this so the player can never be killed by the gauge. */
    private static final float MIN_HEALTH = 1.0f;

    private BerserkSpell() {}

    private static final UUID ATK_UUID  = UUID.fromString("6b2f4d18-9c3a-4e7b-8f21-5a0d3c6e9b01");
    private static final UUID ASPD_UUID = UUID.fromString("6b2f4d18-9c3a-4e7b-8f21-5a0d3c6e9b02");
    private static final UUID MSPD_UUID = UUID.fromString("6b2f4d18-9c3a-4e7b-8f21-5a0d3c6e9b03");

    // Dark blood-red palette of large DUST particles, used for the cast burst and the aura.
    private static final DustParticleOptions BLOOD_CORE =
            new DustParticleOptions(new Vector3f(0.85f, 0.10f, 0.10f), 1.55f); // dark saturated red
    private static final DustParticleOptions BLOOD_DARK =
            new DustParticleOptions(new Vector3f(0.55f, 0.03f, 0.03f), 1.85f); // near-black crimson
    private static final DustParticleOptions BLOOD_GLOW =
            new DustParticleOptions(new Vector3f(1.00f, 0.12f, 0.12f), 1.10f); // vivid but dark red

    private static final Map<UUID, Rage> ACTIVE = new ConcurrentHashMap<>();

    private static final class Rage {
        final long endTick;          // server game time the buff must end at
        final float drainPerTick;    // constant HP/tick consumed by this spell
        Rage(long endTick, float drainPerTick) { this.endTick = endTick; this.drainPerTick = drainPerTick; }
    }

    // ------------------------------------------------------------------ cast

    public static void castEffect(ServerLevel level, LivingEntity caster) {
        if (!(caster instanceof ServerPlayer sp)) return;

        boolean berserker = PlayerClassData.get(sp) == PlayerClassData.ClassType.BERSERKER;
        EcmSpell spell = EcmSpell.byId(ID);
        // Berserkers always get 260 ticks (13 s) whatever the registry says; other classes use the
        // registry duration, or 200 ticks when the spell is unregistered.
        int dur = berserker ? DURATION_BERSERKER_TICKS : (spell != null ? spell.durationTicks : 200);

        // Total HP drained over the duration: 40% of max HP.
        float total = sp.m_21233_() * DRAIN_FRAC;
        // Ending on an absolute game time means a missed tick cannot stretch the rage; the first
        // tick at or past this time ends it.
        long end = level.m_46467_() + dur;
        // The drain per tick is fixed at cast time from max HP. For example, 20 max HP over 200
        // ticks gives 8 total, or 0.04 HP per tick. Recasting replaces the entry, which restarts
        // the timer and recomputes the rate.
        ACTIVE.put(sp.m_20148_(), new Rage(end, total / dur));
        // The client gauge gets the absolute end tick and the length, so it can draw the remaining
        // fraction.
        ModNetwork.sendTo(sp, new SyncBerserkGaugePacket(end, dur));

        applyBuffs(sp, berserker);

        castBurst(level, sp);

        sp.m_5661_(Component.m_237115_("message.epicclassmod.berserk.on"), true);
    }

    // ------------------------------------------------------------ buff application

    private static void applyBuffs(ServerPlayer sp, boolean berserker) {
        // With MULTIPLY_TOTAL, 1.0 doubles the stat and 1.30 gives 2.3 times the attack speed.
        double aspd = berserker ? ASPD_MULT_BERSERKER : BUFF_MULT;
        // The fixed UUIDs let a recast update the existing modifiers instead of stacking new ones,
        // and let removeBuffs find them again.
        PassiveAttrUtil.ensureTransient(sp.m_21051_(Attributes.f_22281_),
                ATK_UUID, "berserk_atk", BUFF_MULT, AttributeModifier.Operation.MULTIPLY_TOTAL);
        PassiveAttrUtil.ensureTransient(sp.m_21051_(Attributes.f_22283_),
                ASPD_UUID, "berserk_aspd", aspd, AttributeModifier.Operation.MULTIPLY_TOTAL);
        // Movement speed boost for any class.
        PassiveAttrUtil.ensureTransient(sp.m_21051_(Attributes.f_22279_),
                MSPD_UUID, "berserk_mspd", 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);

        // Runs after every attribute change so the class-health data follows the new values.
        ClassHealth.syncAttributes(sp);
    }

    private static void removeBuffs(ServerPlayer sp) {
        PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22281_), ATK_UUID);
        PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22283_), ASPD_UUID);
        PassiveAttrUtil.remove(sp.m_21051_(Attributes.f_22279_), MSPD_UUID);
        ClassHealth.syncAttributes(sp);
    }

    /**
     * Also called when no rage is active, so every step here must be safe to repeat.
     */
    private static void endRage(ServerPlayer sp, boolean notify) {
        ACTIVE.remove(sp.m_20148_());
        removeBuffs(sp);
        // A zero end and zero length clear the client gauge.
        ModNetwork.sendTo(sp, new SyncBerserkGaugePacket(0, 0));
        // The off message and sound are skipped for a dead player.
        if (notify && sp.m_6084_()) {
            sp.m_5661_(Component.m_237115_("message.epicclassmod.berserk.off"),
                    true);
            sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_11937_, SoundSource.PLAYERS, 0.7f, 0.6f);
        }
    }

    // ------------------------------------------------------------------ tick

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per tick, in the END phase only, and on the server side only.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;
        Rage rage = ACTIVE.get(sp.m_20148_());
        if (rage == null) return;

        // Death ends the rage quietly, so the buffs are gone after respawn.
        if (!sp.m_6084_()) {
            endRage(sp, false);
            return;
        }

        long now = sl.m_46467_();
        // The timeout is checked before the drain, so no HP is taken on the ending tick.
        if (now >= rage.endTick) {                 // timed out
            endRage(sp, true);
            return;
        }

        // Continuous drain — smoothly burns the 40% across the whole duration (never below MIN_HEALTH).
        float next = sp.m_21223_() - rage.drainPerTick;
        // The clamp keeps the drain from ever killing. A player already below 1 HP is set up to 1,
        // not lowered.
        if (next < MIN_HEALTH) next = MIN_HEALTH;
        sp.m_21153_(next);

        // Aura every other tick, plus a low growl once per second.
        if ((now & 1L) == 0L) auraTick(sl, sp, now);
        if (now % 20L == 0L)
            sl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_11701_, SoundSource.PLAYERS, 0.35f, 0.5f);
    }

    // --------------------------------------------------------------- particles

    /** One-shot burst on cast — a ring of crimson around the caster. */
    private static void castBurst(ServerLevel level, ServerPlayer sp) {
        double x = sp.m_20185_(), y = sp.m_20186_(), z = sp.m_20189_();
        double cy = y + sp.m_20206_() * 0.5;

        // Ring of 48 radial bursts: spokes at mid-body height and a dark ring at the feet.
        for (int i = 0; i < 48; i++) {

            double ang = 2 * Math.PI * i / 48.0;
            double dx = Math.cos(ang), dz = Math.sin(ang);

            // With a count of 0, the offsets act as a direction and the last argument as speed, so
            // each particle flies outward along its spoke.
            level.m_8767_(BLOOD_CORE, x + dx * 0.6, cy, z + dz * 0.6, 0, dx, 0.12, dz, 0.9);  // radial spokes flying outward
            level.m_8767_(BLOOD_DARK, x + dx * 1.1, y + 0.15, z + dz * 1.1, 1, 0.1, 0.05, 0.1, 0.02);     // dark blood ring at the feet

        }

        level.m_8767_(BLOOD_GLOW, x, cy, z, 70, 0.45, 0.85, 0.45, 0.35); // glowing blood in the heart of the burst
        level.m_8767_(ParticleTypes.f_123744_, x, y + 0.2, z, 40, 0.35, 0.5, 0.35, 0.12);
        level.m_8767_(ParticleTypes.f_123755_, x, y + 0.4, z, 18, 0.4, 0.4, 0.4, 0.03);
        level.m_8767_(ParticleTypes.f_123813_, x, cy, z, 1, 0.0, 0.0, 0.0, 0.0);


        level.m_6263_(null, x, y, z, SoundEvents.f_12363_, SoundSource.PLAYERS, 1.6f, 0.65f);
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.9f, 1.7f);
        level.m_6263_(null, x, y, z, SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0f, 0.5f);
    }

    /** Ongoing aura — a crimson spiral climbing the player while raging. */
    private static void auraTick(ServerLevel level, ServerPlayer sp, long now) {
        double x = sp.m_20185_(), y = sp.m_20186_(), z = sp.m_20189_();

        // Two phase-offset strands twisting up the body. The phase cycles once per second,
        // climbing the full height while turning twice around.
        for (int s = 0; s < 2; s++) {
            // Strand 1 runs half a cycle ahead of strand 0. At now%20 = 5, the phases are 0.25 and
            // 0.75.
            double frac = ((now % 20L) / 20.0 + (s * 0.5)) % 1.0;       // phase in [0,1), one cycle per second
            // Four times pi turns each strand twice around per climb; the extra pi puts the
            // strands on opposite sides.
            double ang = frac * Math.PI * 4.0 + s * Math.PI;             // 2 spirals, 180° apart

            // The radius is 0.55 at the feet and head and peaks at 0.75 at half height.
            double r = 0.55 + Math.sin(frac * Math.PI) * 0.20;           // radius swells mid-body

            level.m_8767_(BLOOD_CORE, x + Math.cos(ang) * r, y + 0.10 + frac * sp.m_20206_(),

                    z + Math.sin(ang) * r, 1, 0.02, 0.02, 0.02, 0.0);

        }

        level.m_8767_(BLOOD_DARK, x, y + 0.08, z, 2, 0.30, 0.05, 0.30, 0.01); // dark blood pooling at the feet
        level.m_8767_(ParticleTypes.f_175834_, x, y + 0.10, z, 1, 0.28, 0.10, 0.28, 0.006);
        level.m_8767_(BLOOD_GLOW, x, y + sp.m_20192_() - 0.05, z, 1, 0.12, 0.04, 0.12, 0.0);       // faint red glint at the eyes

    }

    // ----------------------------------------------------------- cleanup hooks

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // The rage entry is dropped on logout and the buffs come off without a message.
        if (e.getEntity() instanceof ServerPlayer sp && ACTIVE.containsKey(sp.m_20148_())) {
            endRage(sp, false);
        }
    }
}
