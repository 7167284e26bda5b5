/*
 * Checks each support spell by learning it through SpellHost, casting it with key X and reading
 * health, effects, attributes and client render state from the shared static players. Only two
 * tests carry an @Order: JUnit runs the ordered ones by value and places unordered ones in
 * between, so the summon test runs first and summon_legion runs last because it relogs. clear()
 * runs after each test to kill zombies and wardens, let their deaths finish and refill mana, so
 * every test starts with full mana and no hostile mobs.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.client.ClientBerserkState;
import com.example.epicclassmod.client.ClientSummonState;
import com.example.epicclassmod.client.render.GuardianWardRenderer;
import com.example.epicclassmod.client.render.MagicShieldRenderer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 32: the support spells, cast by a sorcerer on itself and on Bob, who stands 7 blocks west of it. */
@TestMethodOrder(OrderAnnotation.class)
class SupportSpellsTest {
    static SpellHost s;
    /**
     * dev and bob are looked up once, which holds only because the one test that relogs runs last.
     */
    static ServerPlayer dev, bob;

    @BeforeAll
    static void start() {
        s = new SpellHost();
        // Bob stands at x −6.5, seven blocks west of where learn() places Dev at x 0.5.
        s.run("join Bob", "/tp Bob -6.5 -60 0.5");
        dev = SpellHost.dev();
        bob = SpellHost.player("Bob");
    }

    @AfterEach
    void clear() {
        // The 25 ticks let the killed mobs finish dying before the next test starts, and the fill
        // undoes this test's casts.
        s.run("/kill @e[type=minecraft:zombie]", "/kill @e[type=minecraft:warden]", "tick 25", "/ecm mana fill");
    }

    /** Bob falls from that height above the ground and lands where he stood. */
    static void dropBob(int blocks) {
        // Thirty ticks give the fall time to land, so health read afterwards is the value after
        // landing.
        s.run("/tp Bob -6.5 " + (-60 + blocks) + " 0.5", "tick 30");
    }

    @Test
    void guardianWardShieldsTheCasterOrThePlayerInTheCrosshair() {
        s.learn("guardian_ward");
        // The 30 ticks let the ward settle on Dev before the zombie is summoned next to it.
        s.run("key X", "tick 30");
        s.summon("minecraft:zombie", "0.5 -60 3");
        float hp = dev.m_21223_();
        s.run("tick 60");
        // Sixty ticks beside a zombie leave health unchanged because the ward soaks the hits.
        assertEquals(hp, dev.m_21223_());
        assertTrue(GuardianWardRenderer.localHpFrac() > 0);
        // After the zombie is gone and 500 ticks pass, look with Bob's entity id puts him in the
        // crosshair for the second cast.
        s.run("/kill @e[type=minecraft:zombie]", "tick 500", "look " + bob.m_19879_(), "key X", "tick 30");
        hp = bob.m_21223_();
        dropBob(15);
        assertEquals(hp, bob.m_21223_()); // the fall is soaked by the ward
    }

    @Test
    void magicShieldNeedsAShieldInTheOffhandAndSoaksFrontalBlows() {
        s.learn("magic_shield");
        assertTrue(s.run("key X").contains("message.epicclassmod.magic_shield.need_shield"));
        s.run("/item replace entity Dev weapon.offhand with minecraft:shield", "slot 6"); // an empty hand raises it
        assertTrue(s.run("key X").contains("message.epicclassmod.magic_shield.on"));
        Mob z = (Mob) s.summon("minecraft:zombie", "0.5 -60 3");
        // Waits until the zombie has picked Dev, so its blows come from the front once Dev faces
        // it.
        s.untilTargeted(z);
        float hp = dev.m_21223_();
        // Use holds the raised shield for 60 ticks while facing the zombie.
        s.run("look " + z.m_19879_(), "use hold 60");
        // The shield has taken damage without breaking.
        assertTrue(MagicShieldRenderer.localHpFrac() < 1 && MagicShieldRenderer.localHpFrac() > 0);
        assertTrue(dev.m_21223_() > hp - 1); // each blow loses 85%
        s.run("slot 0");
    }

    @Test
    void healMendsThePlayerInTheCrosshairOrTheCaster() {
        s.learn("heal");
        // The five-block drop costs Dev some health, which leaves room for the heal to be
        // measured.
        s.run("/tp Dev 0.5 -55 0.5", "tick 20");
        float hp = dev.m_21223_();
        s.run("key X");
        // On the caster the heal restores 30 % of max health, for example 6 of 20.
        assertEquals(hp + dev.m_21233_() * 0.3f, dev.m_21223_(), 0.01);
        dropBob(10);
        hp = bob.m_21223_();
        // With Bob in the crosshair the heal goes to him instead, for a flat 6.
        s.run("look " + bob.m_19879_(), "tick 40", "key X");
        assertEquals(hp + 6, bob.m_21223_(), 0.01);
    }

    @Test
    void healFieldHealsPlayersStandingInIt() {
        s.learn("heal_field");
        dropBob(10);
        float hp = bob.m_21223_();
        // The cast output must name the heal_field entity placed at Bob's feet.
        assertTrue(s.run("look -6.5 -60 0.5", "key X", "tick 50").contains("epicclassmod:heal_field"));
        s.run("tick 25");
        // Math.min caps the expected value at 20, so if the drop cost Bob less than 6 he is simply
        // back to full.
        assertEquals(Math.min(20, hp + 6), bob.m_21223_(), 0.01); // 6 a second
    }

    @Test
    void purifyClearsHarmfulEffectsFromThePickedOrLastPickedTarget() {
        s.learn("purify");
        s.summon("minecraft:warden", "0.5 -60 -8");
        s.run("tick 130"); // the warden darkens the players near it
        // One tick after aiming lets the pick register, and 14 ticks let the timed cast finish;
        // only Bob is cleared.
        s.run("look " + bob.m_19879_(), "tick 1", "key X", "tick 14");
        assertFalse(bob.m_21023_(MobEffects.f_216964_));
        assertTrue(dev.m_21023_(MobEffects.f_216964_));
        // 140 ticks let the warden darken both players again; looking at the sky picks no one, so
        // the cast falls to the last picked target, Bob, and Dev stays dark.
        s.run("tick 140", "look 0.5 100 0.5", "key X", "tick 14");
        assertFalse(bob.m_21023_(MobEffects.f_216964_));
        assertTrue(dev.m_21023_(MobEffects.f_216964_));
    }

    @Test
    void aquaLungAndSwiftnessGiveTheirEffects() {
        s.learn("aqua_lung");
        assertTrue(s.run("key X").contains("message.epicclassmod.aqua_lung.on"));
        assertTrue(dev.m_21023_(MobEffects.f_19608_));
        s.learn("swiftness");
        assertTrue(s.run("key X").contains("message.epicclassmod.swiftness.on"));
        assertEquals(0, dev.m_21124_(MobEffects.f_19596_).m_19564_());
    }

    @Test
    void berserkDoublesDamageAndDrainsHealthWhileItsGaugeRuns() {
        s.learn("berserk");
        double atk = dev.m_21133_(Attributes.f_22281_);
        float hp = dev.m_21223_(), max = dev.m_21233_();
        assertTrue(s.run("key X").contains("message.epicclassmod.berserk.on"));
        assertEquals(atk * 2, dev.m_21133_(Attributes.f_22281_), 1e-6);
        assertTrue(ClientBerserkState.endGameTime > 0);
        // After 200 ticks berserk ends, restoring the attack value and having drained 40 % of max
        // health in all, for example 8 of 20, while the client gauge end time returns to 0.
        assertTrue(s.run("tick 200").contains("message.epicclassmod.berserk.off"));
        assertEquals(hp - max * 0.4f, dev.m_21223_(), 0.05);
        assertEquals(atk, dev.m_21133_(Attributes.f_22281_), 1e-6);
        assertEquals(0, ClientBerserkState.endGameTime);
    }

    @Test
    @Order(1)
    void summonFightsForTheCasterAndTheNextCastDismissesIt() {
        s.learn("summon");
        s.run("look 0.5 -60 14", "key X", "tick 40");
        LivingEntity knight = SpellHost.mob("epicclassmod:summoned_knight");
        // While the knight is up, the client's summon end time lies past the current game time.
        assertTrue(ClientSummonState.endGameTime > dev.m_9236_().m_46467_());
        LivingEntity z = s.summon("minecraft:zombie", "0.5 -60 20"); // the knight stands between it and Dev
        s.run("tick 100");
        // Within 100 ticks the knight has killed the zombie.
        assertFalse(z.m_6084_());
        s.learn("summon_squad");
        // Casting summon_squad while the knight lives only dismisses it: no archer appears, and
        // the client end time is reset to 0.
        s.run("key X", "tick 80");
        assertFalse(knight.m_6084_());
        assertNull(SpellHost.mob("epicclassmod:summoned_archer")); // nothing new
        assertEquals(0, ClientSummonState.endGameTime);
    }

    @Test
    @Order(Integer.MAX_VALUE) // last: it logs out
    void summonLegionsWardenDarkensOthersButNotItsOwnerAndLeavesWithIt() {
        s.learn("summon_legion");
        // 120 ticks let the legion appear in front of Dev.
        s.run("look 0.5 -60 6", "key X", "tick 120");
        assertTrue(SpellHost.mob("epicclassmod:summoned_warden").m_6084_());
        assertTrue(SpellHost.mob("epicclassmod:summoned_archer").m_6084_());
        s.run("tick 130");
        // After 130 more ticks the legion's warden has darkened Bob but left its owner alone.
        assertTrue(bob.m_21023_(MobEffects.f_216964_));
        assertFalse(dev.m_21023_(MobEffects.f_216964_));
        // Logging out removes the caster's summons, so neither the warden nor the knight can be
        // found afterwards.
        s.run("relog");
        assertNull(SpellHost.mob("epicclassmod:summoned_warden"));
        assertNull(SpellHost.mob("epicclassmod:summoned_knight"));
    }
}
