/*
 * Drives the attack spells through a SpellHost, which runs typed inputs such as keys, staff use
 * held for a number of ticks, looks, ticks and server commands. It then checks warden health,
 * blocks and mana. The tests share one host and one world and run in the order their @Order values
 * set. Each test learns its spell first and summons a fresh warden. Expected health values follow
 * from the 500 starting health less the damage noted beside each check.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.spell.PlayerAim;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 30: the attack spells, cast by a sorcerer at wardens (500 health) and a villager. */
@TestMethodOrder(OrderAnnotation.class)
class AttackSpellsTest {
    /**
     * Created once in start; the player's position, perspective and mana carry over from one test
     * to the next.
     */
    static SpellHost s;

    @BeforeAll
    static void start() {
        s = new SpellHost();
    }

    static LivingEntity warden(String pos) {
        // Every warden is killed first, so SpellHost.mob can only find the new one at pos.
        s.run("/kill @e[type=minecraft:warden]", "/summon minecraft:warden " + pos);
        return SpellHost.mob("minecraft:warden");
    }

    static boolean air(int x, int y, int z) {
        // Reads the block at these coordinates in the player's current level; used to check
        // craters and raised ground.
        return SpellHost.dev().m_9236_().m_8055_(new BlockPos(x, y, z)).m_60795_();
    }

    @Test
    @Order(1)
    void zoldrakChargesOnTheStaffHitsHarderTheLongerAndFollowsTheAim() {
        s.learn("zoldrak");
        // The cast key alone is refused, because zoldrak only charges through the staff's use.
        assertTrue(s.run("key X").contains("message.epicclassmod.cast.staff_charge_only"));
        LivingEntity w = warden("0.5 -60 8");
        s.run("use hold 10");
        assertEquals(480, w.m_21223_(), 1); // 15 + 60 * ~10/120
        s.run("use hold 130");
        // 130 ticks is past the full charge, so the full 75 is dealt: 480 - 75 = 405, within 1.
        assertEquals(405, w.m_21223_(), 1); // full charge: 75
        s.run("key togglePerspective", "look " + w.m_19879_(), "tick 1");
        // With the warden's box grown by 0.31 on each side, the third-person aim point from
        // PlayerAim must lie inside it.
        assertTrue(w.m_20191_().m_82400_(0.31).m_82390_(PlayerAim.target(SpellHost.dev()))); // where the camera ray meets it
        float mana = PlayerMana.getMana(SpellHost.dev());
        s.run("look 0.5 100 8", "use hold 30"); // aimed at the sky: the beam still fires
        assertTrue(PlayerMana.getMana(SpellHost.dev()) < mana);
        // The shot at the sky misses, so health stays at 405.
        assertEquals(405, w.m_21223_(), 1);
        s.run("key togglePerspective");
    }

    @Test
    @Order(2)
    void multiZoldrakFiresFiveBeamsFromTheKeyAndChannelsOnTheStaff() {
        s.learn("multi_zoldrak");
        LivingEntity w = warden("0.5 -60 8");
        s.run("key X");
        assertEquals(50, w.m_21223_(), 1); // 5 x 90
        float mana = PlayerMana.getMana(SpellHost.dev());
        s.run("use hold 40");
        // The channel finishes off the warden that was left at 50 health.
        assertFalse(w.m_6084_());
        // Over 40 ticks of holding, the channel drains more than the effective cost of 430 + 10 *
        // 30 mana.
        assertTrue(mana - PlayerMana.getMana(SpellHost.dev()) > PlayerMana.effectiveCost(SpellHost.dev(), 430 + 10 * 30));
    }

    @Test
    @Order(3)
    void volleysFireOrbByOrbFromTheStaffOrAllAtOnceFromTheKey() {
        s.learn("flame_volley");
        LivingEntity w = warden("0.5 -60 8");
        s.run("use");
        assertEquals(500, w.m_21223_()); // the first use only raises the three orbs
        s.run("use", "use", "use");
        assertTrue(w.m_21223_() <= 482 && w.m_21223_() > 476); // 3 x 6, and maybe a little burning
        // A fifth use while the volley cools down is refused with a cooldown message.
        assertTrue(s.run("use").contains("message.epicclassmod.cast.cooldown"));
        s.learn("dark_volley");
        // Summoning this warden kills w, so the dark volley hits a target at full health.
        LivingEntity d = warden("0.5 -60 8");
        s.run("key X");
        assertEquals(446, d.m_21223_(), 0.01); // six shots of 9, each blinding
        assertTrue(d.m_21023_(MobEffects.f_19610_));
    }

    @Test
    @Order(4)
    void upheavalRaisesTheGroundAndThrowsWhatStandsOnIt() {
        s.learn("upheaval");
        LivingEntity w = warden("0.5 -60 6");
        s.run("look 0.5 -60 6", "key X", "tick 42");
        // 42 ticks after the cast the ground has risen under the warden and lifted it more than 2
        // blocks above -60.
        assertTrue(w.m_20186_() > -58);
        assertFalse(air(0, -59, 6));
        s.run("tick 80");
        // 80 ticks later the raised block at y -59 is gone again.
        assertTrue(air(0, -59, 6));
        // on a pillar, looking out over the void: no ground, so the cast gives back what it took
        s.run("tick 120", "/setblock 0 20 0 minecraft:stone", "/tp Dev 0.5 21 0.5", "look 30.5 22.6 0.5");
        // Mana is read before the cast; afterwards it may differ only by the regeneration below.
        float mana = PlayerMana.getMana(SpellHost.dev());
        assertTrue(s.run("key X", "tick 45").contains("message.epicclassmod.upheaval.no_ground"));
        assertEquals(mana + 46 * 0.15F, PlayerMana.getMana(SpellHost.dev()), 0.5, "only the regen of 46 ticks (floats near 100000)");
    }

    @Test
    @Order(5)
    void skywardLeapChargesLaunchesAndPlunges() {
        s.learn("skyward_leap");
        float hp = SpellHost.dev().m_21223_();
        LivingEntity w = warden("3 -60 0");
        s.run("look 0.6 100 0.5", "key X hold", "tick 100", "key X release", "tick 8");
        // After a 100-tick charge and the release, the player is above y -45 within 8 ticks.
        assertTrue(SpellHost.dev().m_20186_() > -45);
        s.run("attack", "tick 10");
        // Attacking in the air starts the plunge, and 10 ticks later the player is back on the
        // floor at y -60.
        assertEquals(-60, SpellHost.dev().m_20186_(), 0.01);
        assertEquals(hp, SpellHost.dev().m_21223_()); // no fall damage
        assertEquals(488, w.m_21223_()); // the plunge: 12
        s.run("tick 40"); // the landing holds the hands still for 34 ticks
    }

    @Test
    @Order(6)
    void meteorFallsOnTheAimedGround() {
        s.learn("meteor");
        LivingEntity w = warden("0.5 -60 20");
        s.run("/setblock 0 -2 20 minecraft:stone"); // a roof where the meteor's middle starts, 58 up
        s.run("look 0.5 -60 20", "key X", "tick 220");
        assertTrue(w.m_21223_() < 360, "" + w.m_21223_()); // 100 x (0.6 + 1 - d / 15) and burning
        assertTrue(air(0, -61, 20)); // the crater
        assertFalse(air(0, -2, 20)); // the roof stays
    }

    @Test
    @Order(7)
    void celestialDescentRainsLightSwordsOnEnemies() {
        s.learn("celestial_descent");
        LivingEntity w = warden("0.5 -60 9");
        // The output of the 300 ticks names the light sword entity.
        assertTrue(s.run("look 0.5 -60 9", "key X", "tick 300").contains("epicclassmod:light_sword"));
        assertTrue(w.m_21223_() < 500);
    }

    @Test
    @Order(8)
    void orbitalBeamBurnsAndCarvesItsTarget() {
        s.learn("orbital_beam");
        LivingEntity w = warden("0.5 -60 14");
        // The aim is at z 9 while the warden stands at z 14. Even so, the beam brings the warden
        // under 200 health and clears the block at the aimed spot.
        s.run("look 0.5 -60 9", "key X", "tick 600");
        assertTrue(w.m_21223_() < 200);
        assertTrue(air(0, -61, 9));
    }
}
