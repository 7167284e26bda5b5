/*
 * Checks the Epic Fight integration by driving one ConsoleHost with text commands and then reading
 * animator, patch and renderer state. The host is built once in @BeforeAll, which picks a class
 * from the menu and dismisses its intro. Tests run by their @Order values (1, 2, 3), not in
 * declaration order, and they share the player's inventory, level and placed blocks. The slot
 * numbers in the comments follow from that order: order 1's gives fill slots 6 and 7, so order 2's
 * scroll lands in slot 8. patch() and playing() read the dev player's Epic Fight state for the
 * assertions.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.init.ModEntities;
import com.example.epicclassmod.integration.epicfight.EfCombat;
import com.example.epicclassmod.integration.epicfight.NpcQuestGiverEfRenderer;
import com.example.epicclassmod.integration.epicfight.NpcQuestGiverPatch;
import com.example.epicclassmod.world.entity.NpcQuestGiverEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Job 42: the weapon presets of the revolvers, the sorcerer's casting pose, the quest-giver NPC's patch. */
@TestMethodOrder(OrderAnnotation.class)
class EpicFightTest {
    /**
     * Shared by every test, so inventory, blocks and level set in one test are still there in the
     * next.
     */
    static ConsoleHost host;

    /**
     * Runs once before all tests; the two left presses move the class menu selection before enter
     * confirms it.
     */
    @BeforeAll
    static void sorcerer() throws InterruptedException {
        host = new ConsoleHost();
        host.start();
        host.run("key left");
        host.run("key left");
        host.run("key enter"); // a sorcerer, with a staff in slot 0
        // 2600 ms leaves 100 ms over the intro's 2.5 s delay; the tick lets the intro open and
        // close dismisses it.
        Thread.sleep(2600); // the intro opens 2.5 s (wall clock) after the choice
        host.run("tick");
        host.run("close");
    }

    /**
     * The results are used directly, so every entity passed here is expected to carry a
     * LivingEntityPatch.
     */
    static LivingEntityPatch<?> patch(LivingEntity e) {
        return EpicFightCapabilities.getEntityPatch(e, LivingEntityPatch.class);
    }

    /**
     * The returned animation is compared against the EfCombat constants with equals or ==.
     */
    static Object playing() {
        return patch(ConsoleHostTest.dev()).getAnimator().getPlayingAnimation();
    }

    @Test
    @Order(1)
    void eachRevolverAttacksWithTheComboOfItsPreset() {
        host.run("/give Dev epicclassmod:western_revolver"); // slot 6
        host.run("/give Dev epicclassmod:rosethorn_revolver"); // slot 7
        host.run("slot 6");
        host.run("attack");
        assertEquals(EfCombat.REVOLVER_COMBO1, playing());
        host.run("tick 40");
        host.run("slot 7");
        host.run("attack");
        assertEquals(EfCombat.EPIC_GUN_COMBO1, playing());
        host.run("tick 40");
    }

    @Test
    @Order(3)
    void theQuestGiverNpcsGetTheirPatchAiAndRenderer() {
        host.run("/setblock 5 -60 5 epicclassmod:archer_block"); // a job master's marker
        host.run("tick 100");
        host.run("/summon minecraft:zombie 0.5 -60 3");
        host.run("tick 5");
        // Each entry is "npcId motion", so a failed assertion prints the state of every NPC found.
        List<String> motions = new ArrayList<>();
        for (var e : ConsoleHostTest.dev().m_284548_().m_8583_()) {
            if (e instanceof NpcQuestGiverEntity npc) {
                // Only quest-giver NPCs are checked; the summoned zombie and any other entity are
                // skipped.
                assertInstanceOf(NpcQuestGiverPatch.class, patch(npc));
                motions.add(npc.getNpcId() + " " + patch(npc).getCurrentLivingMotion());
            }
        }
        assertTrue(motions.contains("job_master_archer " + LivingMotions.CONFRONT), motions.toString());
        assertTrue(motions.contains("archer_sub " + LivingMotions.CHASE), "a sub chases the zombie: " + motions);
        // Looked up on the client through ClientEngine for the registered NPC entity type.
        assertInstanceOf(NpcQuestGiverEfRenderer.class,
                ClientEngine.getInstance().renderEngine.getEntityRenderer(ModEntities.NPC_QUEST_GIVER.get()));
        // This test runs last (order 3), and the kill clears the zombie it summoned.
        host.run("/kill @e[type=minecraft:zombie]");
    }

    @Test
    @Order(2)
    void aTimedSpellPlaysTheCastingPoseUntilItIsCast() {
        host.run("/ecm level set 10");
        host.run("/give Dev epicclassmod:spell_scroll_purify"); // slot 8
        host.run("slot 8");
        host.run("use"); // learn purify
        host.run("close");
        host.run("/setblock 0 -60 2 epicclassmod:magic_table");
        host.run("look 0.5 -59.5 2.5");
        host.run("use");
        host.run("click 284 236 shift"); // the scroll (hotbar slot 8) into the first spell slot
        host.run("close");
        // The look target sits at y -60, below eye height, which gives the downward look the chest
        // assertion relies on.
        host.run("look 0.5 -60 -5");
        host.run("slot 0");
        host.run("use"); // purify: a 14-tick cast
        // Right after use, the animation may still be the entry pose or already its hold phase, so
        // either one passes.
        assertTrue(playing() == EfCombat.SORCERER_CASTING || playing() == EfCombat.SORCERER_CASTING_HOLD);
        host.run("tick 5");
        assertEquals(EfCombat.SORCERER_CASTING_HOLD, playing());
        // A unit quaternion with |w| = 1 is no rotation, so |w| < 0.999 proves the chest joint is
        // turned.
        var chest = patch(ConsoleHostTest.dev()).getAnimator().getPose(1F).orElseEmpty("Chest").rotation();
        assertTrue(Math.abs(chest.w) < 0.999F, "the casting pose bends the chest to the downward look");
        // 5 + 15 = 20 ticks is past the 14-tick cast, so neither casting animation may still play.
        host.run("tick 15");
        assertFalse(playing() == EfCombat.SORCERER_CASTING || playing() == EfCombat.SORCERER_CASTING_HOLD);
    }
}
