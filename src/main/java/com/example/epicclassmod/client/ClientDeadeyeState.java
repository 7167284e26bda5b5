/*
 * Tracks whether Deadeye is on and a gauge per entity id, and keeps a post shader in step with
 * that flag. set and clear change active and the gauge map, then call updateEffect, which compares
 * active with effectOn and loads or removes the shader only when they differ.
 */
package com.example.epicclassmod.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-side Deadeye state.
 *
 * While active, Minecraft's desaturate post-shader is applied and a
 * gauge value is kept per entity id.
 */
public final class ClientDeadeyeState {

    private ClientDeadeyeState() {}

    private static final ResourceLocation DESATURATE =
            ResourceLocation.withDefaultNamespace("shaders/post/desaturate.json");

    private static boolean active = false;
    /**
     * Shader state last applied; it lags behind active only while updateEffect cannot reach the
     * renderer field.
     */
    private static boolean effectOn = false;

    /** Map of entityId → gauge fraction (gauge byte / 100). */
    private static final Map<Integer, Float> GAUGE = new HashMap<>();

    /* ---------------- Updates ---------------- */

    public static void set(boolean on, int[] ids, byte[] gauges) {
        active = on;
        GAUGE.clear();
        if (on) {
            for (int i = 0; i < ids.length; i++) {
                // A gauge byte of 50 is stored as 0.5; gauges must be at least as long as ids.
                GAUGE.put(ids[i], gauges[i] / 100.0f);
            }
        }
        updateEffect();
    }

    public static boolean isActive() { return active; }

    public static float gaugeOf(int entityId) {
        Float g = GAUGE.get(entityId);
        // -1 marks an entity without a gauge, which covers every id while Deadeye is off.
        return g == null ? -1f : g;
    }

    /* ---------------- Post-shader lifecycle ---------------- */

    public static void updateEffect() {
        Minecraft mc = Minecraft.m_91087_();
        // Returning before effectOn changes lets a later set or clear apply the shader once the
        // field exists.
        if (mc.f_91063_ == null) return;

        boolean want = active;
        if (want == effectOn) return;
        if (want) {
            mc.f_91063_.m_109128_(DESATURATE);
        } else {
            mc.f_91063_.m_109086_();
        }
        effectOn = want;
    }

    public static void clear() {
        active = false;
        GAUGE.clear();
        updateEffect();
    }
}
