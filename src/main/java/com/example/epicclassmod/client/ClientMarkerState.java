/*
 * Caches the player markers from the latest sync; set replaces the whole list and get hands out a
 * snapshot.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.network.SyncPlayerMarkersPacket;

import java.util.ArrayList;
import java.util.List;

/** Client-side cache of visible player markers, replaced on each
 *  SyncPlayerMarkers update. */
public final class ClientMarkerState {
    private static final List<SyncPlayerMarkersPacket.MarkerDTO> MARKERS = new ArrayList<>();
    private ClientMarkerState() {}

    public static void set(List<SyncPlayerMarkersPacket.MarkerDTO> list) {
        MARKERS.clear();
        MARKERS.addAll(list);
    }

    /**
     * List.copyOf gives an unmodifiable copy, so callers cannot change the cache.
     */
    public static List<SyncPlayerMarkersPacket.MarkerDTO> get() { return List.copyOf(MARKERS); }
}
