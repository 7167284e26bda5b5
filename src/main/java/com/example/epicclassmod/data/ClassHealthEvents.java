package com.example.epicclassmod.data;

import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncLevelPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus, so these handlers fire for player game events without manual
 * registration.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClassHealthEvents {

    /**
	 * On respawn/clone, copy class, level and HP data to the new player and resync to the client.
	 * @param e clone event
	 */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {
        // Only server players hold the authoritative data; client-side clones are ignored.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        Player oldP = e.getOriginal();
        // The new player starts with fresh persistent data, so every mod key must be copied here
        // or it is lost on respawn.
        CompoundTag oldTag = oldP.getPersistentData();
        CompoundTag newTag = sp.getPersistentData();
        // Copy core leveling
        if (oldTag.m_128441_("ecm_leveling")) {
            // Copied rather than shared so the new player's tag is not tied to the discarded
            // player's.
            CompoundTag copy = oldTag.m_128469_("ecm_leveling").m_6426_();
            newTag.m_128365_("ecm_leveling", copy);
        }
        // Copy class
        if (oldTag.m_128441_("epicclassmod_class")) {
            newTag.m_128359_("epicclassmod_class", oldTag.m_128461_("epicclassmod_class"));
        }
        // Copy starting-items ledger + class ordinal
        for (String k : oldTag.m_128431_()) {
            if (k.startsWith("ecm_start_items_")) newTag.m_128379_(k, oldTag.m_128471_(k));
            if ("ecm_class_ord".equals(k)) newTag.m_128405_(k, oldTag.m_128451_(k));
        }
        // Copy HP fields
        if (oldTag.m_128441_(ClassHealth.KEY_BASE_MAX_HEALTH)) newTag.m_128347_(ClassHealth.KEY_BASE_MAX_HEALTH, oldTag.m_128459_(ClassHealth.KEY_BASE_MAX_HEALTH));
        if (oldTag.m_128441_(ClassHealth.KEY_EXTRA_MAX_HEALTH)) newTag.m_128405_(ClassHealth.KEY_EXTRA_MAX_HEALTH, oldTag.m_128451_(ClassHealth.KEY_EXTRA_MAX_HEALTH));

        // Align attribute base with copied class start
        AttributeInstance oldMax = oldP.m_21051_(Attributes.f_22276_);
        AttributeInstance newMax = sp.m_21051_(Attributes.f_22276_);
        if (oldMax != null && newMax != null) {
            // The base is taken from the old player's attribute, not the tag, so any base raised
            // by ensureFloor carries over.
            double base = oldMax.m_22115_(); // after class HP applied
            newMax.m_22100_(base);
            // Health is capped at the new player's current max, which at this point may still lack
            // extra and cap modifiers; after a death the task below fills it to the full max.
            sp.m_21153_((float) Math.min(base, sp.m_21233_()));
        }

        // On the server thread: reapply modifiers + sync to client
        sp.f_8924_.execute(() -> {
            PlayerLevelData.applyAllModifiers(sp);
            ClassHealth.ensureFloor(sp); // flooring + reapply extra/cap + sync
            if (e.isWasDeath()) sp.m_21153_(sp.m_21233_()); // respawn at full health, bonus included
            ModNetwork.sendTo(sp, SyncLevelPacket.of(sp, 0));
        });
    }
    /**
	 * After logging in, reapply modifiers and sync level data to the client.
	 * @param e login event
	 */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // Deferred so the client connection is fully set up before packets are sent.
        sp.f_8924_.execute(() -> {
            PlayerLevelData.applyAllModifiers(sp);
            ClassHealth.ensureFloor(sp);
            ModNetwork.sendTo(sp, SyncLevelPacket.of(sp, 0));
        });
    }
    /**
	 * After changing dimension, reapply modifiers and sync level data to the client.
	 * @param e dimension change event
	 */
    @SubscribeEvent
    public static void onChangedDim(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // Deferred until the dimension change completes, after which the attributes are resent.
        sp.f_8924_.execute(() -> {
            PlayerLevelData.applyAllModifiers(sp);
            ClassHealth.ensureFloor(sp);
            ModNetwork.sendTo(sp, SyncLevelPacket.of(sp, 0));
        });
    }
}
