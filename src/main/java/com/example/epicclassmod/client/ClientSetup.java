/*
 * Registers the mod's client-side hooks on the mod event bus, and only for the client dist. During
 * client setup it adds a "blocking" item property for the Paladin Wing Shield and plugs the job
 * quest progress reader into the class book quests page. During renderer registration it maps
 * seven mod entity types to their renderers. During overlay registration it places three HUD
 * overlays above vanilla layers. The handlers share no state, and Forge calls each one at its own
 * point in the loading lifecycle.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.client.render.HealFieldRenderer;
import com.example.epicclassmod.client.render.LightSwordRenderer;
import com.example.epicclassmod.client.render.NpcQuestGiverRenderer;
import com.example.epicclassmod.client.render.SummonCircleRenderer;
import com.example.epicclassmod.client.render.SummonedArcherRenderer;
import com.example.epicclassmod.client.render.SummonedKnightRenderer;
import com.example.epicclassmod.init.ModEntities;
import com.example.epicclassmod.init.ModItems;

import net.minecraft.client.renderer.entity.WardenRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The item property registration goes through enqueueWork, so it runs as deferred setup
        // work instead of directly inside the event handler; the provider assignment below is not
        // deferred and runs immediately.
        event.enqueueWork(() -> {
            // Register vanilla-like blocking predicate for Paladin Wing Shield
            ItemProperties.register(
                    ModItems.PALADIN_WING_SHIELD.get(),
                    new ResourceLocation("blocking"),
                    (stack, level, entity, seed) -> {
                        // Gives 1.0F only when there is an entity, its m_6117_ is true and its
                        // m_21211_ is this exact stack object (reference ==, not an equal copy). A
                        // null entity, such as an item drawn in an inventory slot, gives 0.0F.
                        return entity != null && entity.m_6117_() && entity.m_21211_() == stack ? 1.0F : 0.0F;
                    }
            );
        });

        // Provide job quest progress to the GUI (client-side reader of synced data)
        ClassBookQuestsPage.setJobProgressProvider(new ClassBookQuestsPage.JobQuestProgressProvider() {
            // Each of the three methods delegates straight to ClientJobQuestProgress, so the
            // quests page shows whatever that class currently holds for the given title key.
            @Override public int current(String titleKey) { return ClientJobQuestProgress.currentSum(titleKey); }
            @Override public int target(String titleKey) { return ClientJobQuestProgress.targetSum(titleKey); }
            @Override public boolean canComplete(String titleKey) { return ClientJobQuestProgress.canComplete(titleKey); }
        });
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.NPC_QUEST_GIVER.get(), NpcQuestGiverRenderer::new);
        event.registerEntityRenderer(ModEntities.LIGHT_SWORD.get(), LightSwordRenderer::new);
        event.registerEntityRenderer(ModEntities.SUMMONED_KNIGHT.get(), SummonedKnightRenderer::new);
        event.registerEntityRenderer(ModEntities.SUMMONED_ARCHER.get(), SummonedArcherRenderer::new);
        // The summoned warden reuses the vanilla WardenRenderer instead of a renderer from this
        // mod.
        event.registerEntityRenderer(ModEntities.SUMMONED_WARDEN.get(), WardenRenderer::new);
        event.registerEntityRenderer(ModEntities.SUMMON_CIRCLE.get(), SummonCircleRenderer::new);
        event.registerEntityRenderer(ModEntities.HEAL_FIELD.get(), HealFieldRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // Each overlay is inserted directly above the named vanilla layer, so it is drawn on top
        // of that layer; the string is the overlay's own id.
        event.registerAbove(VanillaGuiOverlay.CHAT_PANEL.id(),        "ecm_quest_preview", QuestPreviewOverlay.OVERLAY);
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(),            "ecm_spell_hotbar",  SpellHotbarOverlay.OVERLAY);
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(),         "ecm_disguise_keys", DisguiseKeyHintOverlay.OVERLAY);
    }
}
