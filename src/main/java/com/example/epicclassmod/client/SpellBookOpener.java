package com.example.epicclassmod.client;

import net.minecraft.client.Minecraft;

/** Opens a spell's page in the Spell Book. */
public final class SpellBookOpener {
    private SpellBookOpener() {}

    /**
     * Builds a fresh SpellBookScreen on every call; nothing is kept here.
     */
    public static void open(String spellId) {
        Minecraft.m_91087_().m_91152_(new SpellBookScreen(spellId));
    }
}
