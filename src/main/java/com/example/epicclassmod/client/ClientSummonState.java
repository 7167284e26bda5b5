package com.example.epicclassmod.client;

/** Client cache: thời điểm (gameTime tuyệt đối) chiêu triệu sẽ hết hạn. */
public final class ClientSummonState {
    private ClientSummonState() {}

    /**
     * Absolute game time at which the summon ends; 0 means not set.
     */
    public static long endGameTime = 0L;

    public static void set(long end) { endGameTime = end; }
}
