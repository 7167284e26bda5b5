import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.data.PlayerLevelData;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 13: mob levels and scaling at spawn, the level nameplate on hit for 3 s, XP on kill. */
class MobLevelsTest {
    /**
     * One host serves the whole class; it starts once, before the test.
     */
    static ConsoleHost host;

    @BeforeAll
    static void start() {
        host = new ConsoleHost();
        host.start();
        // One step right from the first class on the selection screen picks the second class, the
        // paladin.
        host.run("key right");
        host.run("key enter"); // a paladin
    }

    /** The name tag the client would draw over that entity. */
    static String nameTag(int id) {
        var ent = Minecraft.m_91087_().f_91073_.m_6815_(id);
        // Only the text matters here, so the render arguments are left null and zero. Posting the
        // event lets the mod's handler change the content before it is read back.
        RenderNameTagEvent e = new RenderNameTagEvent(ent, ent.m_5446_(), null, null, null, 0, 0F);
        MinecraftForge.EVENT_BUS.post(e);
        return e.getContent().getString();
    }

    @Test
    void zombieGetsALevelShowsItOnHitForThreeSecondsAndGivesXpOnKill() {
        ServerPlayer dev = ConsoleHostTest.dev();
        assertEquals(10.0F, dev.m_21233_()); // a paladin's start HP
        host.run("/give Dev minecraft:netherite_sword");
        host.run("slot 6");
        host.run("/ecm xp add 95");
        host.run("/setblock 0 -60 0 minecraft:stone"); // a pillar the zombie cannot hit up to
        host.run("/setblock 0 -59 0 minecraft:stone");
        host.run("/tp Dev 0.5 -58 0.5");
        host.run("/summon minecraft:zombie 3 -60 0");
        Zombie z = dev.m_9236_().m_6443_(Zombie.class, dev.m_20191_().m_82400_(50), e -> true).get(0);
        int lv = z.getPersistentData().m_128451_("ecm_mob_level");
        assertTrue(lv >= 1 && lv <= 7, "level " + lv); // the band of a level 1 player
        // Health grows in a straight line from 20 at level 1 to 2.8 times that at level 20. Level
        // 7 gives 20 x (1 + 1.8 x 6 / 19) = 31.37.
        assertEquals(20 * (1 + 1.8 * (lv - 1) / 19), z.m_21233_(), 0.01);
        // Swing until the first hit lands, at most ten times, so a miss cannot loop forever.
        for (int i = 0; i < 10 && z.m_21223_() == z.m_21233_(); i++) host.run("attack " + z.m_19879_());
        assertEquals("Lv. " + lv + " \u00b7 entity.minecraft.zombie", nameTag(z.m_19879_()));
        // 60 ticks is 3 s at 20 ticks a second, after which the level prefix is gone.
        host.run("tick 60");
        assertEquals("entity.minecraft.zombie", nameTag(z.m_19879_()));
        for (int i = 0; i < 10 && z.m_6084_(); i++) {
            host.run("tick 10");
            host.run("attack " + z.m_19879_());
        }
        assertEquals(2, PlayerLevelData.getLevel(dev));
        assertEquals(1, PlayerLevelData.getSp(dev));
        // Dev had 95 of the 100 XP needed for level 2, so gained XP is what is left after
        // levelling up plus 5. For example, 3 left over means 8 gained.
        int gained = PlayerLevelData.getXp(dev) + 100 - 95;
        assertTrue(gained >= 8, "xp " + gained); // 0.8 x at least 10
    }
}
