/*
 * Holds the client's copy of the tracked structure, filled from SyncTrackedStructurePosPacket
 * through apply and read through static getters. A null or disabled packet resets every field to
 * its default. If tracking had been on, it also shows an "off" message on the action bar. An
 * enabled packet overwrites all fields and shows an "on" message with the structure id and the x
 * and z coordinates.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.network.tracker.SyncTrackedStructurePosPacket;

import net.minecraft.client.Minecraft;

/** Client cache for structure tracker display. */
public final class ClientStructureTracker {
    private ClientStructureTracker() {}

    private static boolean enabled = false;
    private static String structureId = "";
    private static String dimension = "";
    /**
     * BlockPos.f_121853_ is the position stored while nothing is tracked; clear() restores the
     * same value.
     */
    private static net.minecraft.core.BlockPos pos = net.minecraft.core.BlockPos.f_121853_;
    private static boolean yKnown = false;

    public static boolean isEnabled() { return enabled; }
    public static String getStructureId() { return structureId; }
    public static String getDimension() { return dimension; }
    public static net.minecraft.core.BlockPos getPos() { return pos; }
    public static boolean isYKnown() { return yKnown; }

    public static void clear() {
        enabled = false;
        structureId = "";
        dimension = "";
        pos = net.minecraft.core.BlockPos.f_121853_;
        yKnown = false;
    }

    public static void apply(SyncTrackedStructurePosPacket pkt) {
        if (pkt == null || !pkt.enabled) {
            // This is read before clear() resets enabled, so the "off" message appears only when
            // tracking actually turns off, not on every repeated disable packet.
            boolean wasEnabled = enabled;
            clear();
            Minecraft mc = Minecraft.m_91087_();
            if (wasEnabled && mc != null && mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(net.minecraft.network.chat.Component.m_237115_("gui.epicclassmod.structuretrack.off"), true);
            }
            return;
        }

        enabled = true;
        structureId = pkt.structureId;
        dimension = pkt.dimension;
        // pos keeps the packet's y value whatever yKnown says; whether that y is meaningful is
        // recorded separately in yKnown.
        pos = new net.minecraft.core.BlockPos(pkt.x, pkt.y, pkt.z);
        yKnown = pkt.yKnown;

        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                    "gui.epicclassmod.structuretrack.on", structureId, pkt.x, pkt.z
            ), true);
        }
    }
}
