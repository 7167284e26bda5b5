/*
 * Registers one creative-mode tab, with the registry name "main" in the "epicclassmod" namespace,
 * through a deferred register. A lambda fills the tab: it passes a fixed list of mod items to
 * output, then every spell scroll, grouped by tier. Nothing is created until register(bus)
 * attaches TABS to an event bus. The suppliers call get() on ModItems entries when they run, so
 * those items must already be registered by then.
 */
package com.example.epicclassmod.init;

import com.example.epicclassmod.item.EcmRarity;
import com.example.epicclassmod.spell.EcmSpell;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    private ModCreativeTabs() {}

    /**
     * Entries added to TABS are only queued here; they become real registry entries after TABS is
     * attached to a bus in register.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "epicclassmod");

    /**
     * The builder supplier runs when the deferred register fires, not when this class loads, so
     * the ModItems references inside it are not resolved early.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = TABS.register("main", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.epicclassmod"))
            .m_257737_(() -> new ItemStack(ModItems.WOODEN_STAFF.get()))
            .m_257501_((parameters, output) -> {
                // Items are passed to output in exactly the sequence of these calls, so moving a
                // line changes that sequence.
                output.m_246326_(ModItems.WOODEN_STAFF.get());
                output.m_246326_(ModItems.PALADIN_WING_SHIELD.get());
                output.m_246326_(ModItems.PALADIN_LONGSWORD.get());
                output.m_246326_(ModItems.WESTERN_REVOLVER.get());
                output.m_246326_(ModItems.NAVY_REVOLVER.get());
                output.m_246326_(ModItems.FANG_REVOLVER.get());
                output.m_246326_(ModItems.ROSETHORN_REVOLVER.get());
                output.m_246326_(ModItems.HORN_HAT.get());
                output.m_246326_(ModItems.GLOWING_HORNS.get());
                output.m_246326_(ModItems.MAGE_HELMET.get());
                output.m_246326_(ModItems.MAGE_CHESTPLATE.get());
                output.m_246326_(ModItems.MAGE_LEGGINGS.get());
                output.m_246326_(ModItems.MAGE_BOOTS.get());
                output.m_246326_(ModItems.WHITE_GOLD_MAGE_HELMET.get());
                output.m_246326_(ModItems.WHITE_GOLD_MAGE_CHESTPLATE.get());
                output.m_246326_(ModItems.WHITE_GOLD_MAGE_LEGGINGS.get());
                output.m_246326_(ModItems.WHITE_GOLD_MAGE_BOOTS.get());
                output.m_246326_(ModItems.ANCIENT_JOURNEY.get());
                output.m_246326_(ModItems.JOB_CHANGE_TICKET.get());
                output.m_246326_(ModItems.CHARACTER_RESET_TICKET.get());
                output.m_246326_(ModItems.ELENIA_LOW.get());
                output.m_246326_(ModItems.ELENIA_MID.get());
                output.m_246326_(ModItems.ELENIA_HIGH.get());
                output.m_246326_(ModItems.LIFE_POWDER.get());
                output.m_246326_(ModItems.MANALITH.get());
                output.m_246326_(ModItems.EXPERIENCE_SCROLL.get());
                output.m_246326_(ModItems.MAGIC_TABLE_ITEM.get());
                // Add all spell scrolls grouped by tier
                for (EcmRarity tier : EcmRarity.values()) {
                    for (EcmSpell s : EcmSpell.values()) {
                        // A spell whose tier is null equals no EcmRarity value, so it is never
                        // added.
                        if (s.tier == tier) {
                            // scrollFor can return null for a spell id with no scroll item, and
                            // that spell is skipped instead of calling get on null.
                            RegistryObject<Item> ro = ModItems.scrollFor(s.id);
                            if (ro != null) output.m_246326_(ro.get());
                        }
                    }
                }
            })
            .m_257652_());

    /**
     * Call this once with the bus; without it MAIN is never created and MAIN.get() fails.
     */
    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
