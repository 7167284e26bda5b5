/*
 * Gives each villager that joins a server level a persistent sub-quest state keyed by its UUID. An
 * existing saved entry is reused. If the entry is missing but the villager's NBT still holds a
 * quest key, the state is rebuilt from that key. Otherwise there is a 5% roll for a random quest.
 * The resulting eligibility and title key are then written back into the villager's NBT, which the
 * tracking events read. On death the saved entry is removed.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.data.quest.SubQuestPool;
import com.example.epicclassmod.data.quest.SubQuestRegistry;
import com.example.epicclassmod.data.quest.SubQuestSavedData;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.Villager;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public final class VillagerSubQuestAssigner {
    private static final String NBT_FLAG_ELIGIBLE = "ECM_SubQuestEligible"; // bool

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent e) {
        // Only the server side owns saved data, so joins on the client side are ignored.
        if (e.getLevel().m_5776_()) return;
        if (!(e.getEntity() instanceof Villager v)) return;

        ServerLevel level = (ServerLevel) e.getLevel();
        SubQuestSavedData data = SubQuestSavedData.get(level);

        UUID id = v.m_20148_();
        SubQuestSavedData.SubState state = data.get(id);

        CompoundTag tag = v.getPersistentData();
        // Rebuilds a missing entry from NBT. A key without the suffix is normalized, so "abc"
        // becomes "abc.title". An unregistered key is replaced by a random pool pick.
        if (state == null && tag.m_128441_("ECM_SubQuestKey")) {
            String k = tag.m_128461_("ECM_SubQuestKey");
            if (k != null && !k.endsWith(".title")) k = k + ".title";
            if (SubQuestRegistry.findByTitleKey(k) == null) {
                k = SubQuestPool.pick(v.m_217043_());
            }
            state = new SubQuestSavedData.SubState();
            // Eligibility depends only on having a non-empty key after recovery.
            state.eligible = (k != null && !k.isEmpty());
            state.titleKey = k;
            state.assignedAt = level.m_46467_();
            state.cooldownTicks = 0;
            data.put(id, state);
        }

        if (state == null) {
            state = new SubQuestSavedData.SubState();
            // Roughly 1 in 20 new villagers becomes a quest giver.
            if (v.m_217043_().m_188500_() < 0.05D) {
                state.eligible = true;
                state.titleKey = SubQuestPool.pick(v.m_217043_());
            } else {
                state.eligible = false;
                state.titleKey = "";
            }
            state.assignedAt = level.m_46467_();
            state.cooldownTicks = 0;
            data.put(id, state);
        }

        // Rewriting the tag on every join keeps NBT in step with the saved state, including
        // removing a stale key when the title is empty.
        tag.m_128379_(NBT_FLAG_ELIGIBLE, state.eligible);
        if (state.titleKey != null && !state.titleKey.isEmpty()) {
            tag.m_128359_("ECM_SubQuestKey", state.titleKey);
        } else {
            tag.m_128473_("ECM_SubQuestKey");
        }
    }

    @SubscribeEvent
    public static void onVillagerDeath(LivingDeathEvent e) {
        if (e.getEntity().m_9236_().m_5776_()) return;
        if (!(e.getEntity() instanceof Villager v)) return;

        ServerLevel level = (ServerLevel) e.getEntity().m_9236_();
        // Dropping the saved entry keeps dead villagers' UUIDs from piling up in the saved data.
        SubQuestSavedData.get(level).remove(v.m_20148_()); // clean up
    }
}
