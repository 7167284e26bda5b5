/*
 * Holds the berserk end time and duration in volatile statics; set and clear write them, the gauge
 * overlay reads them each frame, and zero hides the gauge.
 */
package com.example.epicclassmod.client;

/** 狂戦士ゲージ描画用のクライアント状態（終了ゲーム時刻と総tick数を保持）。 */
public final class ClientBerserkState {
    private ClientBerserkState() {}

    /** 狂戦士状態が終わるゲーム時刻。0=非表示。 */
    public static volatile long endGameTime = 0;
    /** 狂戦士状態の総tick数（割合計算用）。 */
    public static volatile int totalTicks = 0;

    public static void set(long end, int total) {
        endGameTime = end;
        totalTicks = Math.max(1, total);
    }

    public static void clear() {
        endGameTime = 0;
        totalTicks = 0;
    }
}
