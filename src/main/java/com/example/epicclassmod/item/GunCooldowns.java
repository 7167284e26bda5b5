package com.example.epicclassmod.item;

import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncGunCooldownPacket;

import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

/**
 * Cooldowns for the gun skills (Headshot, Rampage, Dash, Kick). Each is stored as a game-time
 * deadline in the player's persistent data and synced to the player's own client. Each kind has
 * its own slot, so they run independently.
 */
public final class GunCooldowns {

    /** The four cooldown slots with their duration and HUD color. */
    public enum Kind {
        /**
         * Ticks at 20 per second; color is ARGB, used for this kind's HUD bar.
         */
        HEADSHOT(80, 0xFFFFC24A),     // 4s — gold
        RAMPAGE(60, 0xFFFF6A3C),      // 3s — orange-red
        DASH(60, 0xFF57C8F2),         // 3s — sky blue
        KICK(50, 0xFF8BE06B);         // 2.5s — green

        public final int ticks;
        public final int color;
        private final String nbtKey;

        Kind(int ticks, int color) {
            this.ticks = ticks;
            this.color = color;
            // The key comes from the constant name, so renaming a constant orphans cooldowns
            // already saved under the old key.
            this.nbtKey = "ecm_gun_cd_" + name().toLowerCase(Locale.ROOT);
        }
    }

    // cached: values() allocates a fresh array on every call
    public static final Kind[] KINDS = Kind.values();

    private GunCooldowns() {}

    /** Start this kind's cooldown unless a later deadline is already set, syncing the deadline to the player's own client. */
    public static void start(ServerPlayer sp, Kind kind) {
        if (sp == null) return;
        // A deadline in level game time; it stays correct across relogs, since game time keeps
        // advancing.
        long end = sp.m_9236_().m_46467_() + kind.ticks;
        // never replace a running deadline with an earlier one
        if (sp.getPersistentData().m_128454_(kind.nbtKey) >= end) return;
        sp.getPersistentData().m_128356_(kind.nbtKey, end);
        // The ordinal is sent, so the client must list the kinds in the same order.
        ModNetwork.sendTo(sp, new SyncGunCooldownPacket(kind.ordinal(), end, kind.ticks));
    }

    /**
     * Whether this kind is still on cooldown. False for a null player, matching {@link #start}'s own null-guard.
     */
    public static boolean onCooldown(ServerPlayer sp, Kind kind) {
        if (sp == null) return false;
        // A strict comparison: on the deadline tick itself the cooldown has already ended.
        return sp.getPersistentData().m_128454_(kind.nbtKey) > sp.m_9236_().m_46467_();
    }
}
