/*
 * Keeps each player's disguise by entity id in a concurrent map that update writes and get,
 * isDisguised and self read.
 */
package com.example.epicclassmod.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

public final class ClientDisguiseState {
    private ClientDisguiseState() {}

    public record Info(String mobId, long until) {}

    private static final Map<Integer, Info> ACTIVE = new ConcurrentHashMap<>();

    public static void update(int playerId, boolean active, String mobId, long until) {
        // A null or empty mobId clears the entry even when active is true; until is stored but
        // never compared here, so an entry lasts until a later update removes it.
        if (active && mobId != null && !mobId.isEmpty()) {
            ACTIVE.put(playerId, new Info(mobId, until));
        } else {
            ACTIVE.remove(playerId);
        }
    }

    public static Info get(int playerId) {
        return ACTIVE.get(playerId);
    }

    public static boolean isDisguised(int playerId) {
        return ACTIVE.containsKey(playerId);
    }

    /** Disguise of the local player, or null if none. */
    public static Info self() {
        var mc = Minecraft.m_91087_();
        return (mc.f_91074_ == null) ? null : ACTIVE.get(mc.f_91074_.m_19879_());
    }
}
