/*
 * Stores a cooldown end time and a total length for each gun kind, indexed by kind. set fills
 * them, and clear zeroes both, running on player clone events here and on logout from ClientHooks.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.item.GunCooldowns;

import java.util.Arrays;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side cooldown end-times per gun kind. */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientGunCooldowns {

    private ClientGunCooldowns() {}

    private static final long[] END   = new long[GunCooldowns.KINDS.length];
    private static final int[]  TOTAL = new int[GunCooldowns.KINDS.length];

    public static void set(int kind, long end, int total) {
        // Out-of-range kinds are ignored here, while endOf and totalOf index the arrays without a
        // check.
        if (kind >= 0 && kind < END.length) {
            END[kind]   = end;
            // A total of 0 or below is stored as 1; only clear sets it back to 0.
            TOTAL[kind] = Math.max(1, total);
        }
    }

    /** End time for this weapon kind, 0 after clear. */
    public static long endOf(int kind)   { return END[kind]; }
    public static int  totalOf(int kind) { return TOTAL[kind]; }

    public static void clear() {
        Arrays.fill(END, 0L);
        Arrays.fill(TOTAL, 0);
    }

    // Reset on respawn (clone).
    @SubscribeEvent
    public static void onRespawn(ClientPlayerNetworkEvent.Clone e) {
        clear();
    }
}
