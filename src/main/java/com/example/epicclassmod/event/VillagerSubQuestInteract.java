/*
 * Turns a right-click on an eligible villager into a sub-quest dialogue. The villager's saved
 * state is read. A missing or unregistered title key is replaced by a new random pick, which is
 * written back to the saved data. A quest the player has not accepted yet is refused when the
 * player has no free sub-quest slot. Otherwise the event is canceled and an OpenDialoguePacket
 * carrying the villager id, a generated NPC id, whether it is already accepted and whether trading
 * is possible goes to the player.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.data.quest.PlayerQuests;
import com.example.epicclassmod.data.quest.PlayerQuestsExt;
import com.example.epicclassmod.data.quest.SubQuestPool;
import com.example.epicclassmod.data.quest.SubQuestRegistry;
import com.example.epicclassmod.data.quest.SubQuestSavedData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.OpenDialoguePacket;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public final class VillagerSubQuestInteract {
    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract e) {
        if (e.getSide().isClient()) return;
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (!(e.getTarget() instanceof Villager v)) return;

        ServerLevel level = (ServerLevel) v.m_9236_();
        SubQuestSavedData data = SubQuestSavedData.get(level);
        SubQuestSavedData.SubState s = data.get(v.m_20148_());

        // Villagers with no entry or not eligible leave the event uncanceled, so the default
        // interaction goes ahead.
        if (s == null || !s.eligible) return;

        // ensure titleKey is valid and registered; otherwise roll a new one.
        String titleKey = s.titleKey;
        // The new key is rolled with the player's random source and saved, so later clicks reuse
        // it.
        if (titleKey == null || titleKey.isEmpty()
                || SubQuestRegistry.findByTitleKey(titleKey) == null) {
            titleKey = SubQuestPool.pick(sp.m_217043_());
            s.titleKey = titleKey;
            data.put(v.m_20148_(), s);
        }

        // slot math
        boolean alreadyAccepted = PlayerQuests.getAcceptedKeys(sp).contains(titleKey);
        // The slot limit applies only to new quests; an accepted quest can always be reopened.
        if (!alreadyAccepted && !PlayerQuestsExt.canAcceptMoreSub(sp)) {
            e.setCanceled(true);
            sp.m_5661_(Component.m_237115_("msg.ecm.sub.too_many"), true);
            return;
        }

        // open the giver dialogue
        final boolean canTrade = v.m_6616_() != null && !v.m_6616_().isEmpty();
        // Canceling here stops the default villager interaction from running alongside the
        // dialogue.
        e.setCanceled(true);
        // The generated id joins a fixed prefix and the title key, for example "villager_sub__" +
        // "abc.title".
        String dynNpcId = "villager_sub__" + titleKey;
        ModNetwork.sendTo(sp, new OpenDialoguePacket(v.m_19879_(), dynNpcId, alreadyAccepted, canTrade));
    }

}
