/*
 * Drives one sorcerer session through the console host to check getting, slotting and casting
 * spells, with @Order fixing the order because each test leans on what the earlier ones leave.
 * Tests 2 and 3 learn scrolls into hotbar slots 6 to 8, test 4 moves heal, purify and swiftness
 * into table slots 0 to 2, and the active slot, mana and cooldowns carry from one cast test into
 * the next. The static host is started once, and dev() and mana() read the server-side player
 * afresh on each call. scrolls() counts scrolls both held and lying in the world, so a drop is
 * seen whether or not it was picked up.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.client.ClientManaState;
import com.example.epicclassmod.client.ClientSpells;
import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.PlayerSpellCooldowns;
import com.example.epicclassmod.data.PlayerSpells;
import com.example.epicclassmod.item.SpellScrollItem;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 27-29: getting spells, slotting them and casting them (a sorcerer: staff in slot 0). */
@TestMethodOrder(OrderAnnotation.class)
class SpellsTest {
    /**
     * Shared by every test and started once in start(), so all tests run in the same world and
     * session.
     */
    static ConsoleHost host;

    @BeforeAll
    static void start() throws InterruptedException {
        host = new ConsoleHost();
        host.start();
        // Two left presses move the class-select cursor onto the sorcerer tile before enter
        // confirms it; the suite depends on that grid layout.
        host.run("key left");
        host.run("key left");
        host.run("key enter"); // the sorcerer
        Thread.sleep(2600); // the intro dialogue opens 2.5 s (wall clock) later; the player closes it
        // Fails early if the dialogue has not opened, since the close below and every later click
        // assume it was there.
        assertTrue(host.run("tick").contains("[screen] DialogueScreen"));
        host.run("close");
    }

    static ServerPlayer dev() { return ConsoleHostTest.dev(); }

    /** Spell scrolls held by the player plus those lying in the world. */
    static long scrolls() {
        ServerPlayer dev = dev();
        // Counts stacks, not items: each inventory stack holding a SpellScrollItem adds one
        // however large it is, and so does each nearby item entity carrying one. A scroll that
        // drops and is then picked up moves from the second count to the first, so the total does
        // not change.
        long held = dev.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() instanceof SpellScrollItem).count();
        return held + dev.m_9236_().m_6443_(ItemEntity.class, dev.m_20191_().m_82400_(64),
                e -> e.m_32055_().m_41720_() instanceof SpellScrollItem).size();
    }

    static float mana() { return PlayerMana.getMana(dev()); }

    @Test
    @Order(1)
    void keysRefuseWithNoFilledSlot() {
        // Runs before any spell is slotted, so both the wheel key r and the cast key x must answer
        // with the no_slot message.
        assertTrue(host.run("key r").contains("[actionbar] spell.epicclassmod.no_slot"));
        assertTrue(host.run("key x").contains("[actionbar] spell.epicclassmod.no_slot"));
    }

    @Test
    @Order(2)
    void voucherGivesTheChosenSpellsScrollAndTheBookPageLearnsIt() {
        host.run("/give Dev epicclassmod:spell_choice_voucher");
        // The test relies on the voucher landing in hotbar slot 6; the assertion after the pick
        // checks that the scroll replaced it there.
        host.run("slot 6");
        assertTrue(host.run("use").contains("[screen] SpellChoiceScreen"));
        // the first cell of the grid: Levitation
        assertTrue(host.run("click 160 85").contains("spell_reward_granted [spell.epicclassmod.levitation]"));
        assertEquals("spell_scroll_levitation", dev().m_150109_().m_8020_(6).m_41720_().toString());
        // The notice command opens the spell's book page directly, where the learn button consumes
        // the held scroll.
        assertTrue(host.run("/ecm spell notice levitation").contains("[screen] SpellBookScreen"));
        assertTrue(host.run("click gui.epicclassmod.learn").contains("spell_learned [spell.epicclassmod.levitation]"));
        assertTrue(PlayerSpells.isKnown(dev(), "levitation"));
        assertTrue(dev().m_150109_().m_8020_(6).m_41619_()); // the scroll was used up
        // A second notice for a known spell shows the already_known message on the screen instead
        // of offering to learn it again.
        host.run("/ecm spell notice levitation");
        assertTrue(host.run("screen").contains("message.epicclassmod.spell_already_known"));
        host.run("close");
    }

    @Test
    @Order(3)
    void usingAScrollTeachesItsSpellAndOpensItsPage() {
        String[] ids = { "heal", "purify", "swiftness" };
        // Slot 6 is free again because the levitation scroll was used up, so the three scrolls
        // land in slots 6, 7 and 8 in turn.
        for (int i = 0; i < 3; i++) {
            host.run("/give Dev epicclassmod:spell_scroll_" + ids[i]);
            host.run("slot " + (6 + i));
            String out = host.run("use");
            assertTrue(out.contains("spell_learned [spell.epicclassmod." + ids[i] + "]") && out.contains("[screen] SpellBookScreen"));
            assertTrue(PlayerSpells.isKnown(dev(), ids[i]));
            // Unlike the scroll read at the book page, a scroll used from the hand stays in its
            // slot marked used, and that used stack is what the table accepts in the next test.
            assertTrue(SpellScrollItem.isUsed(dev().m_150109_().m_8020_(6 + i)));
            host.run("close");
        }
    }

    @Test
    @Order(4)
    void magicTableTakesUsedScrollsIntoTheSpellSlots() {
        // The table goes two blocks south and the player looks at its centre, so that use opens
        // the table screen.
        host.run("/setblock 0 -60 2 epicclassmod:magic_table");
        host.run("look 0.5 -59.5 2.5");
        assertTrue(host.run("use").contains("[screen] MagicTableScreen"));
        // the unused flame volley scroll of hotbar slot 1 is refused by a table slot
        host.run("click 158 236");
        host.run("click 213 23");
        assertTrue(host.run("screen").contains("gui.epicclassmod.magic_table.unused1"));
        // The second click at the same hotbar spot puts the refused scroll back, leaving the
        // cursor empty before the real moves.
        host.run("click 158 236");
        // hotbar slots 6, 7, 8 into table slots 0, 1, 2
        for (String[] c : new String[][] { { "248", "213 23" }, { "266", "255 37" }, { "284", "269 75" } }) {
            host.run("click " + c[0] + " 236");
            host.run("click " + c[1]);
        }
        host.run("close");
        // There are eight slots and unfilled ones hold empty strings; both the server copy and the
        // client copy must match, so the slots have synced by the time the screen closes.
        String[] want = { "heal", "purify", "swiftness", "", "", "", "", "" };
        assertArrayEquals(want, PlayerSpells.slots(dev()));
        assertArrayEquals(want, ClientSpells.slots);
        // Turns away from the table so later use actions do not reopen it.
        host.run("look 0.5 -59.5 -5");
    }

    @Test
    @Order(5)
    void keyGCyclesAndTheWheelPicksTheActiveSlot() {
        // With heal active in slot 0, g steps to slot 1, purify, and shows its name on the action
        // bar.
        assertTrue(host.run("key g").contains("[actionbar] spell.epicclassmod.purify"));
        assertEquals(1, PlayerSpells.getActiveSlot(dev()));
        // Holding r opens the wheel on the next tick; the click picks slot 2 and closes the
        // screen, and releasing r afterwards keeps that choice.
        host.run("key r hold");
        assertTrue(host.run("tick").contains("[screen] RadialSpellScreen"));
        assertTrue(host.run("click 283 116").contains("[screen] closed")); // the slot right of the centre
        host.run("key r release");
        assertEquals(2, PlayerSpells.getActiveSlot(dev()));
        assertEquals("swiftness", ClientSpells.activeId());
        // From slot 2, g lands on heal again, so it skips the empty slots 3 to 7 and wraps round
        // to slot 0.
        assertTrue(host.run("key g").contains("[actionbar] spell.epicclassmod.heal"));
    }

    @Test
    @Order(6)
    void keyXCastsSpendingManaAndStartingTheCooldown() {
        // Slot 0 holds the staff; nothing has been cast yet, so mana is still full at 100.
        host.run("slot 0");
        host.run("tick 5");
        assertEquals(100, mana(), 0.01);
        host.run("key x");
        assertEquals(72, mana(), 0.5); // 35 less the sorcerer's 20 %, regen since
        assertEquals(mana(), ClientManaState.mana, 0.5);
        assertTrue(host.run("hud").contains("72/100"));
        assertTrue(PlayerSpellCooldowns.isOnCooldown(dev(), "heal"));
        float before = mana();
        // A second x straight away is refused with the cooldown message carrying the seconds left,
        // and mana may only rise through regeneration.
        assertTrue(host.run("key x").contains("message.epicclassmod.cast.cooldown [2]"));
        assertTrue(mana() >= before);
    }

    @Test
    @Order(7)
    void timedSpellShowsTheCastBarAndDroppingTheStaffCancelsIt() {
        // g moves from heal to purify, whose 36 mana is taken as soon as the cast bar starts.
        host.run("key g");
        float before = mana();
        host.run("key x");
        assertTrue(host.run("hud").contains("spell.epicclassmod.purify"));
        assertEquals(before - 36, mana(), 0.5);
        // Leaving the staff mid-cast clears the bar, and the spell gets no cooldown because it
        // never finished.
        host.run("slot 2");
        assertFalse(host.run("hud").contains("spell.epicclassmod.purify"));
        assertFalse(PlayerSpellCooldowns.isOnCooldown(dev(), "purify"));
        host.run("slot 0");
        // A second cast left alone for 15 ticks finishes: the bar is gone, and only now does
        // purify's cooldown start.
        host.run("key x");
        host.run("tick 15");
        assertFalse(host.run("hud").contains("spell.epicclassmod.purify"));
        assertTrue(PlayerSpellCooldowns.isOnCooldown(dev(), "purify"));
    }

    @Test
    @Order(8)
    void tooLittleManaIsRefusedAndManaRegenerates() {
        host.run("key g");
        host.run("key g"); // heal again
        host.run("tick 20");
        float before = mana();
        // Roughly 100 − 28 − 36 − 36 plus regeneration is left, which is under heal's 28, so the
        // cast must be refused.
        assertTrue(before < 28);
        assertTrue(host.run("key x").contains("message.epicclassmod.cast.no_mana"));
        assertFalse(PlayerSpellCooldowns.isOnCooldown(dev(), "heal"));
        assertEquals(before + 0.3, mana(), 0.01); // 3 mana a second
        host.run("tick 20");
        // Twenty more ticks, one second, add exactly 3, bringing the total gain to 3.3.
        assertEquals(before + 3.3, mana(), 0.01);
    }

    @Test
    @Order(9)
    void emptyHandCastsStaffFreeSpellsAndTheStaffCastsOnRightClick() {
        host.run("key g");
        host.run("key g"); // swiftness, needs no staff
        // Slot 8 was emptied into the table, so the hand is empty and use casts the active
        // staff-free spell, which low mana refuses.
        host.run("slot 8");
        assertTrue(host.run("use").contains("message.epicclassmod.cast.no_mana"));
        host.run("/ecm mana fill");
        assertTrue(host.run("use").contains("message.epicclassmod.swiftness.on"));
        // After the fill, swiftness takes 28 as well: 100 − 28 = 72.
        assertEquals(72, mana(), 0.5);
        host.run("key g"); // heal, with the staff
        host.run("slot 0");
        float before = mana();
        host.run("use");
        // With the staff in hand, a right click casts heal for its 28 and starts its cooldown, the
        // same as key x.
        assertEquals(before - 28, mana(), 0.5);
        assertTrue(PlayerSpellCooldowns.isOnCooldown(dev(), "heal"));
    }

    @Test
    @Order(10)
    void treasureChestsHoldAScroll() {
        // Each of the three chest tables must give a scroll from a single roll, while a simple
        // dungeon roll must give none.
        for (String t : new String[] { "bastion_treasure", "ancient_city", "end_city_treasure" }) {
            assertTrue(host.run("/loot give Dev loot minecraft:chests/" + t).contains("epicclassmod:spell_scroll_"), t);
        }
        assertFalse(host.run("/loot give Dev loot minecraft:chests/simple_dungeon").contains("spell_scroll"));
    }

    @Test
    @Order(11)
    void mobsDropScrollsOnlyWhenHitByAPlayerAndTheDragonAlways() {
        host.run("slot 8");
        long start = scrolls();
        // Ten wardens killed only by command, with no player hit, must drop nothing; the 25 ticks
        // let any drop appear.
        for (int i = 0; i < 10; i++) {
            host.run("/summon minecraft:warden 0.5 -60 2");
            host.run("/kill @e[type=minecraft:warden]");
        }
        host.run("tick 25");
        assertEquals(start, scrolls());
        Pattern id = Pattern.compile("\\[entity\\] (\\d+) minecraft:warden");
        // Thirty tries leave about a 0.6^30 chance of never dropping, and the loop stops at the
        // first drop, so exactly one more scroll is expected.
        for (int i = 0; i < 30 && scrolls() == start; i++) { // 40 % each
            // The host prints the new entity's id, which the attack command needs.
            Matcher m = id.matcher(host.run("/summon minecraft:warden 0.5 -60 2"));
            assertTrue(m.find());
            host.run("attack " + m.group(1));
            host.run("/kill @e[type=minecraft:warden]");
            host.run("tick 25");
        }
        assertEquals(start + 1, scrolls());
        // The dragon adds a scroll without being hit and with no ticks run in between.
        host.run("/summon minecraft:ender_dragon 0.5 -55 20");
        host.run("/kill @e[type=minecraft:ender_dragon]");
        assertEquals(start + 2, scrolls());
    }

    @Test
    @Order(12)
    void aLibrarianSellsAScroll() {
        host.run("/summon minecraft:villager 5 -60 5");
        // Takes the first villager the query finds near the player, which assumes the summoned one
        // is the only villager there.
        Villager v = dev().m_9236_().m_6443_(Villager.class, dev().m_20191_().m_82400_(20), e -> true).get(0);
        v.m_34375_(new VillagerData(VillagerProfession.f_35594_, 2)); // a journeyman librarian
        // After the profession is set, at least one offer must yield a SpellScrollItem.
        assertTrue(v.m_6616_().stream().anyMatch(o -> o.m_45368_().m_41720_() instanceof SpellScrollItem));
    }
}
