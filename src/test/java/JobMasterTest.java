/*
 * Drives a console-hosted game through text commands to check the Ancient Journey book from start
 * to finish. Using the book records a warrior structure origin in JobNpcSavedData and places the
 * warrior block there, and the book's screen then shows that origin's coordinates. A second book
 * reuses the same origin. The NPCs near it appear once the player arrives and still number seven
 * after the player leaves and comes back through the jobnpc tp command. Talking to the master
 * completes the fourth warrior quest. A book first used before any class is chosen later shows the
 * same coordinates.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.data.JobClass;
import com.example.epicclassmod.init.ModBlocks;
import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.data.quest.JobQuestProgress;
import com.example.epicclassmod.data.quest.PlayerQuests;
import com.example.epicclassmod.data.quest.QuestCatalog;
import com.example.epicclassmod.network.ServerQuestHandler;
import com.example.epicclassmod.world.JobNpcSavedData;
import com.example.epicclassmod.world.entity.NpcQuestGiverEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Job 26: the Ancient Journey book places the master's structure; the master spawns and talks. */
class JobMasterTest {
    @Test
    void bookPlacesStructureMasterSpawnsStaysAndTalks() {
        ConsoleHost host = new ConsoleHost();
        host.start();
        host.run("/give Dev epicclassmod:ancient_journey"); // slot 0, before the warrior's kit
        host.run("key enter");
        host.run("use");
        ServerPlayer dev = ConsoleHostTest.dev();
        ServerLevel level = (ServerLevel) dev.m_9236_();
        BlockPos marker = JobNpcSavedData.get(level).getStructureOrigin(JobClass.WARRIOR);
        // Horizontal distance from the world origin over x and z only. One factor in each product
        // is widened to double, so the squares are not computed in int.
        double d = Math.sqrt(marker.m_123341_() * (double) marker.m_123341_() + marker.m_123343_() * (double) marker.m_123343_());
        // The origin must fall in the ring between 1150 and 2650 blocks; for example, x=1200 and
        // z=900 give 1500 and pass.
        assertTrue(d > 1150 && d < 2650, marker.toString());
        assertTrue(level.m_8055_(marker).m_60713_(ModBlocks.WARRIOR_BLOCK.get()));
        // Built without spaces so it can match the screen dump once all whitespace is stripped
        // from it.
        String coords = "[" + marker.m_123341_() + "," + marker.m_123342_() + "," + marker.m_123343_() + "]";
        assertTrue(host.run("use").contains("[screen] BookViewScreen"));
        assertTrue(host.run("screen").replaceAll("\\s", "").contains(coords));
        host.run("close");
        // A second book finds the recorded structure.
        dev.m_150109_().m_6836_(8, new ItemStack(ModItems.ANCIENT_JOURNEY.get()));
        host.run("slot 8");
        host.run("use");
        host.run("use");
        assertTrue(host.run("screen").replaceAll("\\s", "").contains(coords));
        host.run("close");
        // The origin is unchanged, so the second book did not choose a new site.
        assertEquals(marker, JobNpcSavedData.get(level).getStructureOrigin(JobClass.WARRIOR));

        // Stands near the marker and ticks so the NPCs around the structure can appear.
        host.run("/tp Dev " + (marker.m_123341_() + 3) + " -60 " + marker.m_123343_());
        host.run("tick 40");
        // Counts every quest giver within 80 blocks of the marker's block box.
        List<NpcQuestGiverEntity> npcs = level.m_6443_(NpcQuestGiverEntity.class, new AABB(marker).m_82400_(80), e -> true);
        assertEquals(7, npcs.size());
        NpcQuestGiverEntity master = npcs.stream().filter(n -> n.getNpcId().equals("job_master_warrior")).findFirst().get();
        // The master stands on the block directly above the marker.
        assertEquals(marker.m_7494_(), master.m_20183_());
        assertTrue(host.run("/ecm jobnpc list").contains("warrior: " + marker.m_7494_().m_123344_()));

        host.run("/tp Dev 0 -60 0");
        host.run("tick 100");
        // After leaving and ticking away, the player returns by command. The recount must still be
        // seven, so no duplicate NPCs appear on return.
        assertTrue(host.run("/ecm jobnpc tp warrior").contains("jobnpc.tp.success"));
        host.run("tick 40");
        assertEquals(7, level.m_6443_(NpcQuestGiverEntity.class, new AABB(marker).m_82400_(80), e -> true).size());

        String talk = QuestCatalog.getJobQuests(QuestCatalog.JobClass.WARRIOR)[3].key();
        PlayerQuests.acceptQuest(dev, talk); // the chain's first three quests done, the fourth taken
        ListTag done = new ListTag();
        // Stores the keys of the chain's first three quests as done, under the same persistent tag
        // the mod reads.
        for (int i = 0; i < 3; i++) done.add(StringTag.m_129297_(QuestCatalog.getJobQuests(QuestCatalog.JobClass.WARRIOR)[i].key()));
        dev.getPersistentData().m_128365_("EpicClassModQuestDone", done);
        host.run("slot 7"); // empty hand
        // Places the player beside the master, one block above the marker, so the master can be
        // targeted and used.
        host.run("/tp Dev " + (marker.m_123341_() + 2) + " " + (marker.m_123342_() + 1) + " " + marker.m_123343_());
        host.run("look " + master.m_19879_());
        String out = host.run("use");
        assertTrue(out.contains("[screen] DialogueScreen"), out);
        // The talk must count as done both in the talk progress and in the server's completed
        // keys.
        assertTrue(JobQuestProgress.isTalkDone(dev, talk) && ServerQuestHandler.readCompletedKeys(dev).contains(talk));
        host.run("close");

        // A book first used without a class gets the position once a class is chosen.
        host.run("/class reset");
        dev.m_150109_().m_6836_(8, new ItemStack(ModItems.ANCIENT_JOURNEY.get()));
        host.run("slot 8");
        host.run("use");
        host.run("/class open");
        host.run("key enter");
        // With a class now chosen, this use and the one after close let the book show the recorded
        // position.
        host.run("use");
        host.run("close");
        host.run("use");
        assertTrue(host.run("screen").replaceAll("\\s", "").contains(coords));
    }
}
