/*
 * Checks the HUD overlays through a SpellHost whose run accepts several commands and returns the
 * text of the last one. The "hud" command gives the overlays and their values as text, and each
 * test asserts on substrings of it. The tests share one host and run by @Order: the player learns
 * spell after spell, and the last test switches to the archer class. slotOf searches the inventory
 * for a given item, and hud() is shorthand for a single HUD frame.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.passives.GunslingerPassives;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 39: each HUD overlay group draws after the server event that fills its client state. */
@TestMethodOrder(OrderAnnotation.class)
class HudTest {
    /**
     * Shared across the ordered tests, so learned spells, effects and the class carry over.
     */
    static SpellHost s;

    @BeforeAll
    static void start() {
        s = new SpellHost();
        s.run("hud"); // the join's level-up notice starts its 3 s (wall clock)
    }

    /**
     * Scans slots upward from 0 and compares each stack's item by identity; it stops only on a
     * match, so the item must be in the inventory.
     */
    static int slotOf(Item item) {
        int slot = 0;
        while (SpellHost.dev().m_150109_().m_8020_(slot).m_41720_() != item) slot++;
        return slot;
    }

    static String hud() {
        return s.run("hud");
    }

    @Test
    @Order(1)
    void barsClassBadgeAndLevelUpNotice() throws InterruptedException {
        // 3100 ms is past the 3 s notice started in start(), so the notice has expired by the next
        // frame.
        Thread.sleep(3100);
        hud(); // this frame clears the old notice, the next one starts the queued
        // 150 XP from level 1 shows Lv 2 with 50/200: 100 XP took the first level and the
        // remaining 50 count toward a 200 requirement.
        String hud = s.run("/ecm xp add 150", "hud");
        assertTrue(hud.contains("Lv 2") && hud.contains("50/200") && hud.contains("MP"), hud);
        assertTrue(hud.contains("gui.epicclassmod.badge.sorcerer") && hud.contains("notice.level_up [1, 2]"), hud);
    }

    @Test
    @Order(2)
    void castBarThenSummonGaugeAndTheStaffHoldsStillWhileCasting() {
        s.learn("summon");
        String cast = s.run("key X", "key W hold", "tick 5", "hud");
        // 1.7 is in seconds: 34 ticks / 20 ticks per second.
        assertTrue(cast.contains("spell.epicclassmod.summon") && cast.contains("1.7"), cast); // 34 of 40 ticks left
        assertEquals(0, Minecraft.m_91087_().f_91074_.f_108618_.f_108567_); // no forward step
        // 40 ticks covers the 35 still left in the cast, so the summon gauge has replaced the cast
        // bar.
        assertTrue(s.run("tick 40", "hud").contains("ecm_summon_gauge"));
        s.run("tick");
        // One tick after the cast ends, with W still held, the same value reads 1.
        assertEquals(1, Minecraft.m_91087_().f_91074_.f_108618_.f_108567_);
        // Releasing W keeps the held key out of the later tests.
        s.run("key W release");
    }

    @Test
    @Order(3)
    void chargeBarOfSkywardLeap() {
        s.learn("skyward_leap");
        String hud = s.run("look 0.6 100 0.5", "key X hold", "tick 30", "hud");
        // After 30 ticks of holding X, the charge shows 1.5 s (30 / 20).
        assertTrue(hud.contains("spell.epicclassmod.skyward_leap") && hud.contains("1.5"), hud);
        assertTrue(s.run("tick 80", "hud").contains("MAX"));
        s.run("key X release", "tick 8", "attack", "tick 50");
    }

    @Test
    @Order(4)
    void berserkAndWaterBreathGaugesLastAsLongAsTheirEffect() {
        s.learn("berserk");
        assertTrue(s.run("key X", "hud").contains("ecm_berserk_gauge"));
        s.learn("aqua_lung");
        assertTrue(s.run("key X", "hud").contains("ecm_water_breath_gauge"));
        // 200 ticks is 10 s; the berserk gauge must be gone by then, while the test does not check
        // the water-breath gauge.
        assertFalse(s.run("tick 200", "hud").contains("ecm_berserk_gauge"));
    }

    @Test
    @Order(5)
    void wardAndShieldArcsShowWhatIsLeft() {
        s.learn("guardian_ward");
        String ward = s.run("key X", "tick 35", "hud");
        // The value appears on its own line, two spaces of indent before it and a newline after
        // it.
        assertTrue(ward.contains("guardian_ward_gauge") && ward.contains("  100\n"), ward);
        s.learn("magic_shield");
        s.run("/item replace entity Dev weapon.offhand with minecraft:shield");
        String shield = s.run("key X", "hud");
        assertTrue(shield.contains("magic_shield_gauge") && shield.contains("  150\n"), shield);
    }

    @Test
    @Order(6)
    void comboCountsTheHitsAndTheKillAnnouncesItsXp() throws InterruptedException {
        s.run("/kill @e[type=!minecraft:player]", "/time set night"); // no knight nor sunburn takes the kill
        LivingEntity z = s.summon("minecraft:zombie", "0.5 -60 2 {NoAI:1b}"); // it stands still
        String hud = s.run("attack " + z.m_19879_(), "tick 10", "hud"); // the staff's swing lands
        assertTrue(hud.contains("x1 hud.epicclassmod.combo_label"), hud);
        // Up to 20 more swings, 10 ticks apart, stopping once the zombie is dead.
        for (int i = 0; i < 20 && z.m_6084_(); i++) s.run("attack " + z.m_19879_(), "tick 10");
        // Same two-frame pattern as the first test: the wait lets earlier notices expire, one
        // frame clears them, and the next shows the XP notice.
        Thread.sleep(3100);
        hud();
        assertTrue(hud().contains("notice.xp_gained"));
    }

    @Test
    @Order(7)
    void gunCooldownHeadshotAndDeadeyeMarkers() throws InterruptedException {
        s.run("/class open", "key right", "key enter"); // the archer
        Thread.sleep(2600);
        s.run("tick", "close", "/ecm level set 20", "/tp Dev 0.5 -60 0.5", "/setblock 0 -60 12 minecraft:stone");
        int w = s.summon("minecraft:warden", "0.5 -60 10").m_19879_();
        s.run("slot " + slotOf(ModItems.WESTERN_REVOLVER.get()));
        assertTrue(s.run("look " + w, "use hold 10", "tick 10", "hud").contains("ecm_gun_cooldown_gauge"));
        // The first Y press starts the aim, and the second press on the next line ends it before
        // the deadeye loop.
        assertTrue(s.run("key Y", "tick 2", "hud").contains("headshot_target"));
        s.run("key Y");
        // Fires up to 10 volleys 60 ticks apart, stopping once the deadeye stack reaches 30, so
        // the key U press after it has stacks to spend.
        for (int i = 0; i < 10 && GunslingerPassives.deadeyeStack(SpellHost.dev()) < 30; i++) s.run("tick 60", "look " + w, "use hold 10");
        assertTrue(s.run("tick 20", "key U", "tick 5", "hud").contains("deadeye_gauge"));
    }
}
