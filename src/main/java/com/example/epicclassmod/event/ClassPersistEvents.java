/*
 * Carries the mod's class, level, mana, spell, table and ritual keys from the old player's
 * persistent data onto the new player when a player is cloned, then rebuilds derived state and
 * pushes it to clients; a dimension change only rebuilds and resyncs. Both handlers ignore players
 * that are not ServerPlayer and do their work inside a task handed to f_8924_.execute, not in the
 * event call itself. The rebuild order is the same in both: health floor if a class is chosen,
 * level modifiers, mana and mana regen from persistent data, then the level and class packets.
 * Keys not named here, such as the combo keys written by ComboEvents, are not carried over by the
 * clone.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.data.ClassHealth;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.integration.iss.ManaIntegration;
import com.example.epicclassmod.integration.iss.ManaRegenIntegration;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncClassPacket;
import com.example.epicclassmod.network.SyncLevelPacket;
import com.example.epicclassmod.network.SyncSpellsPacket;
import com.example.epicclassmod.passives.PassiveHooks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "epicclassmod",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class ClassPersistEvents {

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        // Everything below, including the read of the original player, runs inside this task, and
        // the key copying has to finish before the checks and reapply calls further down read the
        // new player's data.
        sp.f_8924_.execute(() -> {
            Player oldP = e.getOriginal();
            CompoundTag oldTag = oldP.getPersistentData();
            CompoundTag newTag = sp.getPersistentData();

            // Each key is written only when the old tag has it, so a key missing on the old player
            // stays missing on the new one instead of being written with a default.
            if (oldTag.m_128441_("ecm_leveling")) {
                newTag.m_128365_("ecm_leveling", oldTag.m_128469_("ecm_leveling").m_6426_());
            }
            if (oldTag.m_128441_("epicclassmod_class")) {
                newTag.m_128359_("epicclassmod_class", oldTag.m_128461_("epicclassmod_class"));
            }
            // Walks every key of the old tag: any key starting with ecm_start_items_, such as
            // ecm_start_items_warrior, is carried across, while ecm_class_ord is matched by its
            // exact name.
            for (String k : oldTag.m_128431_()) {
                if (k.startsWith("ecm_start_items_")) newTag.m_128379_(k, oldTag.m_128471_(k));
                if ("ecm_class_ord".equals(k)) newTag.m_128405_(k, oldTag.m_128451_(k));
            }
            if (oldTag.m_128441_("ecm_class_chosen")) newTag.m_128379_("ecm_class_chosen", oldTag.m_128471_("ecm_class_chosen"));
            if (oldTag.m_128441_("ecm_class_name"))   newTag.m_128359_("ecm_class_name", oldTag.m_128461_("ecm_class_name"));

            if (oldTag.m_128441_("ecm_base_max_health")) newTag.m_128347_("ecm_base_max_health", oldTag.m_128459_("ecm_base_max_health"));

            if (oldTag.m_128441_("ecm_mana_bonus")) newTag.m_128347_("ecm_mana_bonus", oldTag.m_128459_("ecm_mana_bonus"));
            if (oldTag.m_128441_("ecm_mana_regen_bonus")) newTag.m_128347_("ecm_mana_regen_bonus", oldTag.m_128459_("ecm_mana_regen_bonus"));

            // 8 = string tag type
            if (oldTag.m_128441_("ecm_known_spells")) newTag.m_128365_("ecm_known_spells", oldTag.m_128437_("ecm_known_spells", 8).m_6426_());
            if (oldTag.m_128441_("ecm_spell_slots"))  newTag.m_128365_("ecm_spell_slots", oldTag.m_128437_("ecm_spell_slots", 8).m_6426_());
            if (oldTag.m_128441_("ecm_table_items"))  newTag.m_128365_("ecm_table_items", oldTag.m_128469_("ecm_table_items").m_6426_());
            if (oldTag.m_128441_("ecm_active_slot"))  newTag.m_128405_("ecm_active_slot", oldTag.m_128451_("ecm_active_slot"));

            if (oldTag.m_128441_("ecm_mana_debug"))  newTag.m_128405_("ecm_mana_debug", oldTag.m_128451_("ecm_mana_debug"));

            if (oldTag.m_128441_("ecm_quest_mana")) newTag.m_128405_("ecm_quest_mana", oldTag.m_128451_("ecm_quest_mana"));

            if (oldTag.m_128441_("ecm_reset_ritual")) newTag.m_128379_("ecm_reset_ritual", oldTag.m_128471_("ecm_reset_ritual"));

            // Placed after the copy so the chosen check runs against the new player with the
            // carried class keys already in place.
            if (PlayerClassData.isChosen(sp)) {
                ClassHealth.ensureFloor(sp);
            }

            PlayerLevelData.applyAllModifiers(sp);

            ManaIntegration.reapplyFromPersistent(sp);
            ManaRegenIntegration.reapplyFromPersistent(sp);

            // Level data goes to this player alone, the class packet also reaches players tracking
            // it, and the spell packet again goes only to this player.
            ModNetwork.sendTo(sp, SyncLevelPacket.of(sp, 0));

            ModNetwork.sendToTrackingAndSelf(sp, new SyncClassPacket(sp.m_20148_(), PlayerClassData.get(sp)));
            ModNetwork.sendTo(sp, SyncSpellsPacket.of(sp));
            // Passives are refreshed only now that the class is on the new player.
            PassiveHooks.onSelectRefresh(sp);
        });
    }

    @SubscribeEvent
    public static void onDimChange(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        sp.f_8924_.execute(() -> {
            // Same rebuild and sync as onClone, but no keys are copied, no spell packet is sent
            // and passives are not refreshed.
            if (PlayerClassData.isChosen(sp)) {
                ClassHealth.ensureFloor(sp);
            }

            PlayerLevelData.applyAllModifiers(sp);

            ManaIntegration.reapplyFromPersistent(sp);
            ManaRegenIntegration.reapplyFromPersistent(sp);

            ModNetwork.sendTo(sp, SyncLevelPacket.of(sp, 0));

            ModNetwork.sendToTrackingAndSelf(sp, new SyncClassPacket(sp.m_20148_(), PlayerClassData.get(sp)));
        });
    }
}
