package com.example.epicclassmod.client;

/**
 * Combo counter pushed from elsewhere. It stays visible for VISIBLE_MS after the last update.
 */
public final class ClientComboState {
    private ClientComboState() {}

    // State
    private static int  combo = 0;
    private static long lastMs = 0L;

    // How long the combo stays visible after the last update
    private static final long VISIBLE_MS = 2000L;
    private static float lastDamage = 0.0f;

    /**
     * The one-argument form also resets the last damage to 0.
     */
    public static void setCombo(int c) {
        combo   = c;
        lastDamage = 0f;
        lastMs  = System.currentTimeMillis();
    }

    public static void setCombo(int c, float dmg) {
        combo   = c;
        lastDamage = dmg;
        lastMs  = System.currentTimeMillis();
    }

    public static int  getCombo()       { return combo; }
    public static float getLastDamage() { return lastDamage; }

    /** Helper: whether the combo should be shown. */
    public static boolean isVisible() {
        // A combo of 0 or less is never shown, however recent the update.
        return combo > 0 && (System.currentTimeMillis() - lastMs) < VISIBLE_MS;
    }

    /** Timestamp (ms) of the last combo update. */
    public static long lastTime() { return lastMs; }

    /** Helper: remaining visibility as a fade fraction 0..1. */
    public static float visibleFrac() {
        long age = System.currentTimeMillis() - lastMs;
        // Linear fade, for example an age of 500 ms gives 1 - 500/2000 = 0.75. The result is
        // clamped, so a future lastMs still returns 1.
        float f  = 1f - (age / (float) VISIBLE_MS);
        return Math.max(0f, Math.min(1f, f));
    }
}
