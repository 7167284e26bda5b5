/*
 * Registers four sound events under the epicclassmod namespace, each with a resource location
 * whose path equals its registry name. The client then looks up entries with those names, such as
 * lobby_bgm or revolver_shot, in the mod's sound definitions.
 */
package com.example.epicclassmod.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    private ModSounds() {}

    /**
     * Register keyed by Registries.f_256840_. The sound events below are created by their
     * suppliers only when the bus fires registration.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.f_256840_, "epicclassmod");

    /** ロビー BGM */
    public static final RegistryObject<SoundEvent> LOBBY_BGM = SOUND_EVENTS.register(
            "lobby_bgm",
            () -> SoundEvent.m_262824_(new ResourceLocation("epicclassmod", "lobby_bgm")));

    /** クラス選択の SE */
    public static final RegistryObject<SoundEvent> CLASS_SELECT = SOUND_EVENTS.register(
            "class_select",
            () -> SoundEvent.m_262824_(new ResourceLocation("epicclassmod", "class_select")));

    /** リボルバー発射音 */
    public static final RegistryObject<SoundEvent> REVOLVER_SHOT = SOUND_EVENTS.register(
            "revolver_shot",
            () -> SoundEvent.m_262824_(new ResourceLocation("epicclassmod", "revolver_shot")));

    /** リボルバーのシリンダー回転音 */
    public static final RegistryObject<SoundEvent> REVOLVER_SPIN = SOUND_EVENTS.register(
            "revolver_spin",
            () -> SoundEvent.m_262824_(new ResourceLocation("epicclassmod", "revolver_spin")));

    /**
     * Must be given the mod event bus once. Until then the RegistryObject fields above hold no
     * value, and get() on them fails.
     */
    public static void register(IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
