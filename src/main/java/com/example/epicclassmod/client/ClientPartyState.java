package com.example.epicclassmod.client;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.network.SyncPartyPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Phía client: lưu thông tin pending/party hiện tại để HUD/commands đọc nhanh và an toàn. */
public final class ClientPartyState {
    private ClientPartyState() {}

    // REAL
    private static String PARTY_NAME = "";
    /**
     * Member names in packet order; the first entry is taken as leader by both setParty overloads.
     */
    private static final List<String> MEMBERS = new ArrayList<>();
    private static String LEADER_NAME = "";
    private static final Map<String,Integer> MEMBER_LEVELS = new HashMap<>();
    private static final Map<String,PlayerClassData.ClassType> MEMBER_CLASSES = new HashMap<>();
    private static String PENDING_PARTY_NAME = "";
    private static String PENDING_FROM_NAME  = "";

    // DEBUG preview
    private static boolean DEBUG = false;
    private static String dbgPartyName = "";
    private static String dbgLeaderName = "";
    private static final List<String> dbgMembers = new ArrayList<>();
    private static final Map<String,Integer> dbgLevels = new HashMap<>();
    private static final Map<String,PlayerClassData.ClassType> dbgClasses = new HashMap<>();
    private static boolean dbgHasPendingInvite = false;
    private static String dbgPendingFrom = null;
    private static String dbgPendingParty = null;

    /** Cập nhật đầy đủ party từ packet mới (name + list members). */
    public static void setParty(String name, List<SyncPartyPacket.MemberEntry> entries) {
        PARTY_NAME = name == null ? "" : name;
        MEMBERS.clear();
        MEMBER_LEVELS.clear();
        MEMBER_CLASSES.clear();
        if (entries != null) {
            for (SyncPartyPacket.MemberEntry e : entries) {
                // Null or empty names are skipped, so they never appear in MEMBERS or the level
                // and class maps.
                if (e == null || e.name == null || e.name.isEmpty()) continue;
                MEMBERS.add(e.name);
                // Levels of zero or below are stored as 1, matching the getLevelFor default.
                MEMBER_LEVELS.put(e.name, e.level <= 0 ? 1 : e.level);
                PlayerClassData.ClassType ct;
                try {
                    // An empty or unknown class id falls back to NONE instead of letting valueOf
                    // throw out of the loop.
                    ct = (e.classId == null || e.classId.isEmpty()) ? PlayerClassData.ClassType.NONE
                            : PlayerClassData.ClassType.valueOf(e.classId);
                } catch (IllegalArgumentException ex) {
                    ct = PlayerClassData.ClassType.NONE;
                }
                MEMBER_CLASSES.put(e.name, ct);
            }
        }
        // Leader is whoever comes first after filtering; an empty list leaves the leader as "".
        LEADER_NAME = MEMBERS.isEmpty() ? "" : MEMBERS.get(0);

        PENDING_PARTY_NAME = "";
        PENDING_FROM_NAME = "";
    }

    /** Cập nhật đầy đủ party (cờ legacy bị bỏ qua; không có level/class). */
    public static void setParty(String name, List<String> newMembers, boolean legacy) {
        PARTY_NAME = name == null ? "" : name;
        MEMBERS.clear();
        if (newMembers != null) MEMBERS.addAll(newMembers);
        MEMBER_LEVELS.clear();
        MEMBER_CLASSES.clear();
        LEADER_NAME = MEMBERS.isEmpty() ? "" : MEMBERS.get(0);

        PENDING_PARTY_NAME = "";
        PENDING_FROM_NAME = "";
    }

    /** Xoá toàn bộ dữ liệu party. */
    public static void clearParty() {
        PARTY_NAME = "";
        MEMBERS.clear();
        MEMBER_LEVELS.clear();
        MEMBER_CLASSES.clear();
        LEADER_NAME = "";
    }

    /** Thiết lập lời mời đang chờ xử lý. */
    public static void setPendingInvite(String partyName, String fromName) {
        PENDING_PARTY_NAME = partyName == null ? "" : partyName;
        PENDING_FROM_NAME  = fromName  == null ? "" : fromName;
    }

    /** Lời mời có đang chờ? */
    public static boolean hasPendingInvite() {
        // While DEBUG is on, every getter reads the dbg fields and the real state is ignored until
        // debugClear.
        if (DEBUG) return dbgHasPendingInvite;
        return !PENDING_PARTY_NAME.isEmpty();
    }

    /** Tên party đang mời vào. */
    public static String getPendingPartyName() {
        // In DEBUG this can return null, unlike the real field, which is never null.
        if (DEBUG) return dbgPendingParty;
        return PENDING_PARTY_NAME;
    }

    /** Tên người mời. */
    public static String getPendingFromName() {
        if (DEBUG) return dbgPendingFrom;
        return PENDING_FROM_NAME;
    }

    /** Xoá thông tin lời mời. */
    public static void clearPendingInvite() {
        // In DEBUG only the preview invite is cleared and the real pending invite stays untouched.
        if (DEBUG) { dbgHasPendingInvite = false; dbgPendingFrom = null; dbgPendingParty = null; return; }
        PENDING_PARTY_NAME = "";
        PENDING_FROM_NAME  = "";
    }

    // ====== Getters ======
    /** Danh sách thành viên (chỉ đọc). */
    public static List<String> getMembers() {
        // The view is read-only but live, so it reflects later setParty or clearParty calls.
        if (DEBUG) return Collections.unmodifiableList(dbgMembers);
        return Collections.unmodifiableList(MEMBERS);
    }

    /** Tên party hiện tại. */
    public static String getPartyName() {
        if (DEBUG) return dbgPartyName;
        return PARTY_NAME;
    }

    /** Có đang ở trong party không? */
    public static boolean hasParty() {
        // Debug mode needs both a name and at least one member, whereas real mode checks only the
        // party name.
        if (DEBUG) return !dbgMembers.isEmpty() && !dbgPartyName.isEmpty();
        return !PARTY_NAME.isEmpty();
    }

    /** Tên trưởng nhóm (nếu cần hiển thị). */
    public static String getLeaderName() {
        if (DEBUG) return dbgLeaderName;
        return LEADER_NAME;
    }

    /** Lấy level cho tên đã biết trong party (nếu client đã nhận snapshot). Mặc định 1. */
    public static int getLevelFor(String name) {
        if (DEBUG) return dbgLevels.getOrDefault(name, 1);
        return MEMBER_LEVELS.getOrDefault(name, 1);
    }

    /** Lấy class cho tên (NONE nếu chưa biết). */
    public static PlayerClassData.ClassType getClassFor(String name) {
        if (DEBUG) return dbgClasses.getOrDefault(name, PlayerClassData.ClassType.NONE);
        return MEMBER_CLASSES.getOrDefault(name, PlayerClassData.ClassType.NONE);
    }

    // ====== DEBUG helpers ======
    public static void debugApply(String partyName, String leaderName, List<String> members) {
        DEBUG = true;
        dbgPartyName = partyName == null ? "" : partyName;
        dbgLeaderName = leaderName == null ? "" : leaderName;
        dbgMembers.clear(); dbgLevels.clear(); dbgClasses.clear();
        if (members != null) {
            for (String n : members) {
                if (n == null || n.isEmpty()) continue;
                dbgMembers.add(n);
                dbgLevels.put(n, 10);
                dbgClasses.put(n, PlayerClassData.ClassType.WARRIOR);
            }
        }
    }

    public static void debugClear() {
        DEBUG = false;
        dbgPartyName = ""; dbgLeaderName = "";
        dbgMembers.clear(); dbgLevels.clear(); dbgClasses.clear();
        dbgHasPendingInvite = false; dbgPendingFrom = null; dbgPendingParty = null;
    }

    /**
     * Enables DEBUG and clears the preview party so only the invite appears.
     */
    public static void debugSetPendingInvite(String from, String party) {
        DEBUG = true; dbgHasPendingInvite = true; dbgPendingFrom = from; dbgPendingParty = party;
        dbgPartyName = ""; dbgLeaderName = ""; dbgMembers.clear(); dbgLevels.clear(); dbgClasses.clear();
    }

    /** Helper khi debug: thêm meta level/class cho một thành viên đã có trong danh sách (tạo mới nếu thiếu). */
    public static void debugSetMemberMeta(String name, int level, PlayerClassData.ClassType cls) {
        // Does nothing unless debug preview is active.
        if (!DEBUG || name == null || name.isEmpty()) return;
        if (!dbgMembers.contains(name)) dbgMembers.add(name);
        dbgLevels.put(name, level <= 0 ? 1 : level);
        dbgClasses.put(name, cls == null ? PlayerClassData.ClassType.NONE : cls);
    }

    /**
     * Unlike debugClear, this leaves DEBUG and the preview party unchanged.
     */
    public static void debugClearPendingInvite() {
        dbgHasPendingInvite = false; dbgPendingFrom = null; dbgPendingParty = null;
    }
}
