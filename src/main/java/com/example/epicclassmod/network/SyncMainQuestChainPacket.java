/*
 * Serializes the main quest chain as an ordered list for the client. For each quest, encode writes
 * an id, then the title, body and requirement-label components as JSON strings, then the required
 * items and the rewards. Decode reads the same layout and rebuilds each QuestDef through
 * fromComponents, req and metaId. Every component slot is always filled, and a null quest or a
 * null list is flattened to empty values on the way out. Handle converts the list to an array and
 * gives it to QuestJsonLoader on the main thread.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.quest.QuestDef;
import com.example.epicclassmod.data.quest.QuestJsonLoader;
import com.example.epicclassmod.data.quest.QuestReward;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * 서버 → 클라 메인 퀘스트 체인 동기화.
 * <p>
 * 각 QuestDef 의 id, 제목/본문/요구 라벨 Component, 요구 아이템, 보상을 직렬화한다.
 * KILL/TALK 목표는 보내지 않는다. 클라는 받은 체인을
 * QuestJsonLoader.setClientLoadedChain(...) 으로 설정한다.
 */
public class SyncMainQuestChainPacket {
    private final List<QuestDef> chain;

    public SyncMainQuestChainPacket(List<QuestDef> chain) {
        // A null list becomes an immutable empty list, so encode writes a count of 0 and handle
        // passes an empty array.
        this.chain = chain == null ? List.of() : chain;
    }

    /* ===== canonical key/meta ===== */

    private static String canonicalId(QuestDef q) {
        // The fallback runs in order. If key() is empty, metaId is null and titleKey is "quest.a",
        // the id sent is "quest.a". If all three are absent, the id is "".
        if (q == null) return "";
        // key() → metaId → titleKey → 빈 문자열 순으로 폴백
        String k = q.key();
        if (k != null && !k.isEmpty()) return k;
        if (q.metaId != null && !q.metaId.isEmpty()) return q.metaId;
        return q.titleKey != null ? q.titleKey : "";
    }

    private static Component safeTitleComp(QuestDef q){
        if (q == null) return Component.m_237119_();
        if (q.titleComp != null) return q.titleComp;
        // A stored component takes priority over its key. Otherwise a non-empty key is turned into
        // a component by the key-based factory, and a missing or empty key gives the fallback
        // component.
        return q.titleKey != null && !q.titleKey.isEmpty() ? Component.m_237115_(q.titleKey) : Component.m_237119_();
    }
    private static Component safeBodyComp(QuestDef q){
        if (q == null) return Component.m_237119_();
        if (q.bodyComp != null) return q.bodyComp;
        return q.bodyKey != null && !q.bodyKey.isEmpty() ? Component.m_237115_(q.bodyKey) : Component.m_237119_();
    }
    private static Component safeRequireLabelComp(QuestDef q){
        if (q == null) return Component.m_237119_();
        if (q.requireLabelComp != null) return q.requireLabelComp;
        return q.requireLabelKey != null && !q.requireLabelKey.isEmpty() ? Component.m_237115_(q.requireLabelKey) : Component.m_237119_();
    }

    /* ===== Component encode/decode ===== */

    private static void writeComp(FriendlyByteBuf buf, Component c) {
        // A null component is replaced before serializing, so every slot holds a string and
        // readComp needs no presence flag.
        if (c == null) c = Component.m_237119_();
        String json = Component.Serializer.m_130703_(c);
        buf.m_130070_(json);
    }
    private static Component readComp(FriendlyByteBuf buf) {
        String json = buf.m_130277_();
        // An empty string returns the fallback component without parsing. A null parse result is
        // also replaced, so a decoded slot is never null.
        if (json == null || json.isEmpty()) return Component.m_237119_();
        try {
            Component c = Component.Serializer.m_130701_(json);
            return c == null ? Component.m_237119_() : c;
        } catch (Throwable t) {
            // JSON 이 아닌 경우를 대비한 raw 문자열 폴백
            return Component.m_237113_(json);
        }
    }

    /* ===== encode / decode ===== */

    public static void encode(SyncMainQuestChainPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.chain.size());
        // A null entry still occupies its slot. It encodes an empty id, fallback components and
        // zero requires and rewards, so the count written above stays correct.
        for (QuestDef q : msg.chain) {
            // 최소 메타
            String id = canonicalId(q);
            buf.m_130070_(id == null ? "" : id);

            // 컴포넌트 세 개(타이틀/본문/요구 라벨)
            writeComp(buf, safeTitleComp(q));
            writeComp(buf, safeBodyComp(q));
            writeComp(buf, safeRequireLabelComp(q));

            // requires
            int reqN = (q != null && q.requires != null) ? q.requires.size() : 0;
            buf.m_130130_(reqN);
            if (q != null && q.requires != null) {
                for (ItemStack st : q.requires) {
                    buf.m_130055_(st == null ? ItemStack.f_41583_ : st);
                }
            }

            // rewards
            int rwN = (q != null && q.rewards != null) ? q.rewards.size() : 0;
            buf.m_130130_(rwN);
            if (q != null && q.rewards != null) {
                for (QuestReward r : q.rewards) {
                    if (r == null) {
                        // Substituting a 0-XP reward keeps the written count equal to the entries.
                        // Every reward writes all five fields regardless of its kind.
                        r = QuestReward.xp(0);
                    }
                    buf.m_130130_(r.kind.ordinal());
                    buf.m_130055_(r.stack == null ? ItemStack.f_41583_ : r.stack);
                    buf.m_130130_(r.xp);
                    buf.m_130130_(r.addMaxHealth);
                    buf.m_130130_(r.addMaxMana);
                }
            }
        }
    }

    public static SyncMainQuestChainPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<QuestDef> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String id = buf.m_130277_();
            // 컴포넌트 세 개(타이틀/본문/요구 라벨)
            Component title = readComp(buf);
            Component body  = readComp(buf);
            Component reqLb = readComp(buf);

            // requires
            int reqN = buf.m_130242_();
            ArrayList<ItemStack> reqs = new ArrayList<>(reqN);
            for (int k = 0; k < reqN; k++) reqs.add(buf.m_130267_());

            // rewards
            int rwN = buf.m_130242_();
            ArrayList<QuestReward> rewards = new ArrayList<>(rwN);
            for (int k = 0; k < rwN; k++) {
                int kindOrd = buf.m_130242_();
                ItemStack stack = buf.m_130267_();
                int xp     = buf.m_130242_();
                int hp     = buf.m_130242_();
                int mana   = buf.m_130242_();
                // The ordinal is clamped: a value above the last kind selects the last kind, and a
                // negative value selects the first, instead of throwing.
                QuestReward.Kind kind = QuestReward.Kind.values()[Math.max(0, Math.min(kindOrd, QuestReward.Kind.values().length - 1))];
                QuestReward r;
                switch (kind) {
                    case ITEM: r = new QuestReward(stack); break;
                    case XP:   r = QuestReward.xp(xp); break;
                    case STAT: r = QuestReward.maxHealth(hp); break;
                    case CLASS_WEAPON: r = QuestReward.classWeapon(); break;
                    default:   r = QuestReward.xp(0); break;
                }
                // mana 는 팩터리 인자에 없으므로 직접 설정
                r.addMaxMana = mana;
                rewards.add(r);
            }

            // QuestDef 복원
            QuestDef q = QuestDef.fromComponents(title, body, reqLb, rewards);
            // req is called only when at least one stack was read.
            if (!reqs.isEmpty()) q.req(reqs.toArray(ItemStack[]::new));
            // Because encode falls back from key() to metaId to titleKey, the client's metaId can
            // hold key() or the title key even when the server's metaId was empty. An empty id
            // leaves metaId as fromComponents set it.
            if (id != null && !id.isEmpty()) q.metaId = id;

            out.add(q);
        }
        return new SyncMainQuestChainPacket(out);
    }

    /* ===== handle (client) ===== */

    public static void handle(SyncMainQuestChainPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // The list is copied into an array on the main thread, and the loader receives the quests
        // in the order the server sent them.
        ctx.enqueueWork(() ->
                QuestJsonLoader.setClientLoadedChain(msg.chain.toArray(new QuestDef[0]))
        );
        ctx.setPacketHandled(true);
    }
}
