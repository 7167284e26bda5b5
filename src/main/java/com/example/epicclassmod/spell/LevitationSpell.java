/*
 * Grants a server player flight for DURATION_TICKS and keeps it in force through Forge events. The
 * end tick lives in persistent data under NBT_UNTIL, and the ACTIVE set marks who to check. Each
 * tick, onServerTick rereads that tick, re-grants flight if the flag was cleared, resyncs clients,
 * and revokes with a slow landing at expiry. Positive damage cancels flight early without the
 * landing, and login restores or clears it from the stored tick.
 */
package com.example.epicclassmod.spell;

import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncLevitationPacket;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class LevitationSpell {

    /**
     * LANDING_SLOW_FALL_TICKS is the length of the effect added when a timed-out flight ends.
     */
    private static final int DURATION_TICKS = 1600;
    private static final int LANDING_SLOW_FALL_TICKS = 100;
    /**
     * FLY_SPEED_VANILLA is what revokeFlight restores.
     */
    private static final float FLY_SPEED = 0.03f;
    private static final float FLY_SPEED_VANILLA = 0.05f;

    private static final String NBT_UNTIL = "ecm_levitation_until";
    private static final Set<UUID> ACTIVE = ConcurrentHashMap.newKeySet();


    /**
     * Recasting overwrites the stored end tick, so the flight restarts at full length.
     */
    public static void castEffect(ServerLevel serverLevel, LivingEntity caster) {
        if (!(caster instanceof ServerPlayer player)) {
            return;
        }
        long until = serverLevel.m_46467_() + DURATION_TICKS;
        player.getPersistentData().m_128356_(NBT_UNTIL, until);
        ACTIVE.add(player.m_20148_());
        grantFlight(player, until);
        spawnCastVfx(serverLevel, player);
    }

    private static void spawnCastVfx(ServerLevel level, ServerPlayer player) {
        level.m_8767_(ParticleTypes.f_123796_,
                player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(),
                45, 0.45, 0.15, 0.45, 0.04);
        level.m_8767_(ParticleTypes.f_123810_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                30, 0.4, 0.6, 0.4, 0.03);
        level.m_5594_(null, player.m_20183_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    /**
     * Sets both ability flags and the slower speed, calls m_6885_, then sends the end tick to
     * tracking clients and the player.
     */
    private static void grantFlight(ServerPlayer player, long until) {
        Abilities abilities = player.m_150110_();
        abilities.f_35936_ = true;
        abilities.f_35935_ = true;
        abilities.m_35943_(FLY_SPEED);
        player.m_6885_();
        ModNetwork.sendToTrackingAndSelf(player,
                new SyncLevitationPacket(player.m_19879_(), true, until));
    }

    /**
     * The off state is sent first. Players for whom m_7500_ or m_5833_ is true keep both flags and
     * get no landing effect. softLanding adds the effect for LANDING_SLOW_FALL_TICKS.
     */
    private static void revokeFlight(ServerPlayer player, boolean softLanding) {
        ModNetwork.sendToTrackingAndSelf(player,
                new SyncLevitationPacket(player.m_19879_(), false, 0L));
        Abilities abilities = player.m_150110_();
        abilities.m_35943_(FLY_SPEED_VANILLA);
        if (player.m_7500_() || player.m_5833_()) {
            player.m_6885_();
            return;
        }
        abilities.f_35936_ = false;
        abilities.f_35935_ = false;
        player.m_6885_();
        if (softLanding) {
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19591_,
                    LANDING_SLOW_FALL_TICKS, 0, false, false, false));
        }
    }


    /**
     * Iterates a copy of ACTIVE so entries can be removed mid-loop. A player missing from the list
     * is skipped but kept. Expiry is decided by the stored NBT value, reread each time.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (ACTIVE.isEmpty()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        for (UUID id : ACTIVE.toArray(new UUID[0])) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player == null) {
                continue;
            }
            long until = player.getPersistentData().m_128454_(NBT_UNTIL);
            long now = player.m_9236_().m_46467_();
            if (now >= until) {
                revokeFlight(player, true);
                player.getPersistentData().m_128473_(NBT_UNTIL);
                ACTIVE.remove(id);
                continue;
            }
            // A cleared flight flag is re-granted, which also syncs. Otherwise state is resent on
            // ticks that are multiples of 20, e.g. 1200 and 1220.
            if (!player.m_7500_() && !player.m_5833_() && !player.m_150110_().f_35936_) {
                grantFlight(player, until);
            } else if (now % 20 == 0) {
                ModNetwork.sendToTrackingAndSelf(player,
                        new SyncLevitationPacket(player.m_19879_(), true, until));
            }
        }
    }


    @SubscribeEvent
    public static void onHurtWhileLevitating(LivingHurtEvent event) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        if (event.getAmount() <= 0) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!ACTIVE.contains(player.m_20148_())) {
            return;
        }
        if (!player.m_7500_() && !player.m_5833_()) {
            revokeFlight(player, false);
            player.getPersistentData().m_128473_(NBT_UNTIL);
            ACTIVE.remove(player.m_20148_());
        }
    }


    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!player.getPersistentData().m_128441_(NBT_UNTIL)) {
            return;
        }
        long until = player.getPersistentData().m_128454_(NBT_UNTIL);
        long now = player.m_9236_().m_46467_();
        if (now < until) {
            ACTIVE.add(player.m_20148_());
            grantFlight(player, until);
        } else {
            player.getPersistentData().m_128473_(NBT_UNTIL);
            revokeFlight(player, true);
        }
    }

    /**
     * Only the in-memory entry goes; the stored end tick stays so onLogin can resume flight.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        ACTIVE.remove(event.getEntity().m_20148_());
    }
}
