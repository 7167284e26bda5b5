import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.client.MainMenuStyler;
import com.example.epicclassmod.data.ModSettings;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 41: the title screen restyled as it opens, its lobby music toggle; job 43: the other mod's manual swept after login. */
@TestMethodOrder(OrderAnnotation.class)
class TitleScreenTest {
    /**
     * Shared by the ordered tests below. Each one starts where the previous one left the host, so
     * their order matters.
     */
    static ConsoleHost host;
    static String start;

    /**
     * Runs once. start keeps the output of opening the game, and test 1 reads it.
     */
    @BeforeAll
    static void start() {
        host = new ConsoleHost();
        start = host.start();
    }

    @Test
    @Order(1)
    void theTitleScreenIsRestyledAndPlaysTheLobbyMusic() {
        // Single/Multiplayer labels drawn by the styler, the other buttons turned into unlabelled icons, no splash.
        assertTrue(start.contains("[screen] TitleScreen\n  Minecraft 1.20.1\n  menu.singleplayer\n  menu.multiplayer\n"
                + "  gui.epicclassmod.menu.kofi\n[sound] epicclassmod:lobby_bgm"), start);
        assertFalse(start.contains("menu.options") || start.contains("Also try Terraria!"));
    }

    @Test
    @Order(2)
    void theBackdropIsDrawnFirstTheMusicIconTogglesTheLobbyMusicAndTheKofiLinkAsksFirst() {
        // Back on the title screen, the test expects the lobby music to be heard again.
        assertTrue(host.run("title").contains("[sound] epicclassmod:lobby_bgm"));
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        MainMenuStyler.renderBackgroundBehind((TitleScreen) mc.f_91080_, g); // TitleScreenMixin, after the panorama
        ForgeHooksClient.drawScreen(mc.f_91080_, g, 0, 0, 1F); // the rest of one frame of the title screen
        // Only blits of the mod's own textures count here; vanilla's are left out.
        List<GuiGraphics.Blit> mine = g.blitted().stream().filter(b -> b.texture().m_135827_().equals("epicclassmod")).toList();
        ResourceLocation backdrop = new ResourceLocation("epicclassmod", "textures/gui/roh_background.png");
        // the whole screen (427x240, the 1672x941 image scaled to cover it) before the styler's title, buttons and icons
        GuiGraphics.Blit whole = new GuiGraphics.Blit(backdrop, 0, 0, 427, 240);
        // The first mod blit must be the full backdrop. 427x240 is the stub's 854x480 window at
        // GUI scale 2.
        assertEquals(whole, mine.get(0));
        assertEquals(1, mine.stream().filter(whole::equals).count(), "not again over vanilla's text");
        assertTrue(mine.stream().skip(1).filter(b -> b.texture().equals(backdrop)).count() > 3, "then patches of it under them");
        // The first click turns the lobby music off; the same spot clicked again turns it back on.
        host.run("click 273 14"); // slot 0 of the icon row at the top right
        assertFalse(ModSettings.isLobbyMusicEnabled());
        // Five ticks with the music off must start no lobby track.
        assertFalse(host.run("tick 5").contains("lobby_bgm"));
        assertTrue(host.run("click 273 14").contains("[sound] epicclassmod:lobby_bgm")); // stopped, so it starts again
        assertTrue(host.run("click gui.epicclassmod.menu.kofi").contains("[screen] ConfirmLinkScreen"));
        assertTrue(host.run("close").contains("[screen] TitleScreen"));
    }

    @Test
    @Order(3)
    void afterLoginTheCombatManualOfDungeonsAndCombatIsSweptAway() {
        ForgeRegistries.ITEMS.register(new ResourceLocation("dungeons_and_combat", "combat_style_manual"),
                new Item(new Item.Properties())); // that mod is installed
        Item manual = ForgeRegistries.ITEMS.getValue(new ResourceLocation("dungeons_and_combat", "combat_style_manual"));
        // Logs in again with the manual already registered, so the sweep finds it.
        host.run("relog");
        host.run("/give Dev dungeons_and_combat:combat_style_manual");
        // Given during the sweep, the manual is gone again at once.
        assertEquals(0, ConsoleHostTest.dev().m_150109_().m_18947_(manual));
        // 40 ticks at 20 per second.
        host.run("tick 40"); // the sweep lasts 2 s
        host.run("/give Dev dungeons_and_combat:combat_style_manual");
        // Once the sweep is over, a new copy stays in the inventory.
        assertEquals(1, ConsoleHostTest.dev().m_150109_().m_18947_(manual));
    }
}
