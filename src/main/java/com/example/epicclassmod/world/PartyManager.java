/*
 * Keeps every party in server memory in three maps: player name to party id, party id to party,
 * and player name to that player's pending invite. Creating, inviting, accepting, leaving,
 * disbanding and kicking each change these maps and then send a SyncPartyPacket (panel) and a
 * SyncPartyHudPacket (HUD) to the online members involved. A player who is removed gets empty
 * packets instead, which clears their UI. Party.members keeps names in their original case, but
 * every map key goes through key(), so names compare case-insensitively. tickHud resends each
 * party's HUD on every call, and on every hundredth call it reconciles the name map against the
 * members lists.
 */
package com.example.epicclassmod.world;

import com.example.epicclassmod.client.ClientPartyHudState;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncPartyHudPacket;
import com.example.epicclassmod.network.SyncPartyPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class PartyManager {
    private PartyManager(){}

    // ---------- 数据结构 ----------
    public static final class Party {
        public final UUID id;
        public String name;
        public String leader;
        /**
         * Names are stored in join order with their original case; index 0 becomes leader when the
         * leader leaves.
         */
        public final List<String> members;

        public Party(UUID id, String name, String leader) {
            this.id = id;
            this.name = name;
            this.leader = leader;
            this.members = new ArrayList<>();
            this.members.add(leader);
        }
    }

    /**
     * Only partyId is read when the invite is accepted; partyName and fromName are values copied
     * when the invite is made.
     */
    public static final class PendingInvite {
        public final UUID partyId;
        public final String partyName;
        public final String fromName;
        public PendingInvite(UUID partyId, String partyName, String fromName){
            this.partyId = partyId; this.partyName = partyName; this.fromName = fromName;
        }
    }

    /**
     * Every lookup starts from this lowercased-name index. It can fall out of step with
     * Party.members, which createPendingInvite, forceRepair and sweepRepair reconcile.
     */
    private static final Map<String, UUID> MEMBER_TO_PARTY = new ConcurrentHashMap<>();
    private static final Map<UUID, Party> PARTIES = new ConcurrentHashMap<>();
    /**
     * Holds at most one invite per lowercased name, so a newer invite for the same player replaces
     * the older one.
     */
    private static final Map<String, PendingInvite> PENDING_INVITES = new ConcurrentHashMap<>();

    private static String key(String name) {
        // Locale.ROOT keeps case folding the same whatever the default locale, and a null name
        // gives an empty key rather than an exception.
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    // 不区分大小写查找在线玩家
    private static ServerPlayer getOnlineByNameIgnoreCase(MinecraftServer server, String name) {
        if (server == null || name == null) return null;
        // The direct name lookup runs first; the linear scan over online players is only the
        // fallback, so a stored "Steve" still finds a player named "steve".
        ServerPlayer exact = server.m_6846_().m_11255_(name);
        if (exact != null) return exact;
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            if (sp.m_36316_().getName().equalsIgnoreCase(name)) {

                return sp;
            }
        }
        return null;
    }

    private static boolean partyContains(Party p, String playerName) {
        if (p == null || playerName == null) return false;
        for (String s : p.members) if (s.equalsIgnoreCase(playerName)) return true;
        return false;
    }

    private static void partyAddMember(Party p, String playerName) {
        // A name already present in any case is not added again, but the map entry is always
        // overwritten to point at this party.
        if (!partyContains(p, playerName)) p.members.add(playerName);
        MEMBER_TO_PARTY.put(key(playerName), p.id);
    }

    private static void partyRemoveMember(Party p, String playerName) {
        // Every case variant of the name is removed, then the map entry and any pending invite are
        // dropped, leaving the player with no party state here.
        p.members.removeIf(s -> s.equalsIgnoreCase(playerName));
        MEMBER_TO_PARTY.remove(key(playerName));
        PENDING_INVITES.remove(key(playerName)); // 同时清除可能的待接受邀请
    }

    // ---------- 队伍创建/邀请 ----------
    public static UUID createParty(ServerPlayer leader, String partyName) {
        String leaderName = leader.m_36316_().getName();
        // A player who is already mapped gets their existing id back and no party is created, even
        // if partyName differs.
        UUID exists = MEMBER_TO_PARTY.get(key(leaderName));
        if (exists != null) return exists;

        UUID id = UUID.randomUUID();
        Party p = new Party(id, partyName, leaderName);
        PARTIES.put(id, p);
        MEMBER_TO_PARTY.put(key(leaderName), id);

        // 仅同步给队长（队伍此时只有他）
        syncOnePlayerParty(leader.m_20194_(), p, leaderName);
        return id;
    }

    public static UUID createParty(ServerPlayer leader) {
        // For example, a leader named "Alex" gets a party named "Alex's Party".
        String autoName = leader.m_36316_().getName() + "'s Party";
        return createParty(leader, autoName);
    }

    public static boolean invite(ServerPlayer leader, ServerPlayer target) {
        String leaderName = leader.m_36316_().getName();
        // Uses whatever party the inviter is mapped to; being a member is enough, and no leader
        // check is made on this path.
        UUID partyId = MEMBER_TO_PARTY.get(key(leaderName));
        if (partyId == null) return false;
        Party p = PARTIES.get(partyId);
        if (p == null) return false;
        return createPendingInvite(p, target);
    }

    public static boolean invite(ServerPlayer leader, ServerPlayer target, String partyName) {
        // Finds the party by case-insensitive name and, unlike the two-argument form, requires the
        // caller to be its leader.
        Party p = findPartyByName(partyName);
        if (p == null) return false;
        if (!p.leader.equalsIgnoreCase(leader.m_36316_().getName())) return false;
        return createPendingInvite(p, target);
    }

    private static boolean createPendingInvite(Party p, ServerPlayer target) {
        String tname = target.m_36316_().getName();
        // 如果已在某队，拒绝；映射已失效则清除
        UUID mapped = MEMBER_TO_PARTY.get(key(tname));
        if (mapped != null) {
            Party mappedParty = PARTIES.get(mapped);
            if (mappedParty != null && partyContains(mappedParty, tname)) {
                return false;
            } else {
                MEMBER_TO_PARTY.remove(key(tname));
            }
        }
        // The invite records the party's leader as sender, even when a non-leader sent it through
        // the two-argument invite.
        PENDING_INVITES.put(key(tname), new PendingInvite(p.id, p.name, p.leader));
        return true;
    }

    /**
     * 接受邀请：
     * - 取出待接受邀请，加入队伍
     * - 向队内所有成员（含本人）发送 SyncParty
     */
    public static Party acceptInvite(ServerPlayer target) {
        String tname = target.m_36316_().getName();
        // The invite is taken out before any check, so an accept that fails still uses it up.
        PendingInvite pending = PENDING_INVITES.remove(key(tname));
        if (pending == null) return null;
        // Refuses a player who joined another party after being invited.
        if (MEMBER_TO_PARTY.containsKey(key(tname))) return null;

        Party p = PARTIES.get(pending.partyId);
        // The party may have been disbanded since the invite was made; in that case null is
        // returned.
        if (p == null) return null;

        partyAddMember(p, tname);
        // 同步给队内所有人（含新成员）
        broadcastParty(target.m_20194_(), p);
        return p;
    }

    // 拒绝邀请时：不广播，不打扰队友
    public static void declineInvite(ServerPlayer target) {
        String tname = target.m_36316_().getName();
        PENDING_INVITES.remove(key(tname));
    }

    // ---------- 退出/解散/踢人 ----------
    // 主动离开
    public static boolean leave(ServerPlayer player) {
        if (player == null) return false;
        return leaveByName(player.m_20194_(), player.m_36316_().getName());
    }

    public static boolean leaveByName(MinecraftServer server, String playerName) {
        // 清除待接受的邀请
        PENDING_INVITES.remove(key(playerName));

        // 从队伍移除
        UUID partyId = MEMBER_TO_PARTY.remove(key(playerName));
        if (partyId == null) {
            sendEmptyParty(server, playerName);
            sendEmptyHud(server, playerName);
            return false;
        }

        Party p = PARTIES.get(partyId);
        // A mapping to a party that no longer exists is cleared, and this still counts as a
        // successful leave.
        if (p == null) {
            sendEmptyParty(server, playerName);
            sendEmptyHud(server, playerName);
            return true;
        }

        boolean wasLeader = p.leader.equalsIgnoreCase(playerName);
        partyRemoveMember(p, playerName);

        // When the last member leaves, the party itself is deleted.
        if (p.members.isEmpty()) {
            PARTIES.remove(partyId);
            sendEmptyParty(server, playerName);
            sendEmptyHud(server, playerName);
            return true;
        }

        // 队长离开则顺位转移
        if (wasLeader) {
            // The earliest remaining joiner takes over. For example, members [A, B, C] with leader
            // A leaving become [B, C] with leader B.
            p.leader = p.members.get(0);
        }

        // 广播给队内其他人，并清空该玩家
        broadcastParty(server, p);
        // The leaver is no longer in members, so the broadcast above skipped them; they are
        // cleared separately here.
        sendEmptyParty(server, playerName);
        sendEmptyHud(server, playerName);
        return true;
    }

    // 队长解散
    public static boolean disband(ServerPlayer leader) {
        if (leader == null) return false;
        String leaderName = leader.m_36316_().getName();
        MinecraftServer server = leader.m_20194_();

        UUID partyId = MEMBER_TO_PARTY.get(key(leaderName));
        if (partyId == null) return false;
        Party p = PARTIES.get(partyId);
        if (p == null) return false;
        // Only the stored leader may disband. Anyone else gets false and nothing changes.
        if (!p.leader.equalsIgnoreCase(leaderName)) return false;

        // 清空成员映射与队伍
        for (String mem : new ArrayList<>(p.members)) {
            MEMBER_TO_PARTY.remove(key(mem));
            sendEmptyParty(server, mem);
            sendEmptyHud(server, mem);
        }
        PARTIES.remove(partyId);
        return true;
    }

    public static boolean kick(ServerPlayer leader, String targetName) {
        if (leader == null) return false;
        MinecraftServer server = leader.m_20194_();
        String leaderName = leader.m_36316_().getName();

        Party p = getPartyOf(leaderName);
        if (p == null) return false;
        if (!p.leader.equalsIgnoreCase(leaderName)) return false;
        // A leader cannot kick themselves; leaving or disbanding are the paths for that.
        if (leaderName.equalsIgnoreCase(targetName)) return false;
        if (!partyContains(p, targetName)) return false;

        // 移除目标
        partyRemoveMember(p, targetName);

        // 清空被踢者 UI
        sendEmptyParty(server, targetName);
        sendEmptyHud(server, targetName);

        // 广播给剩余成员
        broadcastParty(server, p);

        // 在线通知
        ServerPlayer kicked = getOnlineByNameIgnoreCase(server, targetName);
        // The message, like the UI clearing above, only reaches the kicked player if they are
        // online.
        if (kicked != null) {
            kicked.m_5661_(Component.m_237113_("[ECM] You have been kicked from the party."), false);
        }
        return true;
    }

    // ---------- 查询工具 ----------
    public static List<String> getMembersOf(ServerPlayer player) {
        String name = player.m_36316_().getName();
        UUID pid = MEMBER_TO_PARTY.get(key(name));
        // Returns an immutable snapshot. An empty list means either no mapping or a mapping to a
        // missing party.
        if (pid == null) return List.of();
        Party p = PARTIES.get(pid);
        if (p == null) return List.of();
        return List.copyOf(p.members);
    }

    public static String getPartyNameOf(ServerPlayer player) {
        String name = player.m_36316_().getName();
        UUID pid = MEMBER_TO_PARTY.get(key(name));
        // Returns an empty string, not null, when the player has no party.
        if (pid == null) return "";
        Party p = PARTIES.get(pid);
        return p == null ? "" : p.name;
    }

    public static Party getPartyOf(String playerName) {
        UUID pid = MEMBER_TO_PARTY.get(key(playerName));
        if (pid == null) return null;
        return PARTIES.get(pid);
    }

    public static List<String> getAllPartyNames() {
        List<String> out = new ArrayList<>();
        // Order follows map iteration, and names are not deduplicated because createParty does not
        // check names for uniqueness.
        for (Party p : PARTIES.values()) out.add(p.name);
        return out;
    }

    public static List<String> getPartyNamesOf(String playerName) {
        Party p = getPartyOf(playerName);
        if (p == null) return List.of();
        // Returns at most one name, since a player maps to a single party.
        return List.of(p.name);
    }

    // ---------- 同步（面板） ----------
    public static void broadcastParty(MinecraftServer server, Party p) {
        if (server == null || p == null) return;
        // Both payloads are built once and the same lists go to every online member. Offline
        // members are skipped and will not receive this update later.
        List<SyncPartyPacket.MemberEntry> dto = buildMemberDTOs(server, p.members);
        List<ClientPartyHudState.Entry> hudList = buildHudEntries(server, p);

        for (String m : p.members) {
            ServerPlayer sp = getOnlineByNameIgnoreCase(server, m);
            if (sp != null) {
                ModNetwork.sendTo(sp, new SyncPartyPacket(p.name, dto));
                ModNetwork.sendTo(sp, new SyncPartyHudPacket(hudList));
            }
        }
    }

    // 只向某个玩家同步该队伍的面板与 HUD
    public static void syncOnePlayerParty(MinecraftServer server, Party p, String playerName) {
        if (server == null || p == null) return;
        ServerPlayer sp = getOnlineByNameIgnoreCase(server, playerName);
        if (sp != null) {
            List<SyncPartyPacket.MemberEntry> dto = buildMemberDTOs(server, p.members);
            ModNetwork.sendTo(sp, new SyncPartyPacket(p.name, dto));

            List<ClientPartyHudState.Entry> hudList = buildHudEntries(server, p);
            ModNetwork.sendTo(sp, new SyncPartyHudPacket(hudList));
        }
    }

    // 发送空队伍，用于清空某人的 UI（不广播给队内其他人）
    private static void sendEmptyParty(MinecraftServer server, String playerName) {
        if (server == null) return;
        ServerPlayer sp = getOnlineByNameIgnoreCase(server, playerName);
        if (sp != null) {
            ModNetwork.sendTo(sp, new SyncPartyPacket("", List.of()));
        }
    }

    // 发送空 HUD，用于清空某人的 HUD
    private static void sendEmptyHud(MinecraftServer server, String playerName) {
        if (server == null) return;
        ServerPlayer sp = getOnlineByNameIgnoreCase(server, playerName);
        if (sp != null) {
            ModNetwork.sendTo(sp, new SyncPartyHudPacket(List.of()));
        }
    }

    /**
     * Builds one entry per name in member order. An offline member is sent as level 1 with class
     * "NONE" because their data cannot be read.
     */
    private static List<SyncPartyPacket.MemberEntry> buildMemberDTOs(MinecraftServer server, List<String> names) {
        List<SyncPartyPacket.MemberEntry> out = new ArrayList<>();
        for (String nm : names) {
            ServerPlayer sp = getOnlineByNameIgnoreCase(server, nm);
            int lvl = 1;
            String clsId = "NONE";
            if (sp != null) {
                lvl = PlayerLevelData.getLevel(sp);
                PlayerClassData.ClassType ct = PlayerClassData.get(sp);
                // A player with no class gets the same "NONE" text as an offline member.
                clsId = (ct == null ? "NONE" : ct.name());
            }
            out.add(new SyncPartyPacket.MemberEntry(nm, lvl, clsId));
        }
        return out;
    }

    // ---------- HUD 构建与定时推送 ----------
    private static List<ClientPartyHudState.Entry> buildHudEntries(MinecraftServer server, Party p) {
        // Builds one entry per member in member order; the leader flag is a case-insensitive
        // comparison with p.leader.
        List<ClientPartyHudState.Entry> out = new ArrayList<>();
        for (String nm : p.members) {
            ServerPlayer sp = getOnlineByNameIgnoreCase(server, nm);
            if (sp == null) {
                // 离线/不在服：占位项
                out.add(new ClientPartyHudState.Entry(
                        nm, 1,
                        0f, 20f, 0f, 0f, 0f, 20f,
                        nm.equalsIgnoreCase(p.leader),
                        PlayerClassData.ClassType.NONE
                ));
                continue;
            }

            // Health values are read live from the player. Food is reported out of a fixed maximum
            // of 20, and both defence fields are always sent as zero.
            float hp = sp.m_21223_();
            float maxHp = sp.m_21233_();
            float food = sp.m_36324_().m_38702_();
            float maxFood = 20f;

            float def = 0f;
            float maxDef = 0f;

            PlayerClassData.ClassType ct = PlayerClassData.get(sp);
            if (ct == null) ct = PlayerClassData.ClassType.NONE;

            out.add(new ClientPartyHudState.Entry(
                    nm,
                    PlayerLevelData.getLevel(sp),
                    hp, maxHp, def, maxDef, food, maxFood,
                    nm.equalsIgnoreCase(p.leader),
                    ct
            ));
        }
        return out;
    }

    /**
     * Counts tickHud calls; only its value modulo 100 is used.
     */
    private static int repairTick = 0;

    /**
     * Builds and sends the full HUD of every party to each online member on every call, so how
     * often this is called sets the network load.
     */
    public static void tickHud(MinecraftServer server) {
        if (server == null) return;

        // 给每个队广播全量 HUD
        for (Party p : PARTIES.values()) {
            List<ClientPartyHudState.Entry> hudList = buildHudEntries(server, p);
            for (String mem : p.members) {
                ServerPlayer sp = getOnlineByNameIgnoreCase(server, mem);
                if (sp != null) {
                    ModNetwork.sendTo(sp, new SyncPartyHudPacket(hudList));
                }
            }
        }

        // 每 100 次调用进行一次“修复扫描”，清理成员映射里无效项
        if (++repairTick % 100 == 0) {
            sweepRepair(server);
        }
    }

    /**
     * Runs in two passes. The first drops mappings whose party is missing or no longer lists the
     * name, clearing that player's UI if they are online. The second re-adds a mapping for every
     * listed member. A name listed in two parties ends up mapped to whichever one the second pass
     * visits last.
     */
    private static void sweepRepair(MinecraftServer server) {
        // 遍历所有成员映射，检测无效则清除并通知空队伍/空HUD
        Iterator<Map.Entry<String, UUID>> it = MEMBER_TO_PARTY.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, UUID> e = it.next();
            String lowerName = e.getKey();
            UUID pid = e.getValue();
            Party p = PARTIES.get(pid);
            boolean ok = false;
            if (p != null) {
                for (String s : p.members) {
                    if (key(s).equals(lowerName)) { ok = true; break; }
                }
            }
            if (!ok) {
                // Removes through the iterator, which ConcurrentHashMap allows while iterating.
                it.remove();
                // 发一次空包（若在线）
                ServerPlayer sp = getOnlineByNameIgnoreCase(server, lowerName);
                if (sp != null) {
                    ModNetwork.sendTo(sp, new SyncPartyPacket("", List.of()));
                    ModNetwork.sendTo(sp, new SyncPartyHudPacket(List.of()));
                }
            }
        }
        // 为所有队伍成员补全映射
        for (Party p : PARTIES.values()) {
            for (String m : p.members) {
                MEMBER_TO_PARTY.put(key(m), p.id);
            }
        }
    }

    // ---------- 严格队伍判定（服务端） ----------
    public static boolean isSameParty(String a, String b) {
        if (a == null || b == null) return false;
        if (a.equalsIgnoreCase(b)) return true; // 同一玩家视为同队
        UUID pa = MEMBER_TO_PARTY.get(key(a));
        // Relies on mapping ids only and does not check the members lists. A mapping that is kept
        // but stale still counts as the same party.
        if (pa == null) return false;
        UUID pb = MEMBER_TO_PARTY.get(key(b));
        if (pb == null) return false;
        return pa.equals(pb);
    }

    public static boolean isSameParty(ServerPlayer a, ServerPlayer b) {
        if (a == null || b == null) return false;
        return isSameParty(a.m_36316_().getName(), b.m_36316_().getName());
    }

    // ---------- 工具：查找/映射修复 ----------
    public static boolean forceRepair(MinecraftServer server, String playerName) {
        boolean changed = false;
        UUID pid = MEMBER_TO_PARTY.get(key(playerName));
        Party p = (pid == null) ? null : PARTIES.get(pid);
        // Only removes a bad mapping and never adds one, unlike sweepRepair. A player with no
        // mapping at all also gets empty packets and returns true.
        if (p == null || !partyContains(p, playerName)) {
            MEMBER_TO_PARTY.remove(key(playerName));
            sendEmptyParty(server, playerName);
            sendEmptyHud(server, playerName);
            changed = true;
        }
        return changed;
    }

    public static Party findPartyByName(String partyName) {
        if (partyName == null || partyName.isEmpty()) return null;
        // The first case-insensitive match wins. Order follows map iteration, so when two parties
        // share a name, which one is found is not fixed.
        for (Party p : PARTIES.values()) {
            if (partyName.equalsIgnoreCase(p.name)) return p;
        }
        return null;
    }
}
