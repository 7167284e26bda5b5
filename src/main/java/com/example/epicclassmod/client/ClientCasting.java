/*
 * A client copy of the current cast. start stores the spell id and sets the end time from the
 * current world game time, and each query compares that end time with the clock on every call.
 * Without a loaded world the clock reads 0.
 */
package com.example.epicclassmod.client;

import net.minecraft.client.Minecraft;

/**
 * 詠唱中状態のクライアント側の写し。
 */
public final class ClientCasting {
    private ClientCasting() {}

    public static volatile String spellId = null; // 詠唱中のスペルID。null=待機
    public static volatile int totalTicks = 0; // 全詠唱時間(tick)
    public static volatile long endGameTime = 0; // 詠唱終了のゲーム時刻

    private static long now() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0;
    }

    public static void start(String id, int total) {
        spellId = id;
        // A total of 0 or less is raised to 1.
        totalTicks = Math.max(1, total);
        endGameTime = now() + totalTicks;
    }

    public static void clear() {
        spellId = null;
        totalTicks = 0;
        endGameTime = 0;
    }

    public static int remainingTicks() {
        if (spellId == null) return 0;
        return (int) Math.max(0, endGameTime - now());
    }

    public static boolean isActive() {
        return spellId != null && remainingTicks() > 0;
    }

    /** 進行度 0→1。 */
    public static float progress() {
        if (spellId == null || totalTicks <= 0) return 0f;
        // Example: a total of 40 with 10 ticks remaining gives 1 − 10/40 = 0.75.
        return 1f - (float) remainingTicks() / totalTicks;
    }
}
