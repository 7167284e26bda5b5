/*
 * Keeps, per player UUID, a short list of typed coordinates in which each type appears at most
 * once. set either replaces the same-type marker in place or appends a new one. trim then drops
 * the oldest entry once the list grows past MAX.
 */
package com.example.epicclassmod.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * 每玩家的“地图标记”，按类型区分
 */
public final class PlayerMapMarkers {

    private PlayerMapMarkers(){}

    /** 单个标记 */
    public static final class Marker {
        private final String type;
        private final double x, y, z;

        public Marker(String type, double x, double y, double z) {
            this.type = type;
            this.x = x; this.y = y; this.z = z;
        }

        public String type() { return type; }
        public double x() { return x; }
        public double y() { return y; }
        public double z() { return z; }
    }

    private static final Map<UUID, List<Marker>> MARKERS = new HashMap<>();

    /**
     * 设置 / 覆盖某种类型标记
     * - 同种类型：覆盖旧的
     * - 最多保留 5 条
     */
    public static void set(ServerPlayer sp, String type, double x, double y, double z) {
        UUID id = sp.m_20148_();
        List<Marker> list = MARKERS.computeIfAbsent(id, k -> new ArrayList<>());

        // The type match is exact and case-sensitive. A replaced marker keeps its place in the
        // list, so refreshing a type does not make it the newest.
        for (int i = 0; i < list.size(); i++) {
            Marker m = list.get(i);
            if (m.type.equals(type)) {
                list.set(i, new Marker(type, x, y, z));
                trim(list);
                return;
            }
        }

        list.add(new Marker(type, x, y, z));
        trim(list);
    }

    public static List<Marker> get(ServerPlayer sp) {
        List<Marker> list = MARKERS.get(sp.m_20148_());
        if (list == null) return List.of();
        // The caller gets an immutable copy, so later set calls do not change it.
        return List.copyOf(list);
    }

    public static void clearForDisconnect(ServerPlayer sp) {
        MARKERS.remove(sp.m_20148_());
    }

    private static final int MAX = 5;

    /**
     * Removes only the first (earliest added) element. Because set adds at most one marker per
     * call, this keeps the list at five; for example, a sixth distinct type evicts the first type
     * added.
     */
    private static void trim(List<Marker> list) {
        if (list.size() > MAX) {
            list.remove(0);
        }
    }
}
