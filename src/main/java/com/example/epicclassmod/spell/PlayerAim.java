/*
 * Keeps each player's most recent aim point, stamped with the game time, keyed by UUID in a
 * concurrent map. target returns a point only while it is at most 10 ticks old, and look turns it
 * into a unit direction from an origin, falling back to the entity's own view vector. Entries are
 * dropped on logout.
 */
package com.example.epicclassmod.spell;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerAim {
    private static final long FRESH_TICKS = 10L;

    private PlayerAim() {
    }

    private record Aim(Vec3 target, long gameTime) {
    }

    private static final Map<UUID, Aim> AIMS = new ConcurrentHashMap<>();

    public static void set(ServerPlayer player, Vec3 target) {
        if (player == null || target == null) {
            return;
        }
        // A newer aim replaces the older one for the same player.
        AIMS.put(player.m_20148_(), new Aim(target, player.m_9236_().m_46467_()));
    }

    public static Vec3 target(LivingEntity caster) {
        if (caster == null) {
            return null;
        }
        Aim aim = AIMS.get(caster.m_20148_());
        if (aim == null) {
            return null;
        }
        // Aim targets older than FRESH_TICKS are ignored
        if (caster.m_9236_().m_46467_() - aim.gameTime() > FRESH_TICKS) {
            return null;
        }
        return aim.target();
    }

    public static Vec3 look(LivingEntity caster, Vec3 origin) {
        Vec3 aimTarget = target(caster);
        if (aimTarget != null) {
            Vec3 delta = aimTarget.m_82546_(origin);
            // If the aim point sits on the origin, the direction is undefined, so the view vector
            // is used instead.
            if (delta.m_82556_() > 1.0E-6D) {
                return delta.m_82541_();
            }
        }
        return caster.m_20252_(1.0F).m_82541_();
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        AIMS.remove(event.getEntity().m_20148_());
    }
}
