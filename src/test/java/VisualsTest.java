/*
 * Tests the mod's client-side visuals by driving one shared SpellHost with commands, keys and
 * packets, then checking what the renderers hold or what a frame prints. Reflection counts the
 * live effects inside renderer classes, while the HUD text shows which name plates were drawn.
 * Tests run by their Order, and all of them use the static host, so state carries over between
 * them. For example, Bob joins in one test, and the archer class is picked in the last one.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.epicclassmod.client.QuestMarkerClient;
import com.example.epicclassmod.client.render.FlameVolleyOrbRenderer;
import com.example.epicclassmod.client.render.HealFieldRenderer;
import com.example.epicclassmod.client.render.LightSwordRenderer;
import com.example.epicclassmod.client.render.MagicCircleTextureRenderer;
import com.example.epicclassmod.client.render.NpcQuestGiverRenderer;
import com.example.epicclassmod.client.render.RevolverTracerRenderer;
import com.example.epicclassmod.client.render.SummonCircleRenderer;
import com.example.epicclassmod.client.render.SummonedArcherRenderer;
import com.example.epicclassmod.client.render.SummonedKnightRenderer;
import com.example.epicclassmod.client.render.ZoldrakRenderer;
import com.example.epicclassmod.init.ModEntities;
import com.example.epicclassmod.item.WesternRevolverItem;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.reaper.SyncReaperVanishRenderPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.WardenRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Job 40 and the markers: client renderers fed by the packets the spells send; name plates and quest markers. */
@TestMethodOrder(OrderAnnotation.class)
class VisualsTest {
    /**
     * Built once in start() and shared by every test. Entities, learned spells and the chosen
     * class therefore stay in place from one test to the next.
     */
    static SpellHost s;

    @BeforeAll
    static void start() {
        s = new SpellHost();
    }

    /** How many effects a renderer holds in its private list or map. */
    static int live(Class<?> renderer, String field) throws ReflectiveOperationException {
        // The field is read with get(null), so it must be a static field of the renderer class.
        Field f = renderer.getDeclaredField(field);
        f.setAccessible(true);
        // A Map gives its entry count. Any other value is cast to Collection, so a field of any
        // other type fails the test with a ClassCastException.
        return f.get(null) instanceof Map<?, ?> m ? m.size() : ((Collection<?>) f.get(null)).size();
    }

    /**
     * Finds the first "[entity] <id> <type>" line in the host output and returns its id. For
     * example, "[entity] 57 minecraft:villager" gives 57. If no such line exists, the test fails
     * and prints the whole output.
     */
    static int spawned(String out, String type) {
        Matcher m = Pattern.compile("\\[entity\\] (\\d+) " + type).matcher(out);
        assertTrue(m.find(), out);
        return Integer.parseInt(m.group(1));
    }

    @Test
    @Order(1)
    void spellPacketsFeedTheCircleBeamAndOrbRenderersAndTheFrameDrawsThem() throws ReflectiveOperationException {
        s.learn("purify");
        // The 15 ticks after the key press run the cast, so that its circle packet reaches
        // MagicCircleTextureRenderer before the count is read.
        s.run("key X", "tick 15");
        assertTrue(live(MagicCircleTextureRenderer.class, "CIRCLES") > 0);
        s.learn("zoldrak");
        s.run("use hold 10");
        assertTrue(live(ZoldrakRenderer.class, "BEAMS") > 0);
        s.learn("flame_volley");
        s.run("use");
        assertTrue(live(FlameVolleyOrbRenderer.class, "ACTIVE") > 0);
        // A frame is drawn between two perspective toggles, so the effects are drawn in the other
        // camera view and the camera then goes back. No "error" may appear in the output.
        assertFalse(s.run("key togglePerspective", "hud", "key togglePerspective").contains("error"));
        // After 100 ticks the circles and beams must all be gone. The flame volley orbs are not
        // part of this final sum.
        s.run("tick 100");
        assertTrue(live(MagicCircleTextureRenderer.class, "CIRCLES") + live(ZoldrakRenderer.class, "BEAMS") == 0);
    }

    @Test
    @Order(2)
    void theSevenEntityTypesHaveTheirRenderers() {
        Minecraft mc = Minecraft.m_91087_();
        // The summoned warden uses vanilla's WardenRenderer. Every other type maps to a renderer
        // from this mod.
        Map<RegistryObject<? extends EntityType<?>>, Class<?>> own = Map.of(ModEntities.NPC_QUEST_GIVER, NpcQuestGiverRenderer.class,
                ModEntities.LIGHT_SWORD, LightSwordRenderer.class, ModEntities.SUMMONED_KNIGHT, SummonedKnightRenderer.class,
                ModEntities.SUMMONED_ARCHER, SummonedArcherRenderer.class, ModEntities.SUMMONED_WARDEN, WardenRenderer.class,
                ModEntities.SUMMON_CIRCLE, SummonCircleRenderer.class, ModEntities.HEAL_FIELD, HealFieldRenderer.class);
        // A fresh entity of each type is created in the client level, and the renderer looked up
        // for it must be an instance of the listed class.
        own.forEach((type, renderer) -> assertInstanceOf(renderer, mc.m_91290_().m_114382_(type.get().m_20615_(mc.f_91073_))));
        // Six of the seven types are summoned here; the light sword is left out. All of them
        // appear at one spot, so a single HUD frame draws them.
        for (String t : new String[] { "summoned_knight", "summoned_archer", "summoned_warden", "summon_circle", "heal_field", "npc_quest_giver" })
            s.run("/summon epicclassmod:" + t + " 0.5 -60 5");
        assertFalse(s.run("hud").contains("error")); // a frame draws each of them
        // Removes every non-player entity so that the later tests start without these summons.
        s.run("/kill @e[type=!minecraft:player]");
    }

    @Test
    @Order(4)
    void aVanishedPlayerIsNotDrawn() {
        s.run("join Bob", "/tp Bob 0.5 -60 4");
        // The line "  Bob" in the HUD output is the name drawn above him.
        assertTrue(s.run("hud").contains("  Bob\n")); // his name over him
        int bob = SpellHost.player("Bob").m_19879_();
        // The packet goes only to Dev's client, which then stops drawing Bob. In each check a tick
        // runs before the frame.
        ModNetwork.sendTo(SpellHost.dev(), new SyncReaperVanishRenderPacket(bob, true)); // as his Shadowmeld tells those who see him
        assertFalse(s.run("tick", "hud").contains("  Bob\n"));
        ModNetwork.sendTo(SpellHost.dev(), new SyncReaperVanishRenderPacket(bob, false));
        assertTrue(s.run("tick", "hud").contains("  Bob\n"));
    }

    @Test
    @Order(5)
    @SuppressWarnings({ "rawtypes", "unchecked" })
    void aQuestGiverVillagerHasItsMarkerDrawnOverIt() {
        Minecraft mc = Minecraft.m_91087_();
        // The ForgeData key marks the villager as a quest giver. The tick lets QuestMarkerClient
        // learn of it before has(v) is checked.
        int v = spawned(s.run("/summon minecraft:villager 3 -60 0 {ForgeData:{ECM_SubQuestKey:\"x\"}}", "tick"), "minecraft:villager");
        assertTrue(QuestMarkerClient.has(v));
        LivingEntity villager = (LivingEntity) mc.f_91073_.m_6815_(v);
        List<String> asked = new ArrayList<>();
        // Wraps the client's buffer source. It records the text of each render type that is asked
        // for, then passes the request on, so the marker's texture shows up in the asked list.
        MultiBufferSource record = t -> { asked.add(t.toString()); return mc.m_91269_().m_110104_().m_6299_(t); };
        // Posts the event that follows a living entity's render, using partial tick 1 and light 0.
        // This is the point where the marker is drawn over the villager.
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(villager,
                (LivingEntityRenderer) mc.m_91290_().m_114382_(villager), 1F, new PoseStack(), record, 0));
        assertTrue(asked.toString().contains("exclamation_mark"), asked.toString());
    }

    @Test
    @Order(6)
    void aRevolverShotLeavesItsTracer() throws Exception {
        // Opens the class menu, moves right once and confirms, which picks the archer. The thread
        // then waits 2.6 s of wall-clock time before the next tick.
        s.run("/class open", "key right", "key enter"); // the archer
        Thread.sleep(2600);
        s.run("tick", "close", "/tp Dev 0.5 -60 0.5");
        int w = spawned(s.run("/summon minecraft:warden 0.5 -60 10"), "minecraft:warden"), slot = 0;
        while (!(SpellHost.dev().m_150109_().m_8020_(slot).m_41720_() instanceof WesternRevolverItem)) slot++;
        // Selects the revolver, aims at the warden placed 9.5 blocks along z, and holds use for
        // one tick, which fires one round.
        s.run("slot " + slot, "look " + w, "use hold 1"); // one round of the fan
        assertTrue(live(RevolverTracerRenderer.class, "TRACERS") > 0);
        assertFalse(s.run("hud").contains("error"));
    }
}
