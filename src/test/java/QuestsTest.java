/*
 * Drives the built-in quest chains for a warrior through the class book's quests page, villagers
 * that give sub quests, a summoned NPC and the HUD preview. The start method picks the class and
 * gets past the first dialogue, and QuestDataTest calls the same overload with its own host, so
 * the helpers here act on whichever host was passed last. The ordered tests share one player: the
 * first completes main quest 1 and receives the job quest book that the third uses from slot 8,
 * and the fourth fills the sub quest slots that the sixth then sees on the HUD. The run, giver,
 * entityId and count helpers send input and read results back.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.example.epicclassmod.client.AnnouncementScreen;
import com.example.epicclassmod.client.ClientStructureTracker;
import com.example.epicclassmod.client.QuestMarkerClient;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.data.quest.PlayerQuests;
import com.example.epicclassmod.data.quest.PlayerQuestsExt;
import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.network.AbandonQuestPacket;
import com.example.epicclassmod.network.CompleteQuestPacket;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.ServerQuestHandler;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 19-22, 24, 25 with the built-in quest chains: a warrior's quests page, villagers, NPCs, HUD. */
@TestMethodOrder(OrderAnnotation.class)
class QuestsTest {
    /**
     * Static so that QuestDataTest can install its own host through start(ConsoleHost).
     */
    static ConsoleHost host;
    // The book's side tabs and the track icon are images: the player clicks where they are drawn.
    static final String QUESTS_TAB = "click 159 118", SETTINGS_TAB = "click 159 141", TRACK_ICON = "click 265 97";
    static final String PREVIEW_TOGGLE = "click 194 111"; // its label, a bare key without a language file, overhangs it

    /**
     * Runs each input in order and joins the outputs with no separator, so a contains check on the
     * result covers all of them.
     */
    static String run(String... lines) {
        StringBuilder b = new StringBuilder();
        for (String l : lines) b.append(host.run(l));
        return b.toString();
    }

    /** The player waits a moment (the mod times some things by the clock); a tick passes. */
    static String waitMs(long ms) throws InterruptedException {
        // Sleeps on the real clock, then runs one tick so anything due by then happens; callers
        // pass 2600 ms to get past a 2.5 s delay.
        Thread.sleep(ms);
        return host.run("tick");
    }

    static int count(Item item) {
        // Sums the stack sizes of the given item across every stack in the inventory list read
        // here; callers use it to confirm that items were taken or given.
        return ConsoleHostTest.dev().m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == item).mapToInt(ItemStack::m_41613_).sum();
    }

    static int entityId(String out, String type) {
        // Finds the first output line of the form [entity] <id> <type> and returns the id; if
        // there is none, the test fails with the whole output.
        Matcher m = Pattern.compile("\\[entity\\] (\\d+) " + type).matcher(out);
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    @BeforeAll
    static void start() throws Exception { start(new ConsoleHost()); }

    static void start(ConsoleHost h) throws Exception {
        host = h;
        host.start();
        run("click gui.epicclassmod.button.select"); // warrior
        // Waits past the 2.5 s delay and expects the first quest's dialogue to be open.
        assertTrue(waitMs(2600).contains("[screen] DialogueScreen")); // the first quest's dialogue
        run("tick 20", "key space");
    }

    @Test
    @Order(1)
    void job19MainQuestCompletesFromTheQuestsPage() throws Exception {
        String page = run("key M", QUESTS_TAB, "screen");
        // Before anything is given, each 10-item requirement shows zero progress.
        assertTrue(page.contains("gui.epicclassmod.quest.main.1") && page.contains("0 / 10"), page);
        assertFalse(page.contains("완료")); // no complete button without the items
        run("/give Dev minecraft:dirt 10", "/give Dev minecraft:birch_log 10", "/give Dev minecraft:sand 10"); // birch: #logs
        String out = run("click 완료", "screen");
        assertTrue(out.contains("[actionbar] gui.epicclassmod.quest.completed_toast") && out.contains("notice.quest_complete.title"), out);
        assertEquals(List.of("gui.epicclassmod.quest.main.1"), ServerQuestHandler.readCompletedKeys(ConsoleHostTest.dev()));
        // All thirty items are consumed on completion.
        assertEquals(0, count(Items.f_42329_) + count(Items.f_41839_) + count(Items.f_41830_)); // items taken
        assertEquals(1, count(ModItems.JOB_QUEST_BOOK.get()));
        assertEquals(2, PlayerLevelData.getLevel(ConsoleHostTest.dev())); // +100 XP
        assertEquals(10f, ConsoleHostTest.dev().m_21233_()); // warrior's 8 + 2
        run("close");
        assertTrue(waitMs(2600).contains("[screen] DialogueScreen")); // the next quest's dialogue
        assertTrue(run("tick 20", "screen", "key space").contains("main.2"));
        run("relog"); // the book asks the server for the completed list
        assertTrue(run("key M", QUESTS_TAB, "screen", "close").contains("gui.epicclassmod.quest.main.2"));
    }

    @Test
    @Order(2)
    void completingADoneQuestOrOneWithoutItsItemsGivesNothing() {
        // What the page's complete button sends, for a quest already done and for one lacking items.
        ModNetwork.CHANNEL.sendToServer(new CompleteQuestPacket((byte) 0, 0, "gui.epicclassmod.quest.main.1"));
        assertTrue(run("tick").contains("gui.epicclassmod.quest.already_done"));
        ModNetwork.CHANNEL.sendToServer(new CompleteQuestPacket((byte) 0, 1, "gui.epicclassmod.quest.main.2"));
        assertTrue(run("tick").contains("gui.epicclassmod.quest.req_not_met"));
        assertEquals(1, count(Items.f_42503_)); // one white bed: no second reward
        // Only main.1 stays recorded; neither refused packet adds a key.
        assertEquals(1, ServerQuestHandler.readCompletedKeys(ConsoleHostTest.dev()).size());
    }

    @Test
    @Order(3)
    void job20And25JobQuestBookStartsTheClassChainAndTrackingAnUnknownStructureIsRefused() {
        // Slot 8 holds the job quest book that main.1 granted, and using it accepts the first
        // warrior job quest.
        assertTrue(run("slot 8", "use").contains("item.epicclassmod.job_quest_book.unlocked"));
        String first = "gui.epicclassmod.quest.job.warrior.1";
        assertTrue(PlayerQuests.getAcceptedKeys(ConsoleHostTest.dev()).contains(first));
        String page = run("key M", QUESTS_TAB, "click Job Quest — ⚔ Warrior", "click " + first, "screen");
        // The new job quest shows its zombie objective at 0 of 20, and the abandon label is
        // absent.
        assertTrue(page.contains("entity.minecraft.zombie  0 / 20") && !page.contains("포기"), page); // no abandon
        // The track icon asks the server for the quest's structure; the client turns tracking on
        // only if the server finds one, which it does not here.
        assertTrue(run(TRACK_ICON).contains("structuretrack.request_on [cataclysm:burning_arena]"));
        run("tick", "close");
        assertFalse(ClientStructureTracker.isEnabled()); // the server found no such structure
        // Abandoning by packet is refused as well, so the key is still accepted after the server's
        // tick.
        ModNetwork.CHANNEL.sendToServer(new AbandonQuestPacket(first)); // job quests refuse it
        run("tick");
        assertTrue(PlayerQuests.getAcceptedKeys(ConsoleHostTest.dev()).contains(first));
    }

    /** Summons librarians (trading from level 2, standing still) until one is a quest giver. */
    static int giver() {
        // Makes up to 400 tries. Each summons a still, level 2 librarian and checks after one tick
        // whether the client holds a quest marker for it; if not, every villager is killed before
        // the next try.
        for (int i = 0; i < 400; i++) {
            int id = entityId(run("/summon minecraft:villager ~2 ~ ~ {VillagerData:{profession:\"minecraft:librarian\",level:2},NoAI:1b}",
                    "tick"), "minecraft:villager");
            if (QuestMarkerClient.has(id)) { run("tick 25"); return id; } // its marker shows; the dead are gone
            run("/kill @e[type=minecraft:villager]");
        }
        // JUnit's fail throws, and its generic return type lets it stand as this method's int
        // result.
        return fail("no quest giver");
    }

    /**
     * The camera mode the client uses now; the dialogue switches it to third person and trading
     * restores it.
     */
    static CameraType camera() { return Minecraft.m_91087_().f_91066_.m_92176_(); }

    @Test
    @Order(4)
    void job21VillagerGiversOfferSubQuestsTradeAndCapAtFour() {
        int v = giver();
        assertTrue(run("look " + v, "use").contains("[screen] DialogueScreen"));
        assertEquals(CameraType.THIRD_PERSON_BACK, camera());
        // Five space presses page to the end of the dialogue, where the choice buttons appear.
        String last = run("key space", "key space", "key space", "key space", "key space", "screen");
        assertTrue(last.contains("Accept") && last.contains("Decline") && last.contains("Trade"), last);
        assertTrue(run("click Trade").contains("[screen] MerchantScreen"));
        assertEquals(CameraType.FIRST_PERSON, camera()); // back as it was
        run("close", "look " + v, "use", "key space", "key space", "key space", "key space", "key space");
        assertTrue(run("click Decline").contains("msg.ecm.sub.rejected"));
        // Keeps finding givers until four sub quests are held. A giver whose last page lacks
        // Accept offers a quest already held, and its screen is closed unless none is open.
        while (PlayerQuestsExt.countSub(ConsoleHostTest.dev()) < 4) {
            int g = giver();
            run("look " + g, "use", "key space", "key space", "key space", "key space", "key space");
            String s = run("screen");
            if (s.contains("Accept")) {
                assertTrue(run("click Accept").contains("msg.ecm.sub.accepted"));
                assertFalse(QuestMarkerClient.has(g)); // the marker goes
            } else if (!s.contains("(no screen)")) run("close"); // a quest already held
        }
        String fifth;
        while ((fifth = run("look " + giver(), "use")).contains("DialogueScreen")) run("close"); // one already held
        assertTrue(fifth.contains("msg.ecm.sub.too_many"), fifth);
        // Abandon one from the quests page.
        String sub = PlayerQuests.getAcceptedKeys(ConsoleHostTest.dev()).stream().filter(k -> k.contains(".sub.")).findFirst().get();
        run("key M", QUESTS_TAB, "click Sub Quests", "click " + sub, "click 포기", "close");
        // One abandon drops the count from four to three and removes that key.
        assertEquals(3, PlayerQuestsExt.countSub(ConsoleHostTest.dev()));
        assertFalse(PlayerQuests.getAcceptedKeys(ConsoleHostTest.dev()).contains(sub));
    }

    @Test
    @Order(5)
    void job22SummonedNpcOpensItsDialogueAndPagesThrough() {
        int npc = entityId(run("/ecm npc summon job_master_warrior ~-2 ~ ~"), "epicclassmod:npc_quest_giver");
        // The first page shows the 〉 mark; only the last page, p3_final, shows Close.
        String p1 = run("look " + npc, "use", "tick 40", "screen");
        assertTrue(p1.contains("[screen] DialogueScreen") && p1.contains("npc.epicclassmod.job_master.warrior"), p1);
        assertTrue(p1.contains("dialogue.ecm.job_master.warrior.p1") && p1.contains("〉"));
        assertTrue(run("key space", "tick 40", "screen").contains("dialogue.ecm.job_master.warrior.p2"));
        String p3 = run("key space", "tick 40", "screen");
        assertTrue(p3.contains("dialogue.ecm.job_master.warrior.p3_final") && p3.contains("Close"));
        // A space press on the last page closes the dialogue, and the camera returns to first
        // person.
        assertTrue(run("key space").contains("[screen] closed"));
        assertEquals(CameraType.FIRST_PERSON, camera());
    }

    @Test
    @Order(6)
    void job24QuestPreviewShowsTheQuestsAndFollowsTheSetting() throws Exception {
        Thread.sleep(300); // the preview rebuilds at most four times a second
        String hud = run("hud");
        assertTrue(hud.contains("◆ gui.epicclassmod.quest.j") && hud.contains("• entity.minecraft.zombie 처치"), hud); // job quest
        assertTrue(hud.contains("◆ gui.epicclassmod.quest.s"), hud); // the sub quests
        // Each toggle is followed by a 300 ms wait so the preview rebuilds before the HUD is read;
        // toggling twice restores the setting.
        run("key M", SETTINGS_TAB, PREVIEW_TOGGLE, "close"); // quest preview: off
        Thread.sleep(300);
        assertFalse(run("hud").contains("◆"));
        run("key M", SETTINGS_TAB, PREVIEW_TOGGLE, "close");
        Thread.sleep(300);
        assertTrue(run("hud").contains("◆"));
    }

    @Test
    @Order(7)
    void aCompletionCardPushedAsideByAnotherScreenDoesNotStopTheLaterCards() {
        // Queues a completion card directly on the client, and the next tick shows it.
        AnnouncementScreen.enqueueQuestComplete(Component.m_237113_("first"));
        assertTrue(run("tick").contains("[screen] AnnouncementScreen"));
        run("/class open", "key enter"); // a screen the server opens over the card, then warrior again
        // A second card queued after the first was covered by another screen must still open on
        // the next tick.
        AnnouncementScreen.enqueueQuestComplete(Component.m_237113_("second"));
        assertTrue(run("tick").contains("[screen] AnnouncementScreen"));
    }
}
