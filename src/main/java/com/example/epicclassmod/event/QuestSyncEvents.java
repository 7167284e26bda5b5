package com.example.epicclassmod.event;

import com.example.epicclassmod.data.quest.JobQuestProgress;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.ServerQuestHandler;
import com.example.epicclassmod.network.SyncQuestDonePacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Auto-sync quests on login/respawn/dimension change and keep data on death.
 * - Sends accepted quests to client
 * - Sends completed (done) keys to client
 * - On clone, copies the persistent NBT bits into the new player
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuestSyncEvents {
    private QuestSyncEvents() {}

    // Persisted NBT keys
    private static final String NBT_ACCEPTED_KEY = "ECM_AcceptedQuests";
    private static final String NBT_DONE_KEY     = "EpicClassModQuestDone";

    /**
     * Login, respawn and dimension change all send the same three syncs so the client quest view
     * stays current.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            ModNetwork.syncAcceptedQuests(sp);
            ModNetwork.sendTo(sp, new SyncQuestDonePacket(ServerQuestHandler.readCompletedKeys(sp)));
            JobQuestProgress.sync(sp);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            ModNetwork.syncAcceptedQuests(sp);
            ModNetwork.sendTo(sp, new SyncQuestDonePacket(ServerQuestHandler.readCompletedKeys(sp)));
            JobQuestProgress.sync(sp);
        }
    }

    @SubscribeEvent
    public static void onDimChange(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            ModNetwork.syncAcceptedQuests(sp);
            ModNetwork.sendTo(sp, new SyncQuestDonePacket(ServerQuestHandler.readCompletedKeys(sp)));
            JobQuestProgress.sync(sp);
        }
    }

    /**
     * Persistent data isn't carried over by default when the player entity is replaced on death or
     * return from the End, so quest state is copied here.
     */
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {
        // When the player entity is recreated, transfer our persistent quest data
        if (!(e.getOriginal() instanceof ServerPlayer oldSp)) return;
        if (!(e.getEntity() instanceof ServerPlayer newSp)) return;

        final CompoundTag oldTag = oldSp.getPersistentData();
        final CompoundTag newTag = newSp.getPersistentData();

        // Accepted quests list (9 = list tag, 8 = string tag)
        if (oldTag.m_128425_(NBT_ACCEPTED_KEY, 9)) {
            // Copied with the same list and string type ids used by the check; a missing or
            // wrong-typed tag leaves the new player without that key.
            newTag.m_128365_(NBT_ACCEPTED_KEY, oldTag.m_128437_(NBT_ACCEPTED_KEY, 8).m_6426_());
        }
        // Completed quests keys (list of strings)
        if (oldTag.m_128425_(NBT_DONE_KEY, 9)) {
            newTag.m_128365_(NBT_DONE_KEY, oldTag.m_128437_(NBT_DONE_KEY, 8).m_6426_());
        }
        // Kill counters + talk flags (10 = compound tag)
        if (oldTag.m_128425_("ECM_KillProgress", 10)) {
            // Kill counters and talk flags are kept as compounds, not lists.
            newTag.m_128365_("ECM_KillProgress", oldTag.m_128469_("ECM_KillProgress").m_6426_());
        }
        if (oldTag.m_128425_("ECM_TalkDone", 10)) {
            newTag.m_128365_("ECM_TalkDone", oldTag.m_128469_("ECM_TalkDone").m_6426_());
        }
    }
}
