/*
 * Starts the quest suite's shared host in a temporary folder whose datapacks directory holds a
 * copy of the questpack test resource. It then checks that the pack's quests replace the built-in
 * main chain and that /reload picks up an edited file. It borrows QuestsTest's host, run helper,
 * tab click and entityId parsing, so QuestsTest.host is the game both classes drive while this
 * class runs. The second test uses the pack's short warrior job chain for a kill objective, a talk
 * objective and structure tracking.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.client.ClientStructureTracker;
import com.example.epicclassmod.data.quest.PlayerQuests;
import com.example.epicclassmod.network.ServerQuestHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Job 23: a data pack's quest JSON replaces the built-in chains, and /reload reads it again (jobs 20 and 25 run on its tiny job chain). */
@TestMethodOrder(OrderAnnotation.class)
class QuestDataTest {
    /**
     * Prefix of the pack's warrior job quest keys; appending t2 gives the key of the chain's
     * second quest.
     */
    static final String JOB = "gui.epicclassmod.quest.job.warrior.";

    /**
     * JUnit creates this directory once for the class; it must be static so the BeforeAll method
     * can use it.
     */
    @TempDir
    static Path runFolder;

    /**
     * Delegates to QuestsTest.run, which sends input to QuestsTest.host, the host that start below
     * installs.
     */
    static String run(String... lines) { return QuestsTest.run(lines); }

    @BeforeAll
    static void start() throws Exception {
        // The host runs in a folder whose datapacks/ holds one pack, test resource questpack/.
        Path from = Path.of(QuestDataTest.class.getResource("/questpack").toURI()), to = runFolder.resolve("datapacks/questpack");
        Files.createDirectories(to.getParent());
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so Files.copy creates each
            // directory before any file inside it. Relativizing and then converting to a string
            // maps each path from the resource tree onto the run folder.
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, to.resolve(from.relativize(f).toString()));
        }
        // QuestsTest.start picks the warrior and dismisses the first dialogue on this host.
        QuestsTest.start(new ConsoleHost(runFolder));
    }

    @Test
    @Order(1)
    void job23MainChainComesFromTheDatapackInFileOrderAndReloads() throws Exception {
        String page = run("key M", QuestsTest.QUESTS_TAB, "screen");
        // The pack's first quest shows, and the built-in first main quest does not.
        assertTrue(page.contains("First Test") && !page.contains("gui.epicclassmod.quest.main.1"), page); // a_first.json
        run("/give Dev minecraft:dirt 1");
        // With one dirt given, the complete button finishes the pack's first quest, which is
        // recorded under the pack's own key.
        assertTrue(run("click 완료").contains("completed_toast [First Test]"));
        assertEquals(List.of("ecmtest.first"), ServerQuestHandler.readCompletedKeys(ConsoleHostTest.dev()));
        assertTrue(run("close", "key M", QuestsTest.QUESTS_TAB, "screen", "close").contains("Second Test")); // b_second.json
        Path second = runFolder.resolve("datapacks/questpack/data/ecmtest/quests/main/b_second.json");
        // Changes the title in the copied file on disk; the page shows the new title only after
        // /reload.
        Files.writeString(second, Files.readString(second).replace("Second Test", "Second Edited"));
        run("/reload");
        assertTrue(run("key M", QuestsTest.QUESTS_TAB, "screen", "close").contains("Second Edited"));
    }

    @Test
    @Order(2)
    void job20KillAndTalkObjectivesCompleteTheChainAndJob25TracksTheMaster() {
        // Using the job quest book from slot 5 starts the pack's warrior job chain.
        assertTrue(run("/give Dev epicclassmod:job_quest_book", "slot 5", "use").contains("job_quest_book.unlocked"));
        int v = QuestsTest.entityId(run("/summon minecraft:villager ~2 ~ ~ {NoAI:1b}", "slot 0"), "minecraft:villager");
        // Attacks the NoAI villager every 8 ticks, up to 60 times, until its id no longer resolves
        // in Dev's level.
        for (int i = 0; i < 60 && ConsoleHostTest.dev().m_9236_().m_6815_(v) != null; i++) run("attack " + v, "tick 8");
        String page = run("key M", QuestsTest.QUESTS_TAB, "click Job Quest — ⚔ Warrior", "click Hunt", "screen");
        assertTrue(page.contains("entity.minecraft.villager  1 / 1"), page); // the kill, synced
        assertTrue(run("click 완료").contains("completed_toast [Hunt]"));
        assertTrue(PlayerQuests.getAcceptedKeys(ConsoleHostTest.dev()).contains(JOB + "t2")); // the next one
        // Opens the next quest, Report, and clicks its track icon; one tick lets the tracking
        // reach the client before the page closes.
        run("key M", QuestsTest.QUESTS_TAB, "click Job Quest — ⚔ Warrior", "click Report", "click 244 97", "tick", "close"); // track icon
        assertTrue(ClientStructureTracker.isEnabled() && ClientStructureTracker.getStructureId().equals("epicclassmod:job_master"));
        assertTrue(run("hud").contains("Structure · Job Master"));
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91065_.m_280421_(new GuiGraphics(mc, mc.m_91269_().m_110104_()), 1F); // one frame of the HUD
        assertEquals(1, mc.f_91062_.takeDrawn().stream().filter(d -> d.text().equals("Structure · Job Master")).count());
        // Talking to a summoned warrior job master completes Report, still opens its dialogue, and
        // clears the tracking.
        int master = QuestsTest.entityId(run("/ecm npc summon job_master_warrior ~-2 ~ ~"), "epicclassmod:npc_quest_giver");
        String out = run("look " + master, "use");
        assertTrue(out.contains("completed_toast [Report]") && out.contains("[screen] DialogueScreen"), out);
        assertTrue(ServerQuestHandler.readCompletedKeys(ConsoleHostTest.dev()).contains(JOB + "t2"));
        assertFalse(ClientStructureTracker.isEnabled()); // done: the tracker is cleared
    }
}
