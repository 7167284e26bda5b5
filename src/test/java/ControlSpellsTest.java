/*
 * Casts control spells as a sorcerer through a SpellHost and checks their effects on zombies, a
 * villager and the player. The tests run in no set order and share one host. After each test,
 * clear kills every zombie and villager and waits 25 ticks, so the next test starts without
 * leftover mobs. Each test learns its spell, summons what it needs and casts with X or a key bound
 * to the spell.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.client.ClientDisguiseState;
import com.example.epicclassmod.client.render.LevitationCircleRenderer;
import com.example.epicclassmod.data.PlayerSpells;
import com.example.epicclassmod.spell.ShadowmeldSpell;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 31: the control spells, cast by a sorcerer among zombies. */
class ControlSpellsTest {
    static SpellHost s;

    @BeforeAll
    static void start() {
        s = new SpellHost();
    }

    @AfterEach
    void clear() {
        s.run("/kill @e[type=minecraft:zombie]", "/kill @e[type=minecraft:villager]", "tick 25");
    }

    @Test
    void tauntSlowsTheEnemiesInRangeAndTurnsThemOnTheCaster() {
        s.learn("taunt");
        Mob near = (Mob) s.summon("minecraft:zombie", "0.5 -60 6");
        LivingEntity villager = s.summon("minecraft:villager", "3.5 -60 3");
        LivingEntity far = s.summon("minecraft:zombie", "0.5 -60 20");
        s.run("key X");
        assertEquals(2, near.m_21124_(MobEffects.f_19597_).m_19564_()); // Slowness III
        // The near zombie now targets the caster.
        assertEquals(SpellHost.dev(), near.m_5448_());
        // The zombie 20 blocks away and the villager get no slowness.
        assertFalse(far.m_21023_(MobEffects.f_19597_) || villager.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void bindHoldsTheMobInTheCrosshairAndRefusesWithoutOne() {
        s.learn("bind");
        // With nothing in the crosshair, the cast is refused.
        assertTrue(s.run("key X").contains("message.epicclassmod.bind.no_target"));
        LivingEntity z = s.summon("minecraft:zombie", "0.5 -60 6");
        s.run("look " + z.m_19879_(), "key X");
        double at = z.m_20189_();
        s.run("tick 40");
        // 40 ticks later its z has not moved by more than 0.01.
        assertEquals(at, z.m_20189_(), 0.01);
        // Slowness amplifier 9, which is level X.
        assertEquals(9, z.m_21124_(MobEffects.f_19597_).m_19564_());
    }

    @Test
    void levitationGrantsSlowFlightUntilTheCasterIsHurt() {
        s.learn("levitation");
        s.run("key X");
        var dev = SpellHost.dev();
        // Both ability flags are set, and the flying speed is 0.03.
        assertTrue(dev.m_150110_().f_35936_ && dev.m_150110_().f_35935_);
        assertEquals(0.03f, dev.m_150110_().m_35942_());
        assertTrue(LevitationCircleRenderer.isActive(dev.m_19879_()));
        s.summon("minecraft:zombie", "0.5 -60 2");
        // Ticks one at a time, 100 at most, until the nearby zombie's hit lowers the player's
        // health.
        for (float hp = dev.m_21223_(), i = 0; i < 100 && dev.m_21223_() == hp; i++) s.run("tick");
        // Taking the hit ends the flight.
        assertFalse(dev.m_150110_().f_35936_);
        assertFalse(dev.m_21023_(MobEffects.f_19591_)); // no soft landing when hurt
    }

    @Test
    void polymorphPicksAMobOnTheWheelAndRevertsOnShiftC() {
        s.learn("polymorph");
        // After 60 ticks the transform wheel screen is open.
        assertTrue(s.run("key X", "tick 60").contains("[screen] TransformWheelScreen"));
        s.run("click 143 116"); // the pig, left of the wheel's centre
        var dev = SpellHost.dev();
        assertEquals("pig", PlayerSpells.getDisguiseMob(dev));
        assertTrue(ClientDisguiseState.isDisguised(dev.m_19879_()));
        // As a pig, movement speed is 0.085, against the 0.1 restored after reverting.
        assertEquals(0.085, dev.m_21051_(Attributes.f_22279_).m_22135_(), 1e-6);
        Mob z = (Mob) s.summon("minecraft:zombie", "0.5 -60 4");
        s.run("tick 20", "key polymorph_sound");
        // After 20 ticks in disguise and the sound key, the zombie has no target.
        assertNull(z.m_5448_());
        s.run("key polymorph_revert");
        assertFalse(PlayerSpells.isDisguised(dev) || ClientDisguiseState.isDisguised(dev.m_19879_()));
        assertEquals(0.1, dev.m_21051_(Attributes.f_22279_).m_22135_(), 1e-6);
    }

    @Test
    void shadowmeldShakesOffTheMobsUntilItEnds() {
        s.learn("shadowmeld");
        Mob z = (Mob) s.summon("minecraft:zombie", "0.5 -60 12");
        // Waits until the zombie targets the player, so the cast has something to shake off.
        s.untilTargeted(z);
        assertTrue(s.run("key X").contains("message.epicclassmod.shadowmeld.on"));
        assertTrue(ShadowmeldSpell.isVanished(SpellHost.dev()));
        s.run("tick 20");
        assertNull(z.m_5448_());
        // The end message comes within 130 more ticks, 150 after the cast, and then the zombie can
        // target the player again.
        assertTrue(s.run("tick 130").contains("message.epicclassmod.shadowmeld.off"));
        s.untilTargeted(z);
    }
}
