package com.example.epicclassmod.item;

import com.example.epicclassmod.init.ModSounds;
import com.example.epicclassmod.integration.epicfight.EfCombat;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncDeadeyeTargetsPacket;
import com.example.epicclassmod.spell.PlayerAim;
import com.example.epicclassmod.world.entity.SummonSpellTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Server-side Deadeye for the revolver. While active the player is slowed, a red glow sits at the
 * eyes and every visible enemy inside the view cone fills a gauge. On fire, each target with a full
 * gauge gets one shot in a timed volley.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DeadeyeState {

    /**
     * Deadeye ends on its own after this many server ticks without fire or cancel; a repeat
     * begin() resets the count instead of stacking.
     */
    private static final int TIMEOUT_TICKS = 160;
    /** The hold animation is started this many ticks before the ready animation ends. */
    private static final int CHAIN_EARLY_TICKS = 2;
    /**
     * Fixed modifier id, so applySlow can check for an existing slow and removeSlow can strip it
     * without holding a reference to the modifier.
     */
    private static final UUID SLOW_ID = UUID.fromString("6d0a1c7e-5f24-4a3b-9c11-8e2d4a7b0c39");
    /**
     * Applied as MULTIPLY_TOTAL, so movement speed is scaled by 1 - 0.55 = 0.45 of its final
     * value.
     */
    private static final double SLOW_AMOUNT = -0.55;

    /** Red glow at the deadeye user's eyes. */
    private static final DustParticleOptions EYE_GLOW = new DustParticleOptions(new Vector3f(0.95f, 0.06f, 0.06f), 0.7f);

    private static final double RANGE = 26.0;
    private static final double CONE_DEG = 42.0;
    private static final float BASE_HEALTH = 20f;
    /**
     * A target at 20 max health fills in 16 ticks; one at 60 max health takes 16 * 3 = 48 ticks.
     */
    private static final int BASE_FILL_TICKS = 16; // ticks to fill a target with BASE_HEALTH max health
    /**
     * Caps the fill time at 16 * 5 = 80 ticks for any target at 100 max health or more.
     */
    private static final float MAX_HEALTH_MULT = 5f;  // fill time stops growing at BASE_HEALTH*MULT
    private static final float VOLLEY_MULT = 2.5F; // attack damage multiplier per volley shot
    private static final int VOLLEY_GAP = 2; // ticks between volley shots

    /**
     * Per-player aim state, keyed by UUID in ACTIVE; the stack is compared by identity each tick
     * to detect a weapon swap.
     */
    private static final class Aim {
        final ItemStack stack;
        /**
         * Ticks left until the hold animation starts; 0 means it has already started and is not
         * started again.
         */
        int chainLeft;
        int timeLeft;
        /**
         * Entity id to fill level in [0, 1]; only entities that passed this tick's cone and sight
         * checks are present.
         */
        final Map<Integer, Float> gauge = new HashMap<>();
        /**
         * Hash of the last gauge map sent to the client; MIN_VALUE forces a sync on the first
         * tick.
         */
        int lastSig = Integer.MIN_VALUE;

        Aim(ItemStack stack, int chainLeft) {
            this.stack = stack;
            this.chainLeft = chainLeft;
            timeLeft = TIMEOUT_TICKS;
        }
    }

    /**
     * One queued volley: shots go out in targets order, one every VOLLEY_GAP + 1 ticks.
     */
    private static final class Volley {
        final ServerPlayer player;
        final List<Integer> targets;
        int next;
        int wait;
        int elapsed;
        /**
         * Set once the hold animation has been restarted after the shots animation, so it plays
         * only once per volley.
         */
        boolean reHeld;

        Volley(ServerPlayer player, List<Integer> targets) {
            this.player = player;
            this.targets = targets;
        }
    }

    private static final List<Volley> VOLLEYS = new ArrayList<>();
    private static final Map<UUID, Aim> ACTIVE = new HashMap<>();

    private DeadeyeState() {}

    /** Enters deadeye with the held revolver; if already active, the timeout is refreshed instead. */
    public static boolean begin(ServerPlayer sp) {
        if (sp == null) return false;
        // Only the main-hand item counts; a revolver in the off hand cannot enter deadeye.
        ItemStack gun = sp.m_21205_();
        if (!(gun.m_41720_() instanceof WesternRevolverItem)) return false;
        if (RevolverAmmo.isReloading(gun) || RevolverAmmo.get(gun) <= 0) return false;
        Aim cur = ACTIVE.get(sp.m_20148_());
        if (cur != null) {
            cur.timeLeft = TIMEOUT_TICKS;
            return true;
        }
        EfCombat.playDeadeyeReady(sp);
        RevolverAmmo.setDeadeye(gun, true);
        applySlow(sp);
        // Hold is queued CHAIN_EARLY_TICKS before the ready animation ends, but never fewer than 1
        // tick away, so the countdown in onServerTick always reaches 0.
        ACTIVE.put(sp.m_20148_(), new Aim(gun, Math.max(1, EfCombat.deadeyeReadyTicks() - CHAIN_EARLY_TICKS)));
        return true;
    }

    public static boolean isActive(ServerPlayer sp) {
        return sp != null && ACTIVE.containsKey(sp.m_20148_());
    }

    /** Leaves deadeye without firing. */
    public static void cancel(ServerPlayer sp) {
        if (sp == null) return;
        Aim aim = ACTIVE.remove(sp.m_20148_());
        if (aim == null) return;
        clear(sp, aim);
        sendTargets(sp, false, aim);
        EfCombat.stopDeadeye(sp);
    }

    /** Leaves deadeye and queues a volley at every target whose gauge is full. */
    public static void fire(ServerPlayer sp) {
        // No null guard here, unlike begin and cancel; the player is removed from ACTIVE before
        // any state is cleared, so a second fire is a no-op.
        Aim aim = ACTIVE.remove(sp.m_20148_());
        if (aim == null) return;
        List<Integer> ready = new ArrayList<>();
        // Targets whose gauge is not full are dropped without a shot.
        for (Map.Entry<Integer, Float> e : aim.gauge.entrySet()) {
            if (e.getValue() >= 1f) {
                ready.add(e.getKey());
            }
        }
        clear(sp, aim);
        sendTargets(sp, false, aim);
        EfCombat.playDeadeyeShots(sp);
        // With no full gauges the shots animation has already started, so it is stopped straight
        // away instead of queuing an empty volley.
        if (ready.isEmpty()) {
            EfCombat.stopDeadeye(sp);
        } else {
            VOLLEYS.add(new Volley(sp, ready));
        }
    }

    private static void tickVolleys() {
        Iterator<Volley> it = VOLLEYS.iterator();
        while (it.hasNext()) {
            Volley v = it.next();
            // A player who logged out or died loses the rest of the volley; stopDeadeye is not
            // called in that case.
            if (v.player.m_213877_() || !v.player.m_6084_()) {
                it.remove();
                continue;
            }
            if (v.next >= v.targets.size()) {
                EfCombat.stopDeadeye(v.player);
                it.remove();
                continue;
            }
            if (!(v.player.m_9236_() instanceof ServerLevel level)) {
                it.remove();
                continue;
            }
            // switch back to the hold animation once the shots animation has played out
            if (!v.reHeld && ++v.elapsed > EfCombat.deadeyeShotsTicks()) {
                v.reHeld = true;
                EfCombat.playDeadeyeHold(v.player);
            }
            // The first shot fires on the first tick (wait starts at 0); later shots wait
            // VOLLEY_GAP extra ticks, so one lands every 3 ticks.
            if (v.wait-- > 0) continue;
            v.wait = VOLLEY_GAP;
            ServerPlayer sp = v.player;
            level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    ModSounds.REVOLVER_SHOT.get(), SoundSource.PLAYERS, 0.9F,
                    0.94F + level.f_46441_.m_188501_() * 0.12F);
            Vec3 muzzle = sp.m_146892_().m_82549_(sp.m_20252_(1.0F).m_82490_(0.7)).m_82520_(0.0, -0.18, 0.0);
            level.m_8767_(ParticleTypes.f_123762_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 3,
                    0.05, 0.05, 0.05, 0.01);
            // The target is looked up by id each shot; one that is gone or dead still uses up its
            // slot and the gap, but takes no damage.
            if (level.m_6815_(v.targets.get(v.next++)) instanceof LivingEntity target && target.m_6084_()) {
                // Damage follows the player's current attack damage at shot time, e.g. 6 attack
                // gives 15 per shot.
                float dmg = (float) sp.m_21133_(Attributes.f_22281_) * VOLLEY_MULT;
                // reset invulnerability so consecutive volley hits all land
                target.f_19802_ = 0;
                target.m_6469_(level.m_269111_().m_269075_(sp), dmg);
                // Cleared again after the hit, so other damage sources are not blocked by the
                // invulnerability the hit just set.
                target.f_19802_ = 0;
                target.f_19864_ = true;
                Vec3 c = target.m_20191_().m_82399_();
                level.m_8767_(ParticleTypes.f_123797_, c.f_82479_, c.f_82480_, c.f_82481_, 10,
                        0.15, 0.15, 0.15, 0.12);
            }
        }
    }

    /** Drops the deadeye flag on the gun and removes the slow. */
    private static void clear(ServerPlayer sp, Aim aim) {
        if (aim != null && aim.stack != null) RevolverAmmo.setDeadeye(aim.stack, false);
        removeSlow(sp);
    }

    private static void applySlow(ServerPlayer sp) {
        AttributeInstance inst = sp.m_21051_(Attributes.f_22279_);
        // Guarded on the fixed id, because adding a second modifier with the same id would fail.
        if (inst != null && inst.m_22111_(SLOW_ID) == null) {
            inst.m_22118_(new AttributeModifier(SLOW_ID, "ecm_deadeye_slow", SLOW_AMOUNT,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void removeSlow(ServerPlayer sp) {
        AttributeInstance inst = sp.m_21051_(Attributes.f_22279_);
        if (inst != null) {
            inst.m_22120_(SLOW_ID);
        }
    }

    private static void updateGauges(ServerPlayer sp, Aim aim) {
        if (!(sp.m_9236_() instanceof ServerLevel level)) return;
        Vec3 eye = sp.m_146892_();
        Vec3 dir = PlayerAim.look(sp, eye);
        // Half-angle of the cone: cos(42°) ≈ 0.743, compared against the dot product of unit
        // vectors.
        double minDot = Math.cos(Math.toRadians(CONE_DEG));
        // targets that leave the cone or line of sight lose their gauge
        Map<Integer, Float> next = new HashMap<>();
        AABB search = sp.m_20191_().m_82400_(RANGE);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, search,
                x -> x != sp && x.m_6084_() && x.m_6087_() && !x.m_5833_() && x instanceof Enemy
                        && !SummonSpellTags.isSummon(x)
                        && (!(x instanceof TamableAnimal t) || !sp.m_20148_().equals(t.m_21805_())))) {
            Vec3 to = e.m_20191_().m_82399_().m_82546_(eye); // angle to the body center
            double dist = to.m_82553_();
            // The AABB search is a cube, so the real distance is checked again; a near-zero
            // distance is skipped to avoid dividing by zero.
            if (dist > RANGE || dist < 1.0e-4 || to.m_82490_(1.0 / dist).m_82526_(dir) < minDot) continue;
            // The sight line goes to the target's eyes, while the cone test uses the body center.
            if (level.m_45547_(new ClipContext(eye, e.m_146892_(), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, sp)).m_6662_() != HitResult.Type.MISS) continue;
            float cur = aim.gauge.getOrDefault(e.m_19879_(), 0f);
            next.put(e.m_19879_(), Math.min(1f, cur + fillPerTick(e)));
        }
        aim.gauge.clear();
        aim.gauge.putAll(next);
        // Change detection by hash can miss a real change on a collision; in that case the client
        // only updates on the next differing tick.
        int sig = aim.gauge.hashCode();
        if (sig != aim.lastSig) { // only sync when the gauges changed
            aim.lastSig = sig;
            sendTargets(sp, true, aim);
        }
    }

    /** 1/ticks: a full gauge takes BASE_FILL_TICKS at BASE_HEALTH, scaled by max health up to MAX_HEALTH_MULT. */
    private static float fillPerTick(LivingEntity e) {
        float mult = Math.min(MAX_HEALTH_MULT, Math.max(1f, e.m_21233_() / BASE_HEALTH));
        return 1f / (BASE_FILL_TICKS * mult);
    }

    private static void sendTargets(ServerPlayer sp, boolean on, Aim aim) {
        // Off sends empty arrays so the client clears all markers.
        int n = on ? aim.gauge.size() : 0;
        int[] ids = new int[n];
        byte[] g = new byte[n];
        if (on) {
            int i = 0;
            for (Map.Entry<Integer, Float> entry : aim.gauge.entrySet()) {
                ids[i] = entry.getKey();
                // Sent as a whole percentage 0..100, which fits in a signed byte.
                g[i] = (byte) Math.round(entry.getValue() * 100f);
                i++;
            }
        }
        ModNetwork.sendTo(sp, new SyncDeadeyeTargetsPacket(on, ids, g));
    }

    /** One red dot at the eye, sent as a server particle so nearby players see it. */
    private static void eyeGlow(ServerPlayer sp) {
        if (!(sp.m_9236_() instanceof ServerLevel level)) return;
        double yaw = Math.toRadians(sp.m_6080_());
        // Minecraft yaw 0 faces +Z, so forward is (-sin, cos) and right is (cos, sin).
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);  // horizontal forward
        double rx = Math.cos(yaw), rz = Math.sin(yaw);   // horizontal right
        double x = sp.m_20185_() + fx * 0.16 + rx * 0.09;     // slightly forward and to the side
        double z = sp.m_20189_() + fz * 0.16 + rz * 0.09;
        double y = sp.m_20188_() + 0.03;                   // just above eye level
        level.m_8767_(EYE_GLOW, x, y, z, 1, 0, 0, 0, 0);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick at END, after the players have ticked.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        // safety net: a held revolver still flagged for deadeye without an active aim gets its flag and slow cleared
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            // Players in ACTIVE are handled by the aim loop below; this only catches flags left
            // over, for example on a stack restored after logout.
            if (ACTIVE.containsKey(player.m_20148_())) continue;
            ItemStack held = player.m_21205_();
            if (held.m_41720_() instanceof WesternRevolverItem && RevolverAmmo.isDeadeye(held)) {
                RevolverAmmo.setDeadeye(held, false);
                removeSlow(player);
            }
        }
        tickVolleys();
        if (ACTIVE.isEmpty()) return;
        Iterator<Map.Entry<UUID, Aim>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Aim> entry = it.next();
            ServerPlayer sp = event.getServer().m_6846_().m_11259_(entry.getKey());
            Aim aim = entry.getValue();
            // A missing or dead player is dropped; the slow and the client sync cannot be reached,
            // so only the gun flag is cleared.
            if (sp == null || sp.m_213877_() || !sp.m_6084_()) {
                it.remove();
                if (aim.stack != null) RevolverAmmo.setDeadeye(aim.stack, false);
                continue;
            }
            ItemStack gun = sp.m_21205_();
            // ends when the gun is switched, reloaded or the timeout runs out
            if (gun != aim.stack || !(gun.m_41720_() instanceof WesternRevolverItem)
                    || RevolverAmmo.isReloading(gun)
                    || --aim.timeLeft <= 0) {
                it.remove();
                clear(sp, aim);
                sendTargets(sp, false, aim);
                EfCombat.stopDeadeye(sp);
                continue;
            }
            // chainLeft only counts down while it is positive, so the hold animation starts
            // exactly once.
            if (aim.chainLeft > 0 && --aim.chainLeft == 0) {
                EfCombat.playDeadeyeHold(sp);
            }
            eyeGlow(sp);
            updateGauges(sp, aim);
        }
    }
}
