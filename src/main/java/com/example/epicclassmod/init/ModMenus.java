/*
 * Registers the magic table menu type through a DeferredRegister on the mod bus.
 * IForgeMenuType.create takes a factory that also receives a network buffer, so the client can
 * rebuild MagicTableMenu from whatever the server writes when it opens the menu.
 */
package com.example.epicclassmod.init;

import com.example.epicclassmod.block.MagicTableMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** MenuType の登録ハブ (mod バス) */
public final class ModMenus {
    private ModMenus() {}

    public static final DeferredRegister<net.minecraft.world.inventory.MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "epicclassmod");

    /** 魔法台の GUI */
    public static final RegistryObject<MenuType<MagicTableMenu>> MAGIC_TABLE =
            MENUS.register("magic_table",
                    () -> IForgeMenuType.create(MagicTableMenu::new));

    /**
     * Call once with the mod event bus; MAGIC_TABLE.get() fails until then.
     */
    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }
}
