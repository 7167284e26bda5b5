/*
 * Checks each class's passive effects through real combat. The host first picks a class, and each
 * test then switches class with DashTest.nextClass and causes falls, hits or kills whose resulting
 * numbers it reads back. Setup hands this host to DashTest so that its summon, dash and class
 * helpers act on the same game, and it sets a level high enough for the passives before any test
 * runs. The tests must run in their declared order because each class switch steps on from the
 * previous class by the arrow keys it names, and later tests clear effects that earlier ones left
 * behind.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 34: class passives in combat (through the hurt pipeline) and the combo counter, every class. */
@TestMethodOrder(OrderAnnotation.class)
class PassivesTest {
    static ConsoleHost host;

    @BeforeAll
    static void start() throws InterruptedException {
        host = new ConsoleHost();
        host.start();
        host.run("key enter"); // a warrior
        host.run("/ecm level set 20"); // every passive unlocked
        // DashTest's static helpers use its own host field, so pointing that field at this host
        // makes summon, dash and nextClass drive this game.
        DashTest.host = host;
        DashTest.closeIntro();
    }

    /**
     * Casts whatever DashTest finds for the id; the warrior loop checks this for null, so a
     * removed mob ends the loop.
     */
    static LivingEntity mob(int id) { return (LivingEntity) DashTest.entity(id); }

    @Test
    @Order(1)
    void warriorHonedFirstHitComboAndDreadOnKill() {
        // Clears two blocks in each of the columns at x 0 and x 2, z 3, and the villagers summoned
        // next drop into them.
        for (String hole : new String[] { "0 -61 3", "0 -62 3", "2 -61 3", "2 -62 3" }) host.run("/setblock " + hole + " minecraft:air");
        int a = DashTest.summon("minecraft:villager 0.5 -62 3.5"); // two villagers in 1x1 pits: they stay put
        int b = DashTest.summon("minecraft:villager 2.5 -62 3.5");
        host.run("/tp Dev 1.5 -60 1.5"); // both within reach
        host.run("look 0.5 -60.3 3.5");
        host.run("slot 3"); // bread: 1 damage
        host.run("attack");
        float hp = mob(a).m_21223_();
        // Bread deals 1, and the first hit after idling is scaled by 1.15, so 20 drops to 18.85; a
        // crit makes it 1 x 1.5 x 1.15 = 1.725, which leaves 18.275.
        assertTrue(Math.abs(hp - 18.85F) < 1e-3 || Math.abs(hp - 18.275F) < 1e-3, "x1.15 after idle (x1.5 on a crit): " + hp);
        // A second hit eight ticks later falls inside the same combo, so the HUD shows x2.
        host.run("tick 8");
        host.run("attack");
        assertTrue(host.run("hud").contains("x2 hud.epicclassmod.combo_label"));
        host.run("slot 0"); // the sword, fully charged each time
        // Makes up to ten charged sword swings, thirty ticks apart, and stops early once villager
        // a is gone or no longer alive.
        for (int i = 0; i < 10 && mob(a) != null && mob(a).m_6084_(); i++) { host.run("tick 30"); host.run("attack"); }
        assertTrue(mob(a) == null || !mob(a).m_6084_());
        // Villager b stands two blocks away, so the kill lowers its movement attribute from 0.5 to
        // 0.3, which is 0.5 x 0.6.
        assertEquals(0.3, mob(b).m_21133_(Attributes.f_22279_), 1e-6, "a kill slows mobs within 5 blocks by 40%");
        // After 45 more ticks the slow has worn off and the base 0.5 is back.
        host.run("tick 45");
        assertEquals(0.5, mob(b).m_21133_(Attributes.f_22279_), 1e-6);
        host.run("look 2.5 -60.3 3.5");
        host.run("attack"); // more than 40 ticks after the last hit: a new combo
        assertTrue(host.run("hud").contains("x1 hud.epicclassmod.combo_label"));
    }

    @Test
    @Order(2)
    void paladinTakesFortyPercentLessDamageAndHealsInItsSanctuary() throws InterruptedException {
        DashTest.nextClass();
        var dev = ConsoleHostTest.dev();
        // Falling from y -50 to the floor at -60 is ten blocks. Vanilla fall damage is the
        // distance minus 3, which is 7, and the paladin's reduction scales that by 0.6 to 4.2.
        host.run("/tp Dev 0.5 -50 0.5");
        host.run("tick 40");
        assertEquals(dev.m_21233_() - 7 * 0.6F, dev.m_21223_(), 1e-3, "a 10-block fall: 7 x 0.6");
        int ahead = DashTest.summon("minecraft:villager 0.5 -60 -12 {NoAI:1b}");
        host.run("slot 3"); // bread: six light hits give the 6 stacks
        // Each bread hit lands on a freshly summoned villager just ahead, so the counter stacks
        // six times before the dash.
        for (int i = 0; i < 6; i++) host.run("attack " + DashTest.summon("minecraft:villager 0.5 -60 2.5"));
        host.run("look " + ahead);
        float hp = dev.m_21223_();
        // The forward dash lands Dev toward the still villager, and the sanctuary forms there.
        // Over 140 ticks, 140 x 0.025 gives the 3.5 added to the health read just before the dash.
        DashTest.dash("F");
        host.run("tick 140");
        assertEquals(hp + 3.5F, dev.m_21223_(), 0.1, "0.025 a tick for 7 s in the zone where it landed");
    }

    @Test
    @Order(3)
    void berserkerLastStandSurvivesALethalHitThenEnds() throws InterruptedException {
        DashTest.nextClass("right", "right");
        var dev = ConsoleHostTest.dev();
        // A fall from y -30 is thirty blocks, or 27 damage, which is lethal, so Last Stand
        // triggers instead of death.
        host.run("/tp Dev 0.5 -30 0.5");
        String out = host.run("tick 60");
        assertTrue(out.contains("msg.epicclassmod.bers_last_stand"));
        // The action bar counts down the remaining seconds, starting at 7.
        assertTrue(out.contains("Last Stand §7- §f7"));
        assertEquals(1.0F, dev.m_21223_());
        assertTrue(dev.m_6084_());
        // Another 140 ticks run past the 7 s, Dev dies, and the respawn leaves a living player for
        // the next test.
        host.run("tick 140");
        assertTrue(dev.m_21224_(), "dead when the 7 s run out");
        host.run("respawn");
        assertTrue(ConsoleHostTest.dev().m_6084_());
    }

    @Test
    @Order(4)
    void reaperHitsRefillTheShadowStepGauge() throws InterruptedException {
        DashTest.nextClass("right", "right", "right");
        int v = DashTest.summon("minecraft:villager 0.5 -60 8");
        host.run("look " + v);
        // The dash spends the whole gauge and leaves 0 of 6; one hit then refills a single point.
        DashTest.dash("F");
        assertEquals("0/6", DashTest.sp());
        host.run("attack " + v);
        host.run("tick");
        assertEquals("1/6", DashTest.sp());
        host.run("/tp Dev 0.5 -60 0.5");
        host.run("/item replace entity Dev weapon.mainhand with epicfight:stone_dagger"); // the start kit's dagger
        int w = DashTest.summon("minecraft:warden 0.5 -60 2.5 {NoAI:1b}");
        String out = "";
        // The bleed is random, so each try attacks and then waits 20 ticks, up to 60 tries,
        // stopping at the first output that names the proc.
        for (int i = 0; i < 60 && !out.contains("reap_bleed_proc"); i++) out = host.run("attack " + w) + host.run("tick 20");
        assertTrue(out.contains("msg.epicclassmod.reap_bleed_proc"), "a dagger hit makes it bleed (15%)");
        float hp = mob(w).m_21223_();
        // Twenty-five ticks contain two bleed ticks of 0.5 each, so 1.0 is lost without any
        // further hit.
        host.run("tick 25");
        assertEquals(hp - 1.0F, mob(w).m_21223_(), 1e-3, "0.5 every 10 ticks, with no hit");
    }

    @Test
    @Order(5)
    void sorcererTakesLessPoisonDamage() throws InterruptedException {
        DashTest.nextClass("left", "left");
        var dev = ConsoleHostTest.dev();
        // Ten seconds is 200 ticks; the sorcerer cuts this by 5% to 190, and one tick has passed
        // by the time it is read, which gives 189.
        host.run("/effect give Dev minecraft:poison 10");
        assertEquals(189, dev.m_21124_(MobEffects.f_19614_).m_19557_(), "200 ticks x 0.95, one gone");
        host.run("tick 15"); // its first tick: 175, a multiple of 25
        assertEquals(dev.m_21233_() - 0.95F, dev.m_21223_(), 1e-3, "a poison tick: 1 x 0.95");
    }

    @Test
    @Order(6)
    void archerTakesLessDamageSprintingWithARevolver() throws InterruptedException {
        DashTest.nextClass("left");
        var dev = ConsoleHostTest.dev();
        host.run("/effect clear Dev"); // the sorcerer's poison
        host.run("/item replace entity Dev weapon.mainhand with epicclassmod:western_revolver");
        // Sprint is held through the fall with the revolver in hand, and the 7 fall damage is
        // scaled by 0.8 to 5.6.
        host.run("key sprint hold");
        float hp = dev.m_21223_();
        host.run("/tp Dev 0.5 -50 0.5");
        host.run("tick 40");
        host.run("key sprint release");
        assertEquals(hp - 7 * 0.8F, dev.m_21223_(), 1e-3, "a 10-block fall: 7 x 0.8 (Gunsmoke)");
    }
}
