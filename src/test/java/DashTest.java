/*
 * Tests each class's dash in class-select order on one ConsoleHost at level 20, reading the dash
 * stacks from the HUD text. start picks the warrior and closes its intro dialogue. For each later
 * class, nextClass resets the class, reopens the select screen on the warrior and presses arrow
 * keys to reach the class, then waits out the intro again. The ordered tests share this player,
 * whose position goes back to the origin before each class change. Positions and distances are
 * measured on the server player after a dash press and one tick.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.item.DeadeyeState;
import com.example.epicclassmod.passives.GunslingerPassives;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 33: the class dash (key F, U for the archer), one class after another in class-select order. */
@TestMethodOrder(OrderAnnotation.class)
class DashTest {
    static ConsoleHost host;

    @BeforeAll
    static void start() throws InterruptedException {
        host = new ConsoleHost();
        host.start();
        host.run("key enter"); // a warrior
        host.run("/ecm level set 20");
        closeIntro();
    }

    /** The intro dialogue opens 2.5 s (wall clock) after a class is chosen; the player closes it. */
    static void closeIntro() throws InterruptedException {
        // 2600 ms is 100 ms past the dialogue's delay, and the following tick lets the screen
        // open.
        Thread.sleep(2600);
        assertTrue(host.run("tick").contains("[screen] DialogueScreen"));
        host.run("close");
    }

    /** A class picked on the class select screen, which opens on the warrior after /class reset. */
    static void nextClass(String... keys) throws InterruptedException {
        // Villagers from the previous test are removed and the player goes back to the origin, so
        // every class starts from the same spot.
        host.run("/kill @e[type=minecraft:villager]");
        host.run("/tp Dev 0.5 -60 0.5");
        host.run("/class reset");
        host.run("/class open");
        // With no keys given, one press of right is used.
        for (String k : keys.length > 0 ? keys : new String[] { "right" }) host.run("key " + k);
        host.run("key enter");
        closeIntro();
    }

    /** The dash key pressed; the server handles the packet a tick later. */
    static String dash(String key) { return host.run("key " + key) + host.run("tick"); }

    static int summon(String what) {
        // The entity id is the first number after "[entity] " in the summon output; the test fails
        // if none is printed.
        Matcher m = Pattern.compile("\\[entity\\] (\\d+) ").matcher(host.run("/summon " + what));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /**
     * Looks the id up in the player's current level.
     */
    static Entity entity(int id) { return ConsoleHostTest.dev().m_9236_().m_6815_(id); }

    static Vec3 pos() { return ConsoleHostTest.dev().m_20182_(); }

    /** The SP (dash stack) bar of the HUD: "stack/max". */
    static String sp() {
        Matcher m = Pattern.compile("SP\n\\s+(\\d+/\\d+)").matcher(host.run("hud"));
        // Gives an empty string when the HUD shows no SP bar, so an equality check then fails.
        return m.find() ? m.group(1) : "";
    }

    @Test
    @Order(0)
    void warriorBlinksToTheMobInFrontAndAgainWithoutStacksDoesNothing() {
        // NoAI keeps the villager standing still at z 12.
        int z = summon("minecraft:villager 0.5 -60 12 {NoAI:1b}");
        assertEquals("6/6", sp());
        host.run("look " + z);
        dash("F");
        assertTrue(pos().m_82554_(entity(z).m_20182_()) < 1.3, "landed in front of the villager");
        // The blink spends all six stacks.
        assertEquals("0/6", sp());
        Vec3 before = pos();
        dash("F");
        // With no stacks, the second press moves the player less than 0.5.
        assertTrue(pos().m_82554_(before) < 0.5);
        assertEquals("0/6", sp());
    }

    @Test
    @Order(1)
    void archerEntersDeadeyeWithUAndAFullMeter() throws InterruptedException {
        // One press of left from the warrior reaches the archer.
        nextClass("left");
        var dev = ConsoleHostTest.dev();
        host.run("slot 5"); // the start revolver
        dash("U");
        assertFalse(DeadeyeState.isActive(dev), "an empty meter");
        // 30 stacks fill the meter, so U now enters deadeye and spends all 30.
        GunslingerPassives.addDeadeyeStack(dev, 30); // what 30 revolver hits would fill
        dash("U");
        assertTrue(DeadeyeState.isActive(dev));
        assertEquals("0/30", sp());
    }

    @Test
    @Order(2)
    void paladinDashesToAVillagerWithStacksFromHitsAndWardsIt() throws InterruptedException {
        nextClass();
        int ahead = summon("minecraft:villager 0.5 -60 -12 {NoAI:1b}");
        host.run("look " + ahead);
        Vec3 before = pos();
        dash("F");
        assertTrue(pos().m_82554_(before) < 0.5, "no stacks: no dash");
        host.run("slot 3"); // bread: light hits
        // Each light hit adds one stack, and six hits give 6 of the paladin's 10.
        for (int i = 0; i < 6; i++) host.run("attack " + summon("minecraft:villager 0.5 -60 2.5")); // each flees when hit
        assertEquals("6/10", sp());
        host.run("look " + ahead);
        dash("F");
        assertTrue(pos().m_82554_(entity(ahead).m_20182_()) < 2.5, "landed beside the villager");
        assertEquals("0/10", sp());
        host.run("attack " + ahead);
        assertEquals(20.0F, ((LivingEntity) entity(ahead)).m_21223_(), "the Guardian Ward took the hit");
    }

    @Test
    @Order(3)
    void berserkerPullsTheMobToItsFront() throws InterruptedException {
        nextClass("right", "right");
        int z = summon("minecraft:villager 0.5 -60 12 {NoAI:1b}");
        assertEquals("7/7", sp());
        host.run("look " + z);
        dash("F");
        // The dash pulls instead of moving, so the villager ends within 2 of the player; going
        // from 7 to 1 costs six stacks.
        assertTrue(pos().m_82554_(entity(z).m_20182_()) < 2.0, "pulled to the berserker");
        assertEquals("1/7", sp());
    }

    @Test
    @Order(4)
    void reaperStepsBehindTheMob() throws InterruptedException {
        nextClass("right", "right", "right");
        int z = summon("minecraft:villager 0.5 -60 12 {NoAI:1b}");
        host.run("look " + z);
        dash("F");
        assertTrue(pos().m_82554_(entity(z).m_20182_()) < 1.3, "at the villager's back"); // which side: its facing then
        // All six stacks spent.
        assertEquals("0/6", sp());
    }

    @Test
    @Order(5)
    void sorcererTeleportsForManaWithOneFallForgivenAndFailsWithoutMana() throws InterruptedException {
        nextClass("left", "left");
        var dev = ConsoleHostTest.dev();
        host.run("/ecm mana fill");
        float mana = PlayerMana.getMana(dev);
        host.run("look 0.5 -58.4 30");
        dash("F");
        // Aimed at z 30, the teleport stops at z 10.5, which is 10 blocks from the start at 0.5.
        assertEquals(10.5, pos().f_82481_, 0.01);
        // 50 mana is spent and a little regenerates, so the drop is still over 30.
        assertTrue(PlayerMana.getMana(dev) < mana - 30, "50 spent, a little regenerated");
        host.run("/ecm mana fill");
        // With space held, the dash goes 10 up instead, from -60 to about -50.
        host.run("key space hold");
        dash("F");
        host.run("key space release");
        assertEquals(-50.0, pos().f_82480_, 0.5); // 10 up, then falling
        host.run("tick 40");
        assertEquals(-60.0, pos().f_82480_, 0.01);
        // Health is full after falling the 10 blocks back down.
        assertEquals(dev.m_21233_(), dev.m_21223_(), "a 10-block fall forgiven");
        dash("F"); // the mana left after the two dashes
        Vec3 before = pos();
        // The next dash fails for lack of mana, and the position is exactly the same as before.
        assertTrue(dash("F").contains("msg.epicclassmod.sorc_dash_failed"));
        assertEquals(before, pos());
    }

}
