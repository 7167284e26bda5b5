/*
 * Runs a warrior session through the job change ticket and the character reset ticket, in @Order
 * because each test builds on the class and inventory the previous one leaves. hold() puts a fresh
 * ticket in hotbar slot 8, and use hold 62 keeps it in use long enough for the confirm screen to
 * open. hurtByZombie() has the single summoned zombie hurt the player directly and returns whether
 * the hit counted, which the reset tests use to see the ritual's protection switch on and off.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.client.render.ResetRitualCircleRenderer;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.data.quest.JobQuestProgress;
import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.network.JobChangeConfirmPacket;
import com.example.epicclassmod.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 17 and 18: the job change ticket and the character reset ticket. */
@TestMethodOrder(OrderAnnotation.class)
class TicketsTest {
    static ConsoleHost host;

    @BeforeAll
    static void start() {
        host = new ConsoleHost();
        host.start();
        host.run("key enter"); // a warrior
        // This zombie serves only as a damage source for hurtByZombie and is found again wherever
        // it ends up.
        host.run("/summon minecraft:zombie 30 -60 30");
    }

    /** Puts one item into the last hotbar slot and selects it. */
    static void hold(Item item) {
        // Overwrites whatever slot 8 held.
        ConsoleHostTest.dev().m_150109_().m_6836_(8, new ItemStack(item));
        host.run("slot 8");
    }

    /** Whether a zombie's attack hurts the player. */
    static boolean hurtByZombie() {
        ServerPlayer dev = ConsoleHostTest.dev();
        // The very large search box still finds the zombie after the reset has moved the player up
        // to about 3000 blocks away.
        Zombie z = dev.m_9236_().m_6443_(Zombie.class, dev.m_20191_().m_82400_(6000), e -> true).get(0);
        // Twenty ticks before each hit let the short protection after an earlier hit run out, so a
        // false result comes from the ritual.
        host.run("tick 20");
        return dev.m_6469_(dev.m_269291_().m_269333_(z), 1.0F);
    }

    @Test
    @Order(1)
    void jobChangeTicketRefundsResetsAndReopensClassSelect() {
        ServerPlayer dev = ConsoleHostTest.dev();
        // Level 2 grants skill points; one goes into ATK and the first warrior talk is marked
        // done, so the ticket has something to undo.
        host.run("/ecm level add 2");
        int sp = PlayerLevelData.getSp(dev);
        PlayerLevelData.allocate(dev, PlayerLevelData.Stat.ATK, 1, null);
        JobQuestProgress.setTalkDone(dev, "warrior_1");
        hold(ModItems.JOB_CHANGE_TICKET.get());
        assertTrue(host.run("use hold 62").contains("[screen] JobChangeConfirmScreen"));
        assertTrue(host.run("click gui.epicclassmod.job_change.confirm.yes").contains("[screen] ClassSelectScreen"));
        assertEquals(0, PlayerLevelData.getAlloc(dev, PlayerLevelData.Stat.ATK));
        assertEquals(sp, PlayerLevelData.getSp(dev));
        assertFalse(JobQuestProgress.isTalkDone(dev, "warrior_1"));
        assertEquals(0, dev.m_150109_().m_18947_(ModItems.JOB_CHANGE_TICKET.get()));
        assertEquals(1, dev.m_150109_().m_18947_(ModItems.ANCIENT_JOURNEY.get()));
        assertEquals(1, dev.m_150109_().m_18947_(ModItems.JOB_QUEST_BOOK.get()));
        // From the warrior tile, one right press selects the paladin.
        host.run("key right");
        assertTrue(host.run("key enter").contains("[screen] closed"));
        assertEquals(PlayerClassData.ClassType.PALADIN, PlayerClassData.get(dev));
        // Without a ticket the confirmation changes nothing.
        ModNetwork.sendToServer(new JobChangeConfirmPacket());
        // No screen opens and no second journey item appears.
        assertFalse(host.run("tick 2").contains("[screen]"));
        assertEquals(1, dev.m_150109_().m_18947_(ModItems.ANCIENT_JOURNEY.get()));
    }

    @Test
    @Order(2)
    void characterResetRitualFloatsResumesAfterRelogAndLandsFarAway() {
        ServerPlayer dev = ConsoleHostTest.dev();
        hold(ModItems.CHARACTER_RESET_TICKET.get());
        assertTrue(host.run("use hold 62").contains("[screen] CharacterResetConfirmScreen"));
        String out = host.run("click gui.epicclassmod.character_reset.confirm.yes");
        assertTrue(out.contains("character_reset.begin") && out.contains("[screen] ClassSelectScreen"), out);
        assertEquals(0, dev.m_150109_().m_18947_(ModItems.CHARACTER_RESET_TICKET.get()));
        assertFalse(PlayerClassData.isChosen(dev));
        assertEquals(1, PlayerLevelData.getLevel(dev));
        // The reset unchooses the class and drops the level to 1, and the ritual circle is active
        // on the player.
        assertTrue(dev.m_20068_() && ResetRitualCircleRenderer.isActive(dev.m_19879_()));
        assertFalse(hurtByZombie());
        assertTrue(host.run("relog").contains("[screen] ClassSelectScreen"));
        // The relog replaces the player object, so dev must be fetched again; the protection still
        // holds.
        dev = ConsoleHostTest.dev();
        assertFalse(hurtByZombie());
        assertTrue(host.run("key enter").contains("character_reset.done"));
        double dx = dev.m_20185_(), dz = dev.m_20189_();
        // Choosing a class sends the player to a spot at least 400 blocks from the origin and
        // within 3000 on each axis, for example x 400, z 0, high above the ground.
        assertTrue(dx * dx + dz * dz >= 400 * 400 && Math.abs(dx) <= 3000.5 && Math.abs(dz) <= 3000.5, dx + " " + dz);
        assertTrue(dev.m_20186_() > 100);
        // After 200 ticks the player has landed at full health, and the zombie can hurt again.
        assertTrue(host.run("tick 200").contains("character_reset.landed"));
        assertEquals(dev.m_21233_(), dev.m_21223_());
        assertTrue(hurtByZombie());
    }

    @Test
    @Order(3)
    void ritualAbortsAfterFiveMinutesWithoutAChoice() {
        ServerPlayer dev = ConsoleHostTest.dev();
        hold(ModItems.CHARACTER_RESET_TICKET.get());
        host.run("use hold 62");
        assertTrue(host.run("click gui.epicclassmod.character_reset.confirm.yes").contains("character_reset.begin"));
        assertTrue(dev.m_20147_());
        // 6005 ticks is just past five minutes at 20 ticks a second (6000), so the time limit has
        // fired.
        host.run("tick 6005");
        assertFalse(dev.m_20068_() || dev.m_20147_());
        assertFalse(ResetRitualCircleRenderer.isActive(dev.m_19879_()));
    }
}
