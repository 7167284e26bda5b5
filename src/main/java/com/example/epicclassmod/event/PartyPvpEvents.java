package com.example.epicclassmod.event;

import com.example.epicclassmod.world.PartyManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * PvP toggle for party members:
 * - Cancels swing intent and actual damage between members of the same party.
 * - Covers melee and projectiles (via owner).
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PartyPvpEvents {
    private PartyPvpEvents() {}

    // --- Prevent swing intentions between party members ---
    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer attacker)) return;
        if (!(e.getTarget() instanceof ServerPlayer victim)) return;

        // Swing cancelled for same-party players; the hurt and damage handlers below also cover
        // hits that skip this event.
        if (PartyManager.isSameParty(attacker, victim)) {
            // This cancels attack swing intent; acts as PvP off inside the party.
            e.setCanceled(true);
        }
    }

    // --- Prevent incoming damage from party members (melee/projectiles/etc.) ---
    @SubscribeEvent
    public static void onFriendlyFire(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer victim)) return;

        ServerPlayer attackerPlayer = findAttackerPlayer(e);
        if (attackerPlayer == null) return;

        if (PartyManager.isSameParty(attackerPlayer, victim)) {
            e.setCanceled(true);
        }
    }

    // Same check again at the damage stage; keep both for safety.
    @SubscribeEvent
    public static void onFriendlyFireDamage(LivingDamageEvent e) {
        // A cancel from the hurt stage or another listener is left as is.
        if (e.isCanceled()) return;
        if (!(e.getEntity() instanceof ServerPlayer victim)) return;

        ServerPlayer attackerPlayer = findAttackerPlayer(e);
        if (attackerPlayer == null) return;

        if (PartyManager.isSameParty(attackerPlayer, victim)) {
            e.setCanceled(true);
        }
    }

    // ===== Helpers =====

    /** Resolve the responsible ServerPlayer: causing entity, direct entity, or owner of a projectile. */
    private static ServerPlayer findAttackerPlayer(LivingEvent e) {
        // Only hurt and damage events carry a source here; any other LivingEvent yields null and
        // no cancel.
        DamageSource src = e instanceof LivingHurtEvent hurt ? hurt.getSource()
                : e instanceof LivingDamageEvent dmg ? dmg.getSource() : null;
        if (src == null) return null;

        // Causing entity is a player
        if (src.m_7639_() instanceof ServerPlayer sp) return sp;

        // Direct entity is a player
        Entity direct = src.m_7640_();
        if (direct instanceof ServerPlayer sp2) return sp2;

        // Projectile owned by player
        if (direct instanceof Projectile proj) {
            Entity owner = proj.m_19749_();
            if (owner instanceof ServerPlayer ownerSp) return ownerSp;
        }

        return null;
    }
}
