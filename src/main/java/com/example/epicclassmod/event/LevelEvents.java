/*
 * Sends each player's level state and completed quest list to their client when they log in and
 * when they respawn after death. On login, a task is queued that first runs the sorcerer quest
 * check and then sends the two sync packets. On a death respawn, leveling and quest-done data are
 * carried from the old player's persistent data to the new one, attributes are reapplied at once,
 * and the same two packets are queued.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.ServerQuestHandler;
import com.example.epicclassmod.network.SyncLevelPacket;
import com.example.epicclassmod.network.SyncQuestDonePacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class LevelEvents {
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // Client-side players get no sync.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        // The quest check runs before the packets are built, so the completed-key list reflects
        // any change it makes.
        sp.f_8924_.execute(() -> {
            // 1) ensure sorcerer quest kroků
            ServerQuestHandler.ensureSorcererQuestMana(sp);

            // 2) pošli HUDu level stav
            ModNetwork.sendTo(sp, SyncLevelPacket.of(sp, 0));

            // 3) pošli hotové missions
            ModNetwork.sendTo(sp, new SyncQuestDonePacket(ServerQuestHandler.readCompletedKeys(sp)));
        });
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (!(e.getOriginal() instanceof ServerPlayer old)) return;
        // Clones not caused by death return here before anything is copied.
        if (!e.isWasDeath()) return;

        // 1) zkopíruj persistentData
        CompoundTag oldPD = old.getPersistentData();
        // Only keys present on the old player are written; a missing entry leaves the new player's
        // data untouched.
        if (oldPD.m_128441_("ecm_leveling"))
            sp.getPersistentData().m_128365_("ecm_leveling", oldPD.m_128469_("ecm_leveling").m_6426_());

        final String keyQuest = "EpicClassModQuestDone";
        if (oldPD.m_128441_(keyQuest))
            sp.getPersistentData().m_128365_(keyQuest, oldPD.m_128423_(keyQuest).m_6426_());

        // 2) okamžitě propiš všechny atributy
        PlayerLevelData.applyAllModifiers(sp);

        // 3) poslat HUDu level stav i seznam dokončených misí
        sp.f_8924_.execute(() -> {
            // level
            ModNetwork.sendTo(sp, SyncLevelPacket.of(sp, 0));
            // quest done
            ModNetwork.sendTo(sp, new SyncQuestDonePacket(ServerQuestHandler.readCompletedKeys(sp)));
        });
    }
}
