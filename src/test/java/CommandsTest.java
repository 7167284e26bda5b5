/*
 * Types /class, /ecm and client-side commands into a ConsoleHost and checks both the chat output
 * and the state on the server and the client. start takes the first class on the select screen.
 * The ten tests share that player and run in @Order order, so the level, markers, mana and spells
 * set in one test carry into the next. The level reset in the first test leaves level 1, which the
 * second test reads. The last test clears the class and reopens the select screen.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.client.ClientLevelState;
import com.example.epicclassmod.client.ClientManaState;
import com.example.epicclassmod.client.ClientMarkerState;
import com.example.epicclassmod.client.ClientSpells;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.PlayerSpells;
import com.example.epicclassmod.world.entity.NpcQuestGiverEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 2-5 and 8-10: the typed /class and /ecm commands and the client's /aimtune, /itemtune. */
@TestMethodOrder(OrderAnnotation.class)
class CommandsTest {
    static ConsoleHost host;

    @BeforeAll
    static void start() {
        host = new ConsoleHost();
        host.start();
        host.run("key enter"); // a class is chosen, the select screen closes
    }

    @Test @Order(1)
    void statPointsAndTheLevelResetReachTheServerAndTheClient() {
        assertTrue(host.run("/ecm level set 5").contains("[ECM] Level set → 5"));
        // Read after the level set, so the check below counts only the 3 added points.
        int sp = PlayerLevelData.getSp(ConsoleHostTest.dev());
        assertTrue(host.run("/ecm addsp 3").contains("Added 3 SP."));
        assertEquals(sp + 3, PlayerLevelData.getSp(ConsoleHostTest.dev()));
        // The client's copy matches the server, which shows the change was sent across.
        assertEquals(sp + 3, ClientLevelState.statPoints);
        assertTrue(host.run("/ecm level reset").contains("reset → Lv 1"));
        // The reset reaches the client as well.
        assertEquals(1, ClientLevelState.level);
    }

    @Test @Order(2)
    void levelAddZeroIsRefusedByTheParser() {
        String out = host.run("/ecm level add 0");
        // The integer argument's minimum of 1 rejects 0 before the command runs, so the level
        // stays 1.
        assertTrue(out.contains("Integer must not be less than 1, found 0"));
        assertEquals(1, PlayerLevelData.getLevel(ConsoleHostTest.dev()));
    }

    @Test @Order(3)
    void markersAreStoredListedAndSynced() {
        host.run("/tp Dev 20.7 -60 -30.2");
        // "current" stores the player's own position, shown to one decimal.
        assertTrue(host.run("/ecm marker set house current").contains("marker 'house' saved at (20.7, -60.0, -30.2)"));
        assertTrue(host.run("/ecm marker list").contains(" - house: (20.7, -60.0, -30.2)"));
        // The client's first synced marker holds the name house in its type field.
        assertEquals("house", ClientMarkerState.get().get(0).type);
    }

    @Test @Order(4)
    void jobNpcCommandsReadTheSavedPositions() {
        // No warrior position is saved yet, so the list shows null and tp reports not found; cook
        // is not a job ID at all.
        assertTrue(host.run("/ecm jobnpc list").contains(" - warrior: null"));
        assertTrue(host.run("/ecm jobnpc tp warrior").contains("command.ecm.jobnpc.tp.not_found [warrior]"));
        assertTrue(host.run("/ecm jobnpc tp cook").contains("[ECM] Invalid job ID: cook"));
    }

    @Test @Order(5)
    void npcSummonSpawnsAKnownQuestGiver() {
        assertTrue(host.run("/ecm npc summon nobody").contains("Unknown npcId: nobody"));
        assertTrue(host.run("/ecm npc summon job_master_warrior 3 -60 4").contains("Summoned job_master_warrior at 3, -60, 4"));
        // Collects quest givers in a box around the spawn area; exactly one should be there.
        var npcs = ConsoleHostTest.dev().m_9236_().m_45976_(NpcQuestGiverEntity.class, new AABB(-50, -70, -50, 50, -50, 50));
        assertEquals(1, npcs.size());
        assertEquals("job_master_warrior", npcs.get(0).getNpcId());
        // It stands on the block of the given coordinates.
        assertEquals(new BlockPos(3, -60, 4), npcs.get(0).m_20183_());
    }

    @Test @Order(6)
    void manaBonusChangesMaxManaOnBothSides() {
        // Clearing first makes base the max mana without any bonus.
        host.run("/ecm mana clear");
        int base = PlayerMana.getMaxMana(ConsoleHostTest.dev());
        // The reply gives the bonus and the new max; with a base of 100 it would read mana_bonus
        // [30, 130].
        assertTrue(host.run("/ecm mana 30").contains("mana_bonus [30, " + (base + 30) + "]"));
        assertEquals(base + 30, ClientManaState.maxMana, 0.01);
        // Current mana on the client is raised to the new max as well.
        assertEquals(base + 30, ClientManaState.mana, 0.01);
        assertTrue(host.run("/ecm mana fill").contains("mana_filled [" + (base + 30) + "]"));
    }

    @Test @Order(7)
    void spellClearForgetsAndNoticeOpensTheSpellPage() {
        assertTrue(host.run("/ecm spell clear").contains("msg.epicclassmod.cmd.spells_cleared"));
        assertTrue(PlayerSpells.known(ConsoleHostTest.dev()).isEmpty());
        assertTrue(ClientSpells.known.isEmpty());
        // notice opens the spell book screen on the client.
        assertTrue(host.run("/ecm spell notice fireball").contains("[screen] SpellBookScreen"));
        host.run("close");
    }

    @Test @Order(8)
    void aimtuneAndItemtuneRunOnTheClient() {
        // Both commands are answered in the client's chat. itemtune lists display contexts and
        // prints no Unknown.
        assertTrue(host.run("/aimtune").contains("[chat] aimtune: torso="));
        String out = host.run("/itemtune");
        assertTrue(out.contains("THIRD_PERSON_RIGHT_HAND"));
        assertFalse(out.contains("Unknown"));
    }

    @Test @Order(9)
    void opCommandsAreRefusedToAPlayerWithoutLevelTwo() {
        // A second player who has no operator level.
        host.run("join Bob");
        var bob = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11255_("Bob");
        // Bob's try at level add fails as an incorrect argument, and his level stays at 1.
        assertTrue(host.run("as Bob /ecm level add 3").contains("[Bob] Incorrect argument for command"));
        assertEquals(1, PlayerLevelData.getLevel(bob));
        assertTrue(host.run("as Bob /ecm marker list").contains("[Bob] [ECM] no markers.")); // no level needed
    }

    @Test @Order(10)
    void classOpenShowsTheSelectScreenAndResetClearsTheClass() {
        assertTrue(host.run("/class reset").contains("command.epicclassmod.class.reset"));
        // The server now holds the class NONE.
        assertEquals(PlayerClassData.ClassType.NONE, PlayerClassData.get(ConsoleHostTest.dev()));
        assertFalse(host.run("hud").contains("gui.epicclassmod.badge.")); // the client is told too
        assertTrue(host.run("/class open").contains("[screen] ClassSelectScreen"));
    }
}
