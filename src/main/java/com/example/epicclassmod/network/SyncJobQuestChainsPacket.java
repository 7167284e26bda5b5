/*
 * Serializes a map from job class to quest array so the client gets the server's job quest chains.
 * Encode writes the entry count, then for each entry the enum name, the array length and each
 * quest through writeQuest. Decode mirrors that order through readQuest and rebuilds QuestDef
 * objects with the constructor plus the req, kill and talk builder calls. Nullable strings travel
 * as empty strings, and nullable components travel behind a boolean flag. Handle passes the
 * rebuilt map to JobQuestJsonLoader on the main thread.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.quest.JobQuestJsonLoader;
import com.example.epicclassmod.data.quest.QuestCatalog;
import com.example.epicclassmod.data.quest.QuestDef;
import com.example.epicclassmod.data.quest.QuestObjective;
import com.example.epicclassmod.data.quest.QuestReward;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** 서버 → 클라 직업 퀘스트 체인 동기화. */
public class SyncJobQuestChainsPacket {
    private final Map<QuestCatalog.JobClass, QuestDef[]> chains;

    public SyncJobQuestChainsPacket(Map<QuestCatalog.JobClass, QuestDef[]> chains) {
        // A null map becomes an empty EnumMap, so encode can call size() and entrySet() and simply
        // writes a count of 0.
        this.chains = chains == null ? new EnumMap<>(QuestCatalog.JobClass.class) : chains;
    }

    public static void encode(SyncJobQuestChainsPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.chains.size());
        for (Map.Entry<QuestCatalog.JobClass, QuestDef[]> e : msg.chains.entrySet()) {
            buf.m_130070_(e.getKey().name());
            // A null quest array is sent with length 0, so the receiver gets an empty array for
            // that class instead of null.
            QuestDef[] arr = e.getValue() == null ? new QuestDef[0] : e.getValue();
            buf.m_130130_(arr.length);
            for (QuestDef q : arr) writeQuest(buf, q);
        }
    }

    public static SyncJobQuestChainsPacket decode(FriendlyByteBuf buf) {
        Map<QuestCatalog.JobClass, QuestDef[]> out = new EnumMap<>(QuestCatalog.JobClass.class);
        int nCls = buf.m_130242_();
        for (int c = 0; c < nCls; c++) {
            String clsName = buf.m_130277_();
            int n = buf.m_130242_();
            QuestDef[] arr = new QuestDef[n];
            for (int i = 0; i < n; i++) {
                arr[i] = readQuest(buf);
            }
            // The quests are read before the class name is checked, so an unknown name still
            // consumes its bytes and the stream stays aligned. A name the client's enum lacks
            // makes valueOf throw IllegalArgumentException, and that entry is then dropped.
            try { out.put(QuestCatalog.JobClass.valueOf(clsName), arr); }
            catch (IllegalArgumentException ignored) { /* unknown class */ }
        }
        return new SyncJobQuestChainsPacket(out);
    }

    /**
     * The field order here must match readQuest exactly: four strings, three flagged components,
     * requires, rewards, then objectives. Each reward writes all five fields whatever its kind, so
     * the reader can parse a fixed layout.
     */
    private static void writeQuest(FriendlyByteBuf buf, QuestDef q) {
        buf.m_130070_(nullToEmpty(q.titleKey));
        buf.m_130070_(nullToEmpty(q.bodyKey));
        buf.m_130070_(nullToEmpty(q.requireLabelKey));
        buf.m_130070_(nullToEmpty(q.metaId));
        writeNullableComp(buf, q.titleComp);
        writeNullableComp(buf, q.bodyComp);
        writeNullableComp(buf, q.requireLabelComp);

        buf.m_130130_(q.requires.size());
        for (ItemStack st : q.requires) {
            // A null stack is replaced by the empty stack before writing, so it arrives as an
            // empty stack and not as null.
            buf.m_130055_(st == null ? ItemStack.f_41583_ : st);
        }
        buf.m_130130_(q.rewards.size());
        for (QuestReward r : q.rewards) {
            // A null reward is sent as a 0-XP reward, so the reward count written above still
            // matches the entries that follow.
            if (r == null) r = QuestReward.xp(0);
            buf.m_130130_(r.kind.ordinal());
            buf.m_130055_(r.stack == null ? ItemStack.f_41583_ : r.stack);
            buf.m_130130_(r.xp);
            buf.m_130130_(r.addMaxHealth);
            buf.m_130130_(r.addMaxMana);
        }

        // 목표
        buf.m_130130_(q.objectives.size());
        for (QuestObjective o : q.objectives) {
            // Objectives travel as enum ordinals, so both sides must declare the enum constants in
            // the same order.
            buf.m_130130_(o.type.ordinal());
            buf.m_130070_(nullToEmpty(o.targetId));
            buf.m_130130_(o.count);
        }
    }

    private static QuestDef readQuest(FriendlyByteBuf buf) {
        String titleKey = emptyToNull(buf.m_130277_());
        String bodyKey  = emptyToNull(buf.m_130277_());
        String reqKey   = emptyToNull(buf.m_130277_());
        String metaId   = emptyToNull(buf.m_130277_());

        Component tComp = readNullableComp(buf);
        Component bComp = readNullableComp(buf);
        Component rComp = readNullableComp(buf);

        int reqN = buf.m_130242_();
        ItemStack[] reqs = new ItemStack[reqN];
        for (int i = 0; i < reqN; i++) reqs[i] = buf.m_130267_();

        int rwN = buf.m_130242_();
        QuestReward[] rewards = new QuestReward[rwN];
        for (int i = 0; i < rwN; i++) {
            int kindOrd = buf.m_130242_();
            ItemStack stack = buf.m_130267_();
            int xp = buf.m_130242_();
            int hp = buf.m_130242_();
            int mana = buf.m_130242_();
            // The ordinal is clamped into range. If there were four kinds, 7 would become 3 and -1
            // would become 0, so a bad value picks an existing kind instead of throwing.
            QuestReward.Kind kind = QuestReward.Kind.values()[Math.max(0, Math.min(kindOrd, QuestReward.Kind.values().length - 1))];
            QuestReward r;
            switch (kind) {
                case ITEM: r = new QuestReward(stack); break;
                case XP:   r = QuestReward.xp(xp); break;
                case STAT: r = QuestReward.maxHealth(hp); break;
                case CLASS_WEAPON: r = QuestReward.classWeapon(); break;
                default:   r = QuestReward.xp(0); break;
            }
            // The factory receives only the field that matches the kind, for example hp for STAT,
            // and the other sent values are dropped. Mana, however, is set on every rebuilt reward
            // afterwards.
            r.addMaxMana = mana;
            rewards[i] = r;
        }

        // QuestDef 생성자 — 3키 + 3Comp + rewards 시그니처 사용
        QuestDef q = new QuestDef(titleKey, bodyKey, reqKey, tComp, bComp, rComp, rewards);
        q.metaId = metaId;
        // req is called only when at least one stack was read and is skipped when the count is
        // zero.
        if (reqN > 0) q.req(reqs);

        int objN = buf.m_130242_();
        for (int i = 0; i < objN; i++) {
            int typeOrd = buf.m_130242_();
            String target = buf.m_130277_();
            int count = buf.m_130242_();
            // The same clamping is used as for rewards. Only KILL and TALK_NPC are rebuilt, and
            // TALK_NPC keeps the target but not the count. Any other type is still read in full,
            // which keeps the stream aligned, and is then discarded.
            QuestObjective.Type type = QuestObjective.Type.values()[Math.max(0, Math.min(typeOrd, QuestObjective.Type.values().length - 1))];
            switch (type) {
                case KILL:     q.kill(target, count); break;
                case TALK_NPC: q.talk(target); break;
                default: break;
            }
        }
        return q;
    }

    public static void handle(SyncJobQuestChainsPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The loader receives the fresh EnumMap built in decode, which holds only the classes the
        // client recognised.
        ctx.enqueueWork(() -> JobQuestJsonLoader.setClientLoaded(msg.chains));
        ctx.setPacketHandled(true);
    }

    /* ===== helpers ===== */
    private static String nullToEmpty(String s) { return s == null ? "" : s; }
    /**
     * This is the inverse of nullToEmpty. Null and "" both travel as "" and both arrive as null,
     * so an intentionally empty key does not survive the round trip.
     */
    private static String emptyToNull(String s) { return (s == null || s.isEmpty()) ? null : s; }

    private static void writeNullableComp(FriendlyByteBuf buf, Component c) {
        // The boolean flag lets a null component survive the round trip, which the plain strings
        // above cannot do.
        buf.writeBoolean(c != null);
        if (c != null) {
            String json = Component.Serializer.m_130703_(c);
            buf.m_130070_(json);
        }
    }
    private static Component readNullableComp(FriendlyByteBuf buf) {
        if (!buf.readBoolean()) return null;
        String json = buf.m_130277_();
        // Any failure while parsing the JSON falls back to a component made from the raw text, so
        // a bad string does not abort the packet.
        try { return Component.Serializer.m_130701_(json); }
        catch (Throwable t) { return Component.m_237113_(json); }
    }
}
