/*
 * Registers one beneficial mob effect, xp_boost, with colour 0x3FBF6A, built on a private
 * MobEffect subclass whose override of m_6584_ returns false for every duration and amplifier.
 */
package com.example.epicclassmod.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {
    private ModEffects() {}

    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "epicclassmod");

    public static final RegistryObject<MobEffect> XP_BOOST = EFFECTS.register("xp_boost",
        () -> new MarkerEffect(MobEffectCategory.BENEFICIAL, 0x3FBF6A));

    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }

    /**
     * Private and final, so XP_BOOST's supplier is the only place that can construct it.
     */
    private static final class MarkerEffect extends MobEffect {
        private MarkerEffect(MobEffectCategory category, int color) {
            super(category, color);
        }

        @Override
        public boolean m_6584_(int duration, int amplifier) {
            // Ignores both arguments, e.g. duration 200 with amplifier 1 still gives false.
            return false;
        }
    }
}
