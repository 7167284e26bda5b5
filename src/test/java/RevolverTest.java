/*
 * Tests the western revolver as an archer aiming at a warden ten blocks ahead. It reads server
 * state through RevolverAmmo, HeadshotAim, DeadeyeState and GunslingerPassives, and client state
 * through ClientGunCooldowns and ClientHeadshotTarget. Setup picks the archer, raises the level
 * and builds a two-block wall behind the warden. The tests run in order on one gun whose ammo
 * carries over: a combo shot leaves 11 of 12, key C refills it, a fan spends six, and the next fan
 * empties the gun and reloads it. Later tests fill the Deadeye meter, try blocked interactions,
 * switch to a second revolver, and check that taking damage ends the headshot aim.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.client.ClientGunCooldowns;
import com.example.epicclassmod.client.ClientHeadshotTarget;
import com.example.epicclassmod.integration.epicfight.EfCombat;
import com.example.epicclassmod.item.DeadeyeState;
import com.example.epicclassmod.item.GunCooldowns;
import com.example.epicclassmod.item.HeadshotAim;
import com.example.epicclassmod.item.RevolverAmmo;
import com.example.epicclassmod.item.RevolverThrow;
import com.example.epicclassmod.passives.GunslingerPassives;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 35: an archer's western revolver against a warden (a still target) ten blocks ahead. */
@TestMethodOrder(OrderAnnotation.class)
class RevolverTest {
    static ConsoleHost host;
    /**
     * Entity id of the warden that every test aims at.
     */
    static int warden;

    @BeforeAll
    static void archerFacingAWarden() throws InterruptedException {
        host = new ConsoleHost();
        host.start();
        archer(host);
        host.run("/ecm level set 20"); // the Deadeye passive
        warden = summon(host, "minecraft:warden 0.5 -60 10");
        // The wall stands at z 12, two blocks behind the warden at z 10, and is two blocks high.
        host.run("/setblock 0 -60 12 minecraft:stone"); // a wall stops the knockback of the hits
        host.run("/setblock 0 -59 12 minecraft:stone");
    }

    /** Picks the archer (the class left of the first) and closes the intro dialogue; slot 0 holds its revolver. */
    static void archer(ConsoleHost host) throws InterruptedException {
        host.run("/class open");
        host.run("key left");
        host.run("key enter");
        Thread.sleep(2600); // the intro opens 2.5 s (wall clock) after the choice
        assertTrue(host.run("tick").contains("[screen] DialogueScreen"));
        host.run("close");
    }

    static int summon(ConsoleHost host, String what) {
        // Takes the first number after [entity] in the summon output, whatever the entity type.
        Matcher m = Pattern.compile("\\[entity\\] (\\d+) ").matcher(host.run("/summon " + what));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /**
     * The stack Dev holds now, read at every call, so after the slot change in the Rosethorn test
     * it reads the second gun.
     */
    static ItemStack gun() { return ConsoleHostTest.dev().m_21205_(); }

    static float hp(int id) { return ((LivingEntity) ConsoleHostTest.dev().m_9236_().m_6815_(id)).m_21223_(); }

    @Test
    @Order(1)
    void attackFiresTheComboShot() {
        host.run("look " + warden);
        float before = hp(warden);
        host.run("attack");
        // Thirty ticks let the shot resolve before ammo and health are compared; 12 rounds minus
        // the one fired leaves 11.
        host.run("tick 30");
        assertEquals(11, RevolverAmmo.get(gun()));
        assertTrue(hp(warden) < before);
    }

    @Test
    @Order(2)
    void keyCReloadsAGunNotFull() {
        host.run("key C");
        host.run("tick 5");
        // Five ticks after key C, the count is back at the capacity of 12.
        assertEquals(12, RevolverAmmo.get(gun()));
    }

    @Test
    @Order(3)
    void holdingUseFansTheHammerAndItsCooldownReachesTheHud() {
        host.run("look " + warden);
        float before = hp(warden);
        // Holding use for ten ticks fans six rounds, taking the gun from 12 to 6. Five hits of at
        // least 4 each remove 20 or more health.
        host.run("use hold 10");
        host.run("tick 10");
        assertEquals(6, RevolverAmmo.get(gun()));
        assertTrue(hp(warden) <= before - 5 * 4, "five of the six rounds hit");
        // The cooldown end the client received for the RAMPAGE kind, found by its ordinal, must
        // lie after the client world's current time.
        long now = Minecraft.m_91087_().f_91073_.m_46467_();
        assertTrue(ClientGunCooldowns.endOf(GunCooldowns.Kind.RAMPAGE.ordinal()) > now);
        host.run("use hold 10"); // on cooldown: no second fan
        assertEquals(6, RevolverAmmo.get(gun()));
    }

    @Test
    @Order(4)
    void theRoundThatEmptiesTheGunStartsTheReload() {
        // Sixty ticks wait out the fan's cooldown before the second fan.
        host.run("tick 60");
        host.run("look " + warden);
        host.run("use hold 10");
        host.run("tick 10");
        // Six more rounds empty the gun, and the round that empties it starts the reload, so ten
        // ticks later it reads 12 again.
        assertEquals(12, RevolverAmmo.get(gun()));
    }

    @Test
    @Order(5)
    void keyYArmsTheHeadshotAndItsTargetReachesTheHud() {
        host.run("look " + warden);
        host.run("key Y");
        host.run("tick 2");
        assertTrue(HeadshotAim.isAiming(ConsoleHostTest.dev()));
        assertEquals(warden, ClientHeadshotTarget.get());
        host.run("key Y");
        assertFalse(HeadshotAim.isAiming(ConsoleHostTest.dev()));
        // Toggling the aim off resets the client's target to -1, meaning no target.
        assertEquals(-1, ClientHeadshotTarget.get());
    }

    @Test
    @Order(6)
    void hitsFillTheDeadeyeMeterAndDeadeyeFiresAtTheMarkedTarget() throws Exception {
        var dev = ConsoleHostTest.dev();
        // Fans again after each 60-tick wait, at most ten times, until the meter reaches 30.
        for (int i = 0; i < 10 && GunslingerPassives.deadeyeStack(dev) < 30; i++) {
            host.run("tick 60");
            host.run("look " + warden);
            host.run("use hold 10");
        }
        assertEquals(30, GunslingerPassives.deadeyeStack(dev));
        host.run("tick 20");
        host.run("key U");
        assertTrue(DeadeyeState.isActive(dev));
        host.run("tick 90"); // the warden's mark fills (its health makes it slow)
        float before = hp(warden);
        // The attack goes through the server-side path MixinsTest uses; Deadeye ends once the shot
        // resolves.
        MixinsTest.attackOnServer(); // the attack click, through the basic attack mixin
        host.run("tick 10");
        assertFalse(DeadeyeState.isActive(dev));
        assertTrue(hp(warden) < before);
    }

    @Test
    @Order(7)
    void noMiningAndNoOffHandUseWithTheRevolver() {
        var dev = ConsoleHostTest.dev();
        var mine = new PlayerInteractEvent.LeftClickBlock(dev, new BlockPos(0, -61, 3), Direction.UP,
                PlayerInteractEvent.LeftClickBlock.Action.START);
        // Forge's post returns true when a listener cancels the event: mining and off-hand use are
        // cancelled, and main-hand use is not.
        assertTrue(MinecraftForge.EVENT_BUS.post(mine));
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(dev, InteractionHand.OFF_HAND)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(dev, InteractionHand.MAIN_HAND)));
    }

    @Test
    @Order(8)
    void theRosethornThrowsItsGunsOnTheFourthAttackAndVolleysFromASprint() {
        var dev = ConsoleHostTest.dev();
        // The second revolver goes into slot 5, and selecting that slot makes gun() read it.
        host.run("/give Dev epicclassmod:rosethorn_revolver");
        host.run("slot 5");
        host.run("look " + warden);
        var animator = EpicFightTest.patch(dev).getAnimator();
        // Attacks until the animator plays the fourth combo animation, at most 30 presses; ammo
        // and health are read at that point.
        for (int i = 0; i < 30 && animator.getPlayingAnimation() != EfCombat.EPIC_GUN_COMBO4; i++) host.run("attack");
        int ammo = RevolverAmmo.get(gun());
        float before = hp(warden);
        host.run("tick 40");
        // Forty ticks later, the throw has used RevolverThrow.SHOTS rounds.
        assertEquals(ammo - RevolverThrow.SHOTS, RevolverAmmo.get(gun()));
        assertTrue(hp(warden) < before);
        // Reloads to capacity so the volley's cost below counts from a full gun.
        host.run("key C");
        host.run("tick 5");
        dev.m_6858_(true); // the sprint key (the host sends no movement input)
        host.run("attack");
        dev.m_6858_(false);
        // A sprinting attack plays the air revolver animation instead of the combo.
        assertEquals(EfCombat.REVOLVER_AIR, animator.getPlayingAnimation());
        before = hp(warden);
        host.run("tick 40");
        // The volley spends six rounds from capacity.
        assertEquals(RevolverAmmo.capacity(gun()) - 6, RevolverAmmo.get(gun()));
        assertTrue(hp(warden) < before);
    }

    @Test
    @Order(9)
    void aHitBreaksTheAim() {
        host.run("look " + warden);
        host.run("key Y");
        assertTrue(HeadshotAim.isAiming(ConsoleHostTest.dev()));
        summon(host, "minecraft:zombie 0.5 -60 2");
        // A zombie two blocks ahead attacks Dev; the loop waits in 5-tick steps, at most 50 ticks,
        // until the aim breaks.
        for (int i = 0; i < 10 && HeadshotAim.isAiming(ConsoleHostTest.dev()); i++) host.run("tick 5");
        assertTrue(ConsoleHostTest.dev().m_21223_() < ConsoleHostTest.dev().m_21233_());
        assertFalse(HeadshotAim.isAiming(ConsoleHostTest.dev()));
        // Removes the zombie so no mob keeps attacking after the test.
        host.run("/kill @e[type=minecraft:zombie]");
    }
}
