/*
 * Registers the codec for the spell book chest loot modifier, so loot modifier data whose type is
 * epicclassmod:spell_book_chest can be decoded into a SpellBookChestModifier. register must be
 * given the mod event bus.
 */
package com.example.epicclassmod.init;

import com.example.epicclassmod.loot.SpellBookChestModifier;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Global Loot Modifiers の登録ハブ (mod バス) */
public final class ModLootModifiers {
    private ModLootModifiers() {}

    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "epicclassmod");

    /**
     * CODEC is passed as the supplier itself and is resolved when the registry fires.
     */
    public static final RegistryObject<Codec<SpellBookChestModifier>> SPELL_BOOK_CHEST =
            LOOT_MODIFIERS.register("spell_book_chest", SpellBookChestModifier.CODEC);

    public static void register(IEventBus eventBus) {
        LOOT_MODIFIERS.register(eventBus);
    }
}
