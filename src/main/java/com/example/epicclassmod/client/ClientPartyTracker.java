package com.example.epicclassmod.client;

import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SetTrackedPartyTargetPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Trạng thái tracking phía client cho 1 player online khác (party):
 * - trackedName: tên anh đang theo dõi (hoặc null).
 * - remote*: vị trí + dimension lấy từ packet do server gửi.
 */
public final class ClientPartyTracker {

    private ClientPartyTracker() {}

    // Tên người đang được tracking (theo dõi)
    @Nullable
    private static String trackedName = null;

    // Vị trí từ xa lấy từ packet
    private static boolean hasRemotePos = false;
    private static ResourceLocation remoteDim;
    private static double remoteX;
    private static double remoteY;
    private static double remoteZ;

    /** Game time của lần update remote pos gần nhất (-1 nếu chưa có). */
    private static long lastUpdateGameTime = -1;

    @Nullable
    public static String getTrackedName() {
        return trackedName;
    }

    /**
     * The name match ignores case, the same rule updateRemotePos uses.
     */
    public static boolean isTracking(String name) {
        return name != null && trackedName != null && trackedName.equalsIgnoreCase(name);
    }

    /**
     * Toggle tracking cho 1 player:
     * - Nếu đang track chính người đó → target "" (server xoá).
     * - Nếu track khác → chuyển sang track người khác.
     */
    public static void toggle(String name) {
        // Null or blank names are ignored and nothing is sent.
        if (name == null || name.isBlank()) return;

        // Any old position is cleared either way, so a position for the previous target is never
        // shown for the new one.
        if (isTracking(name)) {
            trackedName = null;
            clearRemote();
            // An empty target tells the server to stop tracking.
            ModNetwork.sendToServer(new SetTrackedPartyTargetPacket(""));
        } else {
            trackedName = name;
            clearRemote();
            ModNetwork.sendToServer(new SetTrackedPartyTargetPacket(name));
        }
    }

    /**
     * Local only; no packet is sent to the server.
     */
    public static void clear() {
        trackedName = null;
        clearRemote();
    }

    public static void clearRemote() {
        hasRemotePos = false;
        lastUpdateGameTime = -1;
        remoteDim = null;
        remoteX = remoteY = remoteZ = 0.0;
    }

    /**
     * Lưu vị trí + dimension gần nhất của người được track.
     * Chỉ update nếu name == trackedName (so sánh case-insensitive).
     */
    public static void updateRemotePos(String name, ResourceLocation dim,
                                       double x, double y, double z) {
        // Packets for anyone other than the current target are dropped.
        if (trackedName == null) return;
        if (name == null || !trackedName.equalsIgnoreCase(name)) return;

        hasRemotePos = true;
        remoteDim = dim;
        remoteX = x;
        remoteY = y;
        remoteZ = z;

        // The time is taken from the client level; with no level, -1 marks the position as stale
        // at the next freshness check.
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91073_ != null) {
            lastUpdateGameTime = mc.f_91073_.m_46467_();
        } else {
            lastUpdateGameTime = -1;
        }
    }

    /**
     * Còn dữ liệu remote "tươi" (đủ gần đây) không?
     * Dùng 40 game-tick (~2s).
     */
  public static boolean hasFreshRemotePos() {
    if (!hasRemotePos) return false;
    Minecraft mc = Minecraft.m_91087_();
    if (mc == null || mc.f_91073_ == null) return false;

    long now = mc.f_91073_.m_46467_();
    if (lastUpdateGameTime < 0) {
        // Never set properly -> treat as invalid
        clearRemote();
        return false;
    }
    long delta = now - lastUpdateGameTime;
    if (delta < 0) {
        // Time travel/reset -> invalidate
        clearRemote();
        return false;
    }
    // For example, an update at tick 1000 stays fresh through tick 1040 and is dropped at 1041.
    if (delta > 40) { // ~2s
        clearRemote();
        return false;
    }
    return true;
}


    /**
     * True even when the data is stale; use hasFreshRemotePos for display decisions.
     */
    public static boolean hasRemotePos() {
        return hasRemotePos;
    }

    @Nullable
    public static ResourceLocation getRemoteDim() {
        return remoteDim;
    }

    public static double getRemoteX() {
        return remoteX;
    }

    public static double getRemoteY() {
        return remoteY;
    }

    public static double getRemoteZ() {
        return remoteZ;
    }
}
