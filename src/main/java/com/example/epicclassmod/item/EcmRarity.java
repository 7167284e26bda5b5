package com.example.epicclassmod.item;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Rarity;

/**
 * The mod's own rarity tiers, each mapped to a vanilla {@link Rarity} and a book color.
 * Mythic uses a custom gold vanilla rarity.
 */
public enum EcmRarity {
    COMMON   ("common",   0xFF5A4632, Rarity.COMMON),
    RARE     ("rare",     0xFF2A5FA6, Rarity.RARE),
    EPIC     ("epic",     0xFF7A33B0, Rarity.EPIC),
    /**
     * Calling mythicRarity() here registers a new vanilla Rarity once, when this enum is loaded.
     */
    MYTHIC   ("mythic",   0xFFB8791A, mythicRarity());

    /** Lowercase id, used in the lang key. */
    public final String id;
    /** Color used by tier books. */
    public final int bookColor;
    /** Vanilla {@link Rarity} this maps to at the item level. */
    public final Rarity vanilla;

    EcmRarity(String id, int bookColor, Rarity vanilla) {
        this.id = id;
        this.bookColor = bookColor;
        this.vanilla = vanilla;
    }

    /** Translated, unstyled name. */
    public MutableComponent display() {
        // Unstyled, so callers can apply their own formatting.
        return Component.m_237115_("rarity.epicclassmod." + id);
    }

    /** The translated tier name in the mapped vanilla rarity's color. */
    public MutableComponent tooltipName() {
        return display().m_130940_(vanilla.f_43022_);
    }

    /** Gold custom vanilla rarity for Mythic. */
    private static Rarity mythicRarity() {
        // Rarity.create extends the vanilla enum at runtime; the name must stay unique.
        return Rarity.create("ecm_mythic", ChatFormatting.GOLD);
    }
}
