package com.example.epicclassmod.event;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.quest.JobQuestProgress;
import com.example.epicclassmod.data.quest.PlayerQuests;
import com.example.epicclassmod.data.quest.QuestCatalog;
import com.example.epicclassmod.data.quest.QuestDef;
import com.example.epicclassmod.data.quest.QuestObjective;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.ServerQuestHandler;
import com.example.epicclassmod.network.tracker.SyncTrackedStructurePosPacket;
import com.example.epicclassmod.world.entity.NpcQuestGiverEntity;

import java.util.List;
import java.util.Set;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge-bus listener for right-clicks on quest-giver NPCs; all work runs on the logical server
 * only.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NpcInteractHandler {

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getSide().isClient()) {
            return;
        }
        if (event.getTarget() instanceof NpcQuestGiverEntity npc) {
            if (!(event.getEntity() instanceof ServerPlayer sp)) return;

            // Only job masters are handled here; ignore anything else
            String id = canonicalNpcId(npc.getNpcId());
            if (id == null || !id.startsWith("job_master_")) {
                return;
            }
            // Rewrites a legacy id on the entity itself so later interactions and saved data use
            // the canonical id.
            if (!id.equals(npc.getNpcId())) {
                npc.setNpcId(id);
            }
            // Cancelled only for job masters, so other NPC ids keep their default interaction.
            event.setCanceled(true);

            // TALK_NPC quest progress
            tryCompleteMasterTalkQuest(sp, id);

            // Orient toward player
            Vec3 eyePos = sp.m_146892_();
            npc.m_7618_(EntityAnchorArgument.Anchor.EYES, eyePos);
            npc.m_21563_().m_24950_(eyePos.f_82479_, eyePos.f_82480_, eyePos.f_82481_, 30.0F, 30.0F);

            double dx = sp.m_20185_() - npc.m_20185_();
            double dz = sp.m_20189_() - npc.m_20189_();
            // atan2 gives the angle from +X; subtracting 90 converts to yaw where 0 faces +Z.
            // Example: player due +Z (dx=0, dz=1) gives 90-90 = 0.
            float yaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            // Body, head and rotation yaw are all set so the model doesn't snap back to its old
            // facing on the next tick.
            npc.m_146922_(yaw);
            npc.m_5616_(yaw);
            npc.m_5618_(yaw);

            // Open dialogue UI
            npc.openDialogue(sp);
        }
    }

    /** Map legacy ids into canonical job_master_* ids; other ids pass through unchanged. */
    private static String canonicalNpcId(String npcId) {
        if (npcId == null) return null;
        // Ids not listed are returned unchanged, so the job_master_ prefix check in the caller
        // still filters them.
        return switch (npcId) {
            case "samurai" -> "job_master_warrior";
            case "archer", "archer_npc" -> "job_master_archer";

            default -> npcId;
        };
    }

    /** Complete the active TALK quest(s) for the player's current job if NPC id matches. */
    private static void tryCompleteMasterTalkQuest(ServerPlayer sp, String npcId) {
        // The player's class picks the quest array, so only quests of the current job can complete
        // here.
        QuestCatalog.JobClass current = toJobClass(PlayerClassData.get(sp));
        QuestDef[] arr = QuestCatalog.getJobQuests(current);
        if (arr == null) return;

        Set<String> accepted = PlayerQuests.loadAccepted(sp);
        List<String> done = ServerQuestHandler.readCompletedKeys(sp);

        // The loop index is passed to complete() as the quest's position in the chain, so nulls
        // are skipped rather than removed.
        for (int i = 0; i < arr.length; i++) {
            QuestDef q = arr[i];
            if (q == null) continue;

            // same-class guard already implied because arr is class's set,
            // but we also check that this NPC is used for that quest (TALK to same master)
            boolean talksToThisNpc = false;
            for (QuestObjective o : q.objectives) {
                if (o.type == QuestObjective.Type.TALK_NPC
                        && npcId.equals(o.targetId)) { // expect targetId like "job_master_paladin"
                    talksToThisNpc = true; break;
                }
            }
            if (!talksToThisNpc) continue;

            String key = q.key();
            // A quest must be accepted and not yet done; this keeps repeat talks from completing
            // twice.
            if (!accepted.contains(key)) continue;      // must be accepted
            if (done.contains(key)) continue;           // already completed

            JobQuestProgress.setTalkDone(sp, key);
            ServerQuestHandler.complete(sp, (byte) 1, i, key); // Job chain completion via handler
            // Send an empty tracked structure position to the client
            ModNetwork.sendTo(sp, new SyncTrackedStructurePosPacket("", sp.m_9236_().m_46472_().m_135782_().toString(), 0,0,0,false));
            // At most one quest completes per interaction, the first match in array order.
            return;
        }
    }

    private static QuestCatalog.JobClass toJobClass(PlayerClassData.ClassType t) {
        return switch (t) {
            case PALADIN -> QuestCatalog.JobClass.PALADIN;
            case BERSERKER -> QuestCatalog.JobClass.BERSERKER;
            case REAPER -> QuestCatalog.JobClass.REAPER;
            case SORCERER -> QuestCatalog.JobClass.SORCERER;
            case ARCHER -> QuestCatalog.JobClass.ARCHER;

            // Any class without its own case, including the base class, maps to WARRIOR.
            default -> QuestCatalog.JobClass.WARRIOR;
        };
    }
}
