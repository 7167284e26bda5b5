/*
 * Holds one tracked target name per watching player, keyed by the player's UUID, in a plain map
 * that only these static methods read or write.
 */
package com.example.epicclassmod.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * 服务端跟踪映射：
 * - 设置/清除/查询“跟踪中的目标”
 * - 不干预其它 Manager/队伍数据
 */
public final class PartyTrackerServer {
    private PartyTrackerServer(){}

    private static final Map<UUID, String> TRACK_MAP = new HashMap<>();

    /** 以（侦察方）当前追踪目标名更新映射；null 或空白表示清除 */
    public static void setTrackedTarget(ServerPlayer watcher, String targetName) {
        // A null or blank name removes the entry, so getTrackedTarget then returns null rather
        // than an empty string.
        if (targetName == null || targetName.isBlank()) {
            TRACK_MAP.remove(watcher.m_20148_());
        } else {
            TRACK_MAP.put(watcher.m_20148_(), targetName);
        }
    }

    /** 清除侦察方的跟踪目标 */
    public static void clearTrackedTarget(ServerPlayer watcher) {
        TRACK_MAP.remove(watcher.m_20148_());
    }

    /** 读取侦察方当前跟踪目标；可为 null */
    @Nullable
    public static String getTrackedTarget(ServerPlayer watcher) {
        return TRACK_MAP.get(watcher.m_20148_());
    }

    /** 玩家断开连接时清理，避免陈旧引用 */
    public static void clearAllForDisconnect(ServerPlayer watcher) {
        TRACK_MAP.remove(watcher.m_20148_());
    }
}
