/*
 * Bootstraps the mod. The constructor attaches the content registries (blocks, items, creative
 * tabs, entities, sounds, effects, loot modifiers, menus) to the mod event bus, sets up networking
 * and config, and registers this instance on the Forge game bus. Common setup then fills the quest
 * registry and applies config adds and removes to the job weapon registry, both on the main
 * thread. On the client only, ClientEvents logs that setup finished and binds the magic table menu
 * type to its screen.
 */
package com.example.epicclassmod;

import com.example.epicclassmod.client.MagicTableScreen;
import com.example.epicclassmod.data.JobWeaponRegistry;
import com.example.epicclassmod.data.quest.SubQuestRegistry;
import com.example.epicclassmod.init.ModBlocks;
import com.example.epicclassmod.init.ModCreativeTabs;
import com.example.epicclassmod.init.ModEffects;
import com.example.epicclassmod.init.ModEntities;
import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.init.ModLootModifiers;
import com.example.epicclassmod.init.ModMenus;
import com.example.epicclassmod.init.ModSounds;
import com.example.epicclassmod.network.ModNetwork;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(EpicClassMod.MODID)
public class EpicClassMod {
    public static final String MODID = "epicclassmod";
    public static final Logger LOGGER = LogUtils.getLogger();

    public EpicClassMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        ModBlocks.register(bus);
        ModItems.register(bus);
        ModCreativeTabs.register(bus);
        // Entities hand over their deferred register directly rather than through a register
        // helper, but it still has to be attached to the mod bus like the others.
        ModEntities.ENTITIES.register(bus);
        ModSounds.register(bus);
        ModEffects.register(bus);
        ModLootModifiers.register(bus);
        ModMenus.register(bus);
        ModNetwork.register();

        bus.addListener(this::commonSetup);

        Config.register(ModLoadingContext.get());

        // This puts the instance's annotated methods, such as onServerStarting, on the game bus,
        // which is separate from the mod bus used above.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers both calls to the main thread after parallel setup, and the quest
        // bootstrap runs before the weapon registry edits.
        event.enqueueWork(() -> {
            SubQuestRegistry.bootstrap();
            JobWeaponRegistry.applyConfigAddsAndRemoves();
        });
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
    }

    /**
     * Limited to the client dist, so client-only classes such as Minecraft and the screen are not
     * loaded on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // When the lookup returns null, the log uses the string "null" instead, so this line
            // cannot throw.
            LOGGER.info("EpicClassMod: Client setup complete, player={}",
                Minecraft.m_91087_().m_91094_() != null
                    ? Minecraft.m_91087_().m_91094_().m_92546_()
                    : "null");
            event.enqueueWork(() -> {
                MenuScreens.m_96206_(
                        ModMenus.MAGIC_TABLE.get(),
                        MagicTableScreen::new);
            });
        }
    }
}
