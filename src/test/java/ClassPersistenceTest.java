/*
 * Checks a sorcerer's class health, regeneration and saved class data through a ConsoleHost driven
 * by typed inputs. start picks the sorcerer once, and the two ordered tests share that player. The
 * second test relies on the level, the REGEN points and the quest health from the first. It then
 * takes the player through death, respawn, relog and a move to the Nether, checking server data,
 * health, mana and the HUD after each step.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.data.ClassHealth;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerClassData.ClassType;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.data.PlayerLevelData.Stat;
import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.PlayerSpells;

import com.example.epicclassmod.data.quest.JobQuestProgress;
import com.example.epicclassmod.init.ModItems;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 14 and 15: class HP and REGEN; class data kept over respawn, relog and dimension change. */
@TestMethodOrder(OrderAnnotation.class)
class ClassPersistenceTest {
    static ConsoleHost host;

    @BeforeAll
    static void start() {
        host = new ConsoleHost();
        host.start();
        // Four presses of right move the select screen's choice to the sorcerer before enter
        // confirms it.
        for (int i = 0; i < 4; i++) host.run("key right");
        host.run("key enter"); // a sorcerer
    }

    @Test
    @Order(1)
    void questBonusHpRaisesTheClassHpAndRegenHeals() {
        ServerPlayer dev = ConsoleHostTest.dev();
        assertEquals(6.0F, dev.m_21233_()); // a sorcerer's start HP
        ClassHealth.grantQuestExtraMaxHp(dev, 2); // what a sub-quest's one-heart reward does
        assertEquals(8.0F, dev.m_21233_());
        // This brings the player to level 3, which the second test expects after every step.
        host.run("/ecm level add 2");
        host.run("/ecm addsp 3");
        // Spends 5 of the points on REGEN directly on the server, with no screen involved.
        PlayerLevelData.allocate(dev, Stat.REGEN, 5, null);
        host.run("/tp Dev 0.5 -55 0.5"); // a fall that hurts
        host.run("tick 30");
        float hurt = dev.m_21223_();
        assertTrue(hurt < 6.0F);
        host.run("tick 110"); // 5 points: 0.05 HP a second, healed in 0.25 HP steps
        // 110 ticks is 5.5 s, and at 0.05 HP a second that gives 0.275 HP: one 0.25 step and not a
        // second, so health rose by exactly 0.25.
        assertEquals(hurt + 0.25F, dev.m_21223_(), 0.01F);
    }

    @Test
    @Order(2)
    void classDataSurvivesRespawnRelogAndDimensionChange() {
        ServerPlayer dev = ConsoleHostTest.dev();
        // The loop below stops at the first slot holding the flame_volley scroll from the
        // sorcerer's kit.
        int slot = 0;
        while (!dev.m_150109_().m_8020_(slot).m_150930_(ModItems.scrollFor("flame_volley").get())) slot++;
        host.run("slot " + slot);
        host.run("use"); // learns flame_volley
        host.run("close");
        // A bonus of 50 mana, checked after each step as a max mana of 150.
        host.run("/ecm mana 50");
        JobQuestProgress.setTalkDone(dev, "sorcerer_1");
        host.run("die");
        // The steps run in this order, each on the player the one before left behind.
        for (String step : new String[] { "respawn", "relog", "dimension minecraft:the_nether" }) {
            host.run(step);
            // Looked up again, since the server may hold another player object after the step.
            dev = ConsoleHostTest.dev();
            assertEquals(ClassType.SORCERER, PlayerClassData.get(dev), step);
            assertEquals(3, PlayerLevelData.getLevel(dev), step);
            assertEquals(5, PlayerLevelData.getAlloc(dev, Stat.REGEN), step);
            assertEquals(8.0F, dev.m_21233_(), step); // class base + quest bonus modifier
            assertEquals(8.0F, dev.m_21223_(), step); // the death gave back full health
            assertTrue(PlayerSpells.isKnown(dev, "flame_volley"), step);
            assertEquals(150, PlayerMana.getMaxMana(dev), step);
            assertTrue(JobQuestProgress.isTalkDone(dev, "sorcerer_1"), step);
            String hud = host.run("hud");
            assertTrue(hud.contains("Lv 3") && hud.contains("gui.epicclassmod.badge.sorcerer"), step + hud);
            assertFalse(hud.contains("6/6"), step + hud); // the warrior's dash gauge: the passives follow the class
        }
        // After the loop the player is still in the Nether.
        assertEquals("minecraft:the_nether", dev.m_9236_().m_46472_().m_135782_().toString());
    }
}
