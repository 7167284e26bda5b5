import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.XpBoostData;
import com.example.epicclassmod.init.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 36 and 37: the mod's items and its extra loot, as a warrior, then (staff, armor) a sorcerer. */
@TestMethodOrder(OrderAnnotation.class)
class ItemsTest {
    static ConsoleHost host;

    @BeforeAll
    static void start() throws InterruptedException {
        host = new ConsoleHost();
        host.start();
        // The default choice is the warrior.
        host.run("key enter"); // a warrior: slots 0-4 hold the start kit
        host.run("/ecm level set 30");
        // DashTest's helpers then act on this host.
        DashTest.host = host;
        DashTest.closeIntro();
    }

    static ServerPlayer dev() { return ConsoleHostTest.dev(); }

    /** The item given and taken in hand (the first free hotbar slot gets it). */
    static void hold(String id) {
        host.run("/give Dev epicclassmod:" + id);
        select(ForgeRegistries.ITEMS.getValue(new ResourceLocation("epicclassmod", id)));
    }

    /** Takes that item in hand; from the main inventory it is first moved to hotbar slot 8 (as by dragging). */
    static void select(Item item) {
        var inv = dev().m_150109_();
        int i = 0;
        while (!inv.m_8020_(i).m_150930_(item)) i++;
        // Only slots 0-8 can be selected with the slot command, so a stack further in is swapped
        // with slot 8.
        if (i >= 9) {
            ItemStack moved = inv.m_8020_(i);
            inv.m_6836_(i, inv.m_8020_(8));
            inv.m_6836_(8, moved);
            i = 8;
        }
        host.run("slot " + i);
    }

    /** A kill by the player's hand (the blow a player's attack deals), then the drops land. */
    static void killByPlayer(int id) {
        LivingEntity mob = (LivingEntity) DashTest.entity(id);
        // The hit comes from the player, so kill-by-player loot and XP apply, and its size makes
        // the kill certain.
        mob.m_6469_(dev().m_269291_().m_269075_(dev()), 100000F);
        host.run("tick");
    }

    static boolean dropped(Item item) {
        // Looks only in a 100 by 100 block area around the origin, from y -70 to 0.
        return dev().m_9236_().m_6443_(ItemEntity.class, new AABB(-50, -70, -50, 50, 0, 50),
                e -> e.m_32055_().m_150930_(item)).size() > 0;
    }

    @Test
    @Order(1)
    void experienceScrollBoostsUpToFifteenMinutesAndDoublesKillXp() {
        host.run("/give Dev epicclassmod:experience_scroll 5");
        host.run("slot 5");
        assertTrue(host.run("use").contains("[chat] msg.epicclassmod.xp_boost_start [2, 5:00]"));
        String out = "";
        // Each further use comes 20 ticks after the last, at most four times, stopping once 15:00
        // shows.
        for (int i = 0; i < 4 && !out.contains("15:00"); i++) { host.run("tick 20"); out = host.run("use"); }
        assertTrue(out.contains("[chat] msg.epicclassmod.xp_boost_start [2, 15:00]"), out); // the 4th adds only the ticks run down
        assertTrue(XpBoostData.getRemaining(dev()) <= XpBoostData.MAX_TICKS);
        int xp = PlayerLevelData.getXp(dev());
        killByPlayer(DashTest.summon("minecraft:zombie 0.5 -60 6"));
        // Near a level-30 player a zombie is level 20-27: 400-503 XP x0.8 (config) = 320-402, doubled 640-805.
        assertTrue(PlayerLevelData.getXp(dev()) - xp >= 640, "doubled: " + (PlayerLevelData.getXp(dev()) - xp));
        // Slot 5 is emptied so the next given item lands there.
        dev().m_150109_().m_6836_(5, ItemStack.f_41583_); // slot 5 free for the next item
    }

    @Test
    @Order(2)
    void eleniaPotionsHealSixTwelveOrFully() {
        var dev = dev();
        host.run("/tp Dev 0.5 -50 0.5"); // a 10-block fall: 7 damage
        host.run("tick 40");
        // The fall leaves health 7 below max; +6 then leaves it 1 below, and +12 is capped at max.
        assertEquals(dev.m_21233_() - 7, dev.m_21223_(), 1e-3);
        hold("elenia_low");
        host.run("use hold 35");
        assertEquals(dev.m_21233_() - 1, dev.m_21223_(), 1e-3, "+6");
        hold("elenia_mid");
        host.run("use hold 35");
        assertEquals(dev.m_21233_(), dev.m_21223_(), "+12, up to the max");
        hold("elenia_high");
        host.run("use hold 35");
        // The stack is still 1, so nothing was used up.
        assertEquals(1, dev.m_21205_().m_41613_(), "at full health it is not drunk");
        host.run("/tp Dev 0.5 -50 0.5");
        host.run("tick 40");
        host.run("use hold 35");
        assertEquals(dev.m_21233_(), dev.m_21223_(), "a full heal");
        // The second use at lower health empties the stack.
        assertTrue(dev.m_21205_().m_41619_());
    }

    @Test
    @Order(3)
    void wingShieldBarrierTakesTheFrontalHitsWhileBlocking() {
        var dev = dev();
        // The player wears it in the off hand (no swap-hands key here: that key is F, the dash key).
        dev.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.PALADIN_WING_SHIELD.get()));
        host.run("slot 8"); // an empty main hand
        int z = DashTest.summon("minecraft:zombie 0.5 -60 3.5");
        host.run("look " + z);
        host.run("use hold 40"); // raised in the off hand, the main hand empty
        // The barrier's hit points sit in the player's persistent data. Between 0 and 30 means it
        // took the hits and still stands, while health stays full.
        float barrier = dev.getPersistentData().m_128457_("ecm_wing_hp");
        assertTrue(barrier > 0 && barrier < 30, "the barrier took the hits: " + barrier);
        assertEquals(dev.m_21233_(), dev.m_21223_());
        assertTrue(host.run("hud").contains("[overlays] magic_shield_gauge"));
        host.run("/kill @e[type=minecraft:zombie]");
        dev.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
    }

    @Test
    @Order(4)
    void witherHornsLifePowderAndManalithDrop() {
        // At most 120 kills. At 11% a kill, the chance of no drop in 120 tries is 0.89^120, about
        // 1 in 1.2 million.
        for (int i = 0; i < 120 && !dropped(ModItems.HORN_HAT.get()) && !dropped(ModItems.GLOWING_HORNS.get()); i++) {
            killByPlayer(DashTest.summon("minecraft:wither 0.5 -60 10")); // 11% a kill
        }
        assertTrue(dropped(ModItems.HORN_HAT.get()) || dropped(ModItems.GLOWING_HORNS.get()));
        // At 12% a kill, 0.88^120 leaves about a 1 in 4.5 million chance of no powder.
        for (int i = 0; i < 120 && !dropped(ModItems.LIFE_POWDER.get()); i++) {
            killByPlayer(DashTest.summon("minecraft:zombie 0.5 -60 10")); // 12% a kill
        }
        assertTrue(dropped(ModItems.LIFE_POWDER.get()));
        String out = "";
        // At 4% a roll, 300 rolls all miss with probability 0.96^300, about 1 in 200,000.
        for (int i = 0; i < 300 && !out.contains("epicclassmod:manalith"); i++) {
            out = host.run("/loot give Dev loot minecraft:chests/abandoned_mineshaft"); // 4% a roll
        }
        assertTrue(out.contains("1 epicclassmod:manalith"));
    }

    @Test
    @Order(5)
    void combatManualSweepEndsQuietlyWithoutThatMod() {
        String out = host.run("relog");
        assertFalse(out.contains("error"));
        // After a relog without the manual, the sweep leaves no tick counter behind.
        assertFalse(dev().getPersistentData().m_128441_("rohdac_clean_ticks"), "no manual item: the sweep stops");
    }

    @Test
    @Order(6)
    void staffSwingFiresABoltThatHitsTheMob() throws InterruptedException {
        DashTest.nextClass("left", "left"); // a sorcerer: a wooden staff in the start kit
        int v = DashTest.summon("minecraft:villager 0.5 -60 8.5 {NoAI:1b}");
        select(ModItems.WOODEN_STAFF.get());
        host.run("look " + v);
        float mana = PlayerMana.getMana(dev());
        host.run("attack");
        host.run("tick 10");
        // A villager has 20 health, so 14 left means the bolt dealt 6.
        assertEquals(14.0F, ((LivingEntity) DashTest.entity(v)).m_21223_(), "6 damage");
        assertTrue(PlayerMana.getMana(dev()) < mana);
    }

    @Test
    @Order(7)
    void classArmorRaisesMaxManaAndTheFullMageSetRegenerates5PercentFaster() {
        var dev = dev();
        int base = PlayerMana.getMaxMana(dev);
        for (String piece : new String[] { "mage_helmet", "mage_chestplate", "mage_leggings" }) {
            hold(piece);
            host.run("use"); // worn
        }
        // Each mage piece raises max mana by 150.
        assertEquals(base + 3 * 150, PlayerMana.getMaxMana(dev));
        float m = PlayerMana.getMana(dev);
        host.run("tick 20");
        // Twenty ticks is one second. The full set gives 3 x 1.05 = 3.15 a second.
        assertEquals(3.0F, PlayerMana.getMana(dev) - m, 1e-3, "3 a second");
        hold("mage_boots");
        host.run("use");
        assertEquals(base + 4 * 150, PlayerMana.getMaxMana(dev));
        m = PlayerMana.getMana(dev);
        host.run("tick 20");
        assertEquals(3.15F, PlayerMana.getMana(dev) - m, 1e-3, "the set: +5%");
    }
}
