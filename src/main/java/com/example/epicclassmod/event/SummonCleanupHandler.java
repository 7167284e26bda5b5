package com.example.epicclassmod.event;

import com.example.epicclassmod.world.entity.SummonedArcherEntity;
import com.example.epicclassmod.world.entity.SummonedKnightEntity;
import com.example.epicclassmod.world.entity.SummonedWardenEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Despawns summons of a player when they log out,
 * and prevents Darkness while the player's Warden summon is alive nearby.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SummonCleanupHandler {
    private SummonCleanupHandler() {}

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Needs the server to reach every level, since summons may be in any dimension.
        if (!(e.getEntity() instanceof ServerPlayer sp) || sp.f_8924_ == null) return;

        UUID id = sp.m_20148_();
        for (ServerLevel level : sp.f_8924_.m_129785_()) {
            // Collect first to avoid ConcurrentModification
            List<Entity> toRemove = new ArrayList<>();
            // Removing while iterating the level's entity list could fail, so matches are gathered
            // first.
            for (Entity ent : level.m_8583_()) {
                if (ent instanceof SummonedKnightEntity k && id.equals(k.getOwnerUUID())
                        || ent instanceof SummonedArcherEntity a && id.equals(a.getOwnerUUID())
                        || ent instanceof SummonedWardenEntity w && id.equals(w.getOwnerUUID())) {
                    toRemove.add(ent);
                }
            }
            for (Entity ent : toRemove) {
                // Discarded rather than killed, so no death handling runs.
                ent.m_146870_(); // hard despawn on logout
            }
        }

        // Clear metadata
        sp.getPersistentData().m_128473_("ecm_summons");
    }

    /**
     * Fires when checking whether a MobEffect may be applied to an entity.
     * Denies Darkness if the player still owns a live Warden summon nearby.
     */
    @SubscribeEvent
    public static void onDarknessApplicable(MobEffectEvent.Applicable e) {
        // Only Darkness is filtered; all other effects pass untouched.
        if (e.getEffectInstance().m_19544_() != MobEffects.f_216964_) return;

        // Only players on the server side; the client-side check is left alone.
        if (!(e.getEntity() instanceof Player player) || player.m_9236_().f_46443_) return;

        // Check a fixed radius for a live Warden belonging to this player.
        boolean ownsWarden = !player.m_9236_()
                .m_6443_(SummonedWardenEntity.class,
                        player.m_20191_().m_82400_(40.0),
                        w -> w.m_6084_() && player.m_20148_().equals(w.getOwnerUUID()))
                .isEmpty();

        if (ownsWarden) {
            e.setResult(Event.Result.DENY);
        }
    }

}
