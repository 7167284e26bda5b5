package com.example.epicclassmod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/** Registers the mod's keybinds. */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModKeys {
    /**
     * The mappings are null until RegisterKeyMappingsEvent fires on the mod bus. Code reading them
     * earlier must allow for null.
     */
    public static KeyMapping OPEN_CLASSBOOK;
    public static KeyMapping SORCERER_DASH;
    public static KeyMapping HOLD_USE;
    public static KeyMapping CAST_SPELL;
    public static KeyMapping CYCLE_SPELL;
    public static KeyMapping CAST_ACTIVE_SPELL;
    public static KeyMapping POLYMORPH_SOUND;
    // Polymorph revert. Default is shift modified; KeyConflictContext.IN_GAME
    // limits it to in-game use.
    public static KeyMapping POLYMORPH_REVERT;
    public static KeyMapping RELOAD;
    public static KeyMapping HEADSHOT;
    public static KeyMapping DEADEYE;

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent e) {
        // Classbook screen — default M.
        OPEN_CLASSBOOK = new KeyMapping("key.epicclassmod.open_classbook",
            GLFW.GLFW_KEY_M, "key.categories.epicclassmod");
        // All mappings share one category key, so they are grouped together in the controls
        // screen.
        e.register(OPEN_CLASSBOOK);
        // Dash — default F.
        SORCERER_DASH = new KeyMapping("key.epicclassmod.sorcerer_dash",
            GLFW.GLFW_KEY_F, "key.categories.epicclassmod");
        e.register(SORCERER_DASH);
        // Hold-to-use interact — default V.
        HOLD_USE = new KeyMapping("key.epicclassmod.hold_use",
            GLFW.GLFW_KEY_V, "key.categories.epicclassmod");
        e.register(HOLD_USE);
        // Spell cast — default R, rebindable via vanilla controls.
        CAST_SPELL = new KeyMapping("key.epicclassmod.cast_spell",
            GLFW.GLFW_KEY_R, "key.categories.epicclassmod");
        e.register(CAST_SPELL);
        // Cycle which spell the cast key fires — default G.
        CYCLE_SPELL = new KeyMapping("key.epicclassmod.cycle_spell",
            GLFW.GLFW_KEY_G, "key.categories.epicclassmod");
        e.register(CYCLE_SPELL);
        // Active-spell cast — default X.
        CAST_ACTIVE_SPELL = new KeyMapping("key.epicclassmod.cast_active_spell",
            GLFW.GLFW_KEY_X, "key.categories.epicclassmod");
        e.register(CAST_ACTIVE_SPELL);
        // Polymorph sound — rebindable, default SHIFT + X, IN_GAME only.
        POLYMORPH_SOUND = new KeyMapping("key.epicclassmod.polymorph_sound",
            KeyConflictContext.IN_GAME,
            KeyModifier.SHIFT,
            InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_X),
            "key.categories.epicclassmod");
        e.register(POLYMORPH_SOUND);
        // Polymorph revert — rebindable, default SHIFT + C, IN_GAME only.
        POLYMORPH_REVERT = new KeyMapping("key.epicclassmod.polymorph_revert",
            KeyConflictContext.IN_GAME,
            KeyModifier.SHIFT,
            InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_C),
            "key.categories.epicclassmod");
        e.register(POLYMORPH_REVERT);
        // Reload — bare C, unmodified.
        RELOAD = new KeyMapping("key.epicclassmod.reload",
            GLFW.GLFW_KEY_C, "key.categories.epicclassmod");
        e.register(RELOAD);
        // Headshot — default Y.
        HEADSHOT = new KeyMapping("key.epicclassmod.headshot",
            GLFW.GLFW_KEY_Y, "key.categories.epicclassmod");
        e.register(HEADSHOT);
        // Deadeye — default U.
        DEADEYE = new KeyMapping("key.epicclassmod.deadeye",
            GLFW.GLFW_KEY_U, "key.categories.epicclassmod");
        e.register(DEADEYE);
    }
}
