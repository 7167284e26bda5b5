/*
 * Offers static mana-regeneration hooks for a ServerPlayer; resolveManaRegenAttr always returns
 * null, and the other three methods have empty bodies, so calling them changes no state.
 */
package com.example.epicclassmod.integration.iss;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class ManaRegenIntegration {

    private ManaRegenIntegration() {}
    public static @Nullable Attribute resolveManaRegenAttr() { return null; }
    public static void addSorcererManaRegenPersistent(ServerPlayer p, double deltaBonus) {}
    public static void reapplyFromPersistent(ServerPlayer p) {}
    public static void clearPersistent(ServerPlayer p) {}
}
