/*
 * Walks one player through picking a class, switching to another, holding an off-class weapon, and
 * spending and resetting stat points in the class book. All of it is done by typed inputs to a
 * ConsoleHost. The five ordered tests share that host and player, so the later tests rely on the
 * archer chosen in the second and on points granted before. The last test also edits the config
 * file the start wrote, and restores it in a finally block for the test classes that read it
 * later.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerClassData.ClassType;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.data.PlayerLevelData.Stat;
import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.ResetStatsPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 11, 12 and 16: choosing a class, the class book profile, the job weapon restriction (and job 1's config reload). */
@TestMethodOrder(OrderAnnotation.class)
class ClassProgressionTest {
    static ConsoleHost host;
    /**
     * Output of host.start, kept so the first test can check which screen opened first.
     */
    static String login;

    @BeforeAll
    static void start() {
        host = new ConsoleHost();
        login = host.start();
    }

    static int count(Item item) {
        // Counts this item across every slot of the player's inventory.
        return ConsoleHostTest.dev().m_150109_().m_18947_(item);
    }

    @Test
    @Order(1)
    void firstLoginPicksAClassWithKeysAndSelect() {
        assertTrue(login.contains("[screen] ClassSelectScreen"));
        for (int i = 0; i < 4; i++) host.run("key right"); // warrior -> sorcerer
        // Clicking select closes the screen; the server then holds a sorcerer with 6 max health
        // and a kit of one staff and one flame_volley scroll.
        assertTrue(host.run("click gui.epicclassmod.button.select").contains("[screen] closed"));
        ServerPlayer dev = ConsoleHostTest.dev();
        assertEquals(ClassType.SORCERER, PlayerClassData.get(dev));
        assertEquals(6.0F, dev.m_21233_());
        assertEquals(1, count(ModItems.WOODEN_STAFF.get()));
        assertEquals(1, count(ModItems.scrollFor("flame_volley").get()));
        assertTrue(host.run("hud").contains("gui.epicclassmod.badge.sorcerer"));
    }

    @Test
    @Order(2)
    void anotherClassGetsItsKitAndTheStaffDrops() {
        host.run("/class open");
        host.run("key right"); // sorcerer -> archer
        host.run("key enter");
        ServerPlayer dev = ConsoleHostTest.dev();
        assertEquals(ClassType.ARCHER, PlayerClassData.get(dev));
        assertEquals(1, count(ModItems.WESTERN_REVOLVER.get()));
        assertEquals(0, count(ModItems.WOODEN_STAFF.get())); // held by a non-sorcerer: dropped
        assertTrue(host.run("hud").contains("gui.epicclassmod.badge.archer"));
        host.run("/class open");
        host.run("key enter"); // archer again: no second kit
        // Still one revolver.
        assertEquals(1, count(ModItems.WESTERN_REVOLVER.get()));
    }

    @Test
    @Order(3)
    void offClassWeaponInTheMainHandSlowsTheAttack() {
        ServerPlayer dev = ConsoleHostTest.dev();
        host.run("/give Dev minecraft:iron_sword");
        int slot = 0;
        while (!dev.m_150109_().m_8020_(slot).m_150930_(Items.f_42383_)) slot++;
        host.run("slot " + slot);
        // Base attack speed 4.0 with the sword's -2.4 gives 1.6, and 35% of that is 0.56.
        assertEquals((4.0 - 2.4) * 0.35, dev.m_21133_(Attributes.f_22283_), 1e-4); // sword speed, -65%
        host.run("slot 8"); // empty hand
        // With an empty main hand the speed is back at the base 4.0.
        assertEquals(4.0, dev.m_21133_(Attributes.f_22283_), 1e-4);
    }

    @Test
    @Order(4)
    void classBookSpendsAStatPointAndResetsItForDiamonds() {
        ServerPlayer dev = ConsoleHostTest.dev();
        // The one added level shows as one stat point in the book.
        host.run("/ecm level add 1");
        assertTrue(host.run("key m").contains("[screen] ClassBookScreen"));
        assertTrue(host.run("screen").contains("Stat Points: 1"));
        host.run("click 159 141"); // the settings tab
        host.run("click 237 101"); // where the profile page has ATK's +
        host.run("click 246 100"); // and its reset button: neither answers here
        // The clicks on the settings tab spent no point.
        assertEquals(1, PlayerLevelData.getSp(dev));
        String settings = host.run("screen");
        assertFalse(settings.contains("Reset Stats?") || settings.contains("Not enough items"), settings);
        host.run("click 159 110"); // back to the profile tab
        host.run("click 237 101"); // + of ATK
        assertEquals(1, PlayerLevelData.getAlloc(dev, Stat.ATK));
        assertEquals(0, PlayerLevelData.getSp(dev));
        assertEquals(1.0 + 0.06, dev.m_21133_(Attributes.f_22281_), 1e-4); // base + one ATK point
        // With no point left, the + click is ignored.
        host.run("click 237 101"); // no point left: nothing changes
        assertEquals(1, PlayerLevelData.getAlloc(dev, Stat.ATK));
        host.run("click 246 100"); // the reset button
        // With no diamonds, the reset button only opens the not-enough-items popup.
        assertTrue(host.run("screen").contains("Not enough items"));
        host.run("close"); // the popup
        host.run("/give Dev minecraft:diamond 20");
        host.run("click 246 100");
        // Confirm takes all 20 diamonds, clears ATK and gives the point back.
        assertTrue(host.run("click Confirm").contains("gui.epicclassmod.stat_reset.paid_item [20, item.minecraft.diamond]"));
        assertEquals(0, PlayerLevelData.getAlloc(dev, Stat.ATK));
        assertEquals(1, PlayerLevelData.getSp(dev));
        assertEquals(0, count(Items.f_42415_));
    }

    @Test
    @Order(5)
    void resetWithoutTheItemsIsRefused() throws IOException {
        ServerPlayer dev = ConsoleHostTest.dev();
        PlayerLevelData.allocate(dev, Stat.ATK, 1, null);
        ModNetwork.CHANNEL.sendToServer(new ResetStatsPacket()); // what Confirm sends
        // The next tick's output has the refusal with 20 needed and 0 held, and ATK stays at 1.
        assertTrue(host.run("tick").contains("gui.epicclassmod.stat_reset.need_item [20, 0, item.minecraft.diamond]"));
        assertEquals(1, PlayerLevelData.getAlloc(dev, Stat.ATK));
        // The cost comes from the config file the start wrote; the host reads it again when it changes.
        Path file = Path.of("config", "epicclassmod-common.toml");
        String written = Files.readString(file);
        try {
            // Only the text "cost = 20" is replaced. The host notices the changed file, and the
            // next refusal quotes 5.
            Files.writeString(file, written.replace("cost = 20", "cost = 5"));
            ModNetwork.CHANNEL.sendToServer(new ResetStatsPacket());
            assertTrue(host.run("tick").contains("gui.epicclassmod.stat_reset.need_item [5, 0, item.minecraft.diamond]"));
        } finally {
            Files.writeString(file, written); // the test classes after this one read it too
        }
    }
}
