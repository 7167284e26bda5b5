/*
 * Completes quests on the server and keeps each player's completed and accepted quest keys as
 * string lists in the player's persistent data. complete finds a quest from a list type (0 main, 1
 * job, 2 sub), an index and an optional key. It checks that the quest is not done and that items,
 * objectives and job order are met, then takes the required items and grants the rewards. It then
 * records the key, advances the main or job chain and syncs the client. Reading the completed list
 * first folds older completion lists into the current one, and the two reset methods clear quest
 * state and resync.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.EpicClassMod;
import com.example.epicclassmod.data.ClassHealth;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.quest.ClassWeaponRewards;
import com.example.epicclassmod.data.quest.JobQuestProgress;
import com.example.epicclassmod.data.quest.MainQuestChain;
import com.example.epicclassmod.data.quest.PlayerQuests;
import com.example.epicclassmod.data.quest.QuestCatalog;
import com.example.epicclassmod.data.quest.QuestDef;
import com.example.epicclassmod.data.quest.QuestReward;
import com.example.epicclassmod.data.quest.SubQuestRegistry;
import com.example.epicclassmod.init.ModItems;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ServerQuestHandler {
    /**
     * Persistent-data list of completed quest keys; reads look for a list tag (type 9) holding
     * strings (type 8).
     */
    private static final String NBT_QUEST_DONE = "EpicClassModQuestDone"; // List<String> keys
    /**
     * Accepted quest keys; a sub quest's key is removed from here when it completes.
     */
    private static final String NBT_ACCEPTED    = "ECM_AcceptedQuests";   // List<String> keys

    // 키 정책: "gui...." 또는 "sub.N.title"  (nameKey 없음)

    private static final String SORCERER_JOB_TITLE = "gui.epicclassmod.quest.job.sorcerer.5";
    /**
     * Older completed-list names; migrateLegacyCompletedIfNeeded merges their entries into
     * NBT_QUEST_DONE and then deletes them.
     */
    private static final String[] LEGACY_DONE_KEYS = {
            "ECM_QuestDone", "ECM_QuestCompleted"
    };

    /**
     * Completes by list type and index only, with no key lookup.
     */
    public static void complete(ServerPlayer sp, byte listType, int index) {
        complete(sp, listType, index, null);
    }

    public static void complete(ServerPlayer sp, byte listType, int index, String titleKey) {
        if (sp == null) return;
        // Migration runs first so the already-done check below also sees completions stored under
        // the legacy names.
        migrateLegacyCompletedIfNeeded(sp);

        QuestDef q = resolveQuest(sp, listType, index, titleKey);
        if (q == null) return;

        String cKey = keyOf(q);
        if (cKey == null || cKey.isEmpty()) return;

        // A repeat completion grants nothing, but the client's done list is resent in case it is
        // stale.
        if (isCompletedServerSide(sp, cKey)) {
            sp.m_5661_(Component.m_237115_("gui.epicclassmod.quest.already_done"), true);
            ModNetwork.sendTo(sp, new SyncQuestDonePacket(readCompletedKeys(sp)));
            return;
        }

        // Items are checked only when the quest lists requirements, and the order check applies
        // only to job quests (listType 1).
        boolean hasReqList = (q.requires != null && !q.requires.isEmpty());
        boolean itemsOk    = !hasReqList || hasAllRequirements(sp, q);
        boolean objOk      = JobQuestProgress.objectivesMet(sp, q);
        boolean seqOk      = (listType != 1) || isPrevJobQuestComplete(sp, q);

        if (!(itemsOk && objOk && seqOk)) {
            sp.m_5661_(Component.m_237115_("gui.epicclassmod.quest.req_not_met"), true);
            return;
        }

        if (hasReqList) {
            // removeItems checks every requirement again before taking anything, so a failure here
            // leaves the inventory unchanged.
            if (!removeItems(sp, q.requires.toArray(ItemStack[]::new))) {
                sp.m_5661_(Component.m_237115_("gui.epicclassmod.quest.req_not_met"), true);
                return;
            }
        }

        // XP is summed over all XP rewards and granted once after the loop.
        int totalGainXp = 0;
        for (QuestReward r : q.rewards) {
            if (r == null) continue;
            switch (r.kind) {
                case ITEM -> {
                    if (r.stack != null && !r.stack.m_41619_()) {
                        ItemStack copy;
                        // This reward is given as a fresh stack of one, so a count or tag set on
                        // the configured stack is not carried over.
                        if (r.stack.m_41720_() == ModItems.ANCIENT_JOURNEY.get()) {
                            copy = new ItemStack(ModItems.ANCIENT_JOURNEY.get());
                        } else {
                            copy = r.stack.m_41777_();
                        }
                        // The item is read before adding, because adding moves items out of copy
                        // and can leave it empty.
                        var grantedItem = copy.m_41720_();
                        // Whatever the inventory could not take stays in copy and is dropped at
                        // the player's position.
                        boolean added = sp.m_150109_().m_36054_(copy);
                        if (!added || !copy.m_41619_()) sp.m_36176_(copy, false);
                        EpicClassMod.LOGGER.info("[ECM] reward grant item={} added={} leftover={}",
                                grantedItem, added, copy.m_41613_());
                    }
                }
                // 클래스별 보상 무기 지급
                case CLASS_WEAPON -> {
                    // Weapons are picked by the player's current class, and each one is copied
                    // before it is given.
                    PlayerClassData.ClassType ctype = PlayerClassData.get(sp);
                    for (var w : ClassWeaponRewards.forClass(ctype)) {
                        if (w == null || w.m_41619_()) continue;
                        ItemStack copy = w.m_41777_();
                        boolean added = sp.m_150109_().m_36054_(copy);
                        if (!added || !copy.m_41619_()) sp.m_36176_(copy, false);
                        EpicClassMod.LOGGER.info("[ECM] class-weapon reward class={} item={}", ctype, copy.m_41720_());
                    }
                }
                case XP -> {
                    // Negative values are clamped to 0; for example, XP rewards of 50 and -10 add
                    // up to 50.
                    int amt = Math.max(0, r.xp);
                    if (amt > 0) totalGainXp += amt; // 즉시 지급 금지
                }
                case STAT -> {
                    if (r.addMaxHealth > 0) {
                        ClassHealth.grantQuestExtraMaxHp(sp, r.addMaxHealth);
                    }
                }
            }
        }

        // Both the resolved key and the title key are compared, because keyOf may return a key()
        // or metaId value that differs from the title.
        if (SORCERER_JOB_TITLE.equals(cKey)
                || SORCERER_JOB_TITLE.equals(q.titleKey)) {
            PlayerMana.grantQuestMana(sp, 500);
        }

        if (totalGainXp > 0) {
            PlayerLevelData.addXp(sp, totalGainXp, null);
        }

        // The quest is recorded only after items are taken and rewards given, so any early return
        // above leaves it open.
        addCompletedKeyUnique(sp, cKey);

        // 메인 퀘스트: 다음 메인 퀘스트 대화 열기
        if (listType == 0) {
            // The next main quest opens a dialogue whose id is "main__" followed by that quest's
            // key.
            QuestDef next = MainQuestChain.nextAfter(cKey);
            if (next != null) {
                ModNetwork.sendTo(sp, new OpenDialoguePacket(-1,
                        "main__" + idOf(next),
                        false));
            }
        }

        if (listType == 1) {
            QuestDef[] arr = QuestCatalog.getJobQuests(toJobClass(PlayerClassData.get(sp)));
            if (arr != null) {
                // The loop stops one short of the end, so the last job quest accepts nothing; for
                // example, completing arr[1] of five accepts arr[2].
                for (int i = 0; i < arr.length - 1; i++) {
                    if (cKey.equals(keyOf(arr[i]))) {
                        String nextKey = keyOf(arr[i + 1]);
                        if (nextKey != null && !nextKey.isEmpty()) {
                            PlayerQuests.acceptQuest(sp, nextKey);
                        }
                        break;
                    }
                }
            }
            JobQuestProgress.sync(sp);
        }

        // Finished sub quests leave the accepted list, while main and job keys stay in it.
        if (isSubKey(cKey)) {
            removeAcceptedKey(sp, cKey);
        }

        Component questTitle = displayTitleComponent(q);
        sp.m_5661_(
                Component.m_237110_("gui.epicclassmod.quest.completed_toast", questTitle).m_6881_(),
                true
        );

        final int gain = totalGainXp;
        // gain is this completion's XP total, passed to the level sync that goes out with the
        // refreshed done list.
        sp.f_8924_.execute(() -> {
            ModNetwork.sendTo(sp, SyncLevelPacket.of(sp, gain));
            ModNetwork.sendTo(sp, new SyncQuestDonePacket(readCompletedKeys(sp)));
        });
    }

    // === helpers =============================================================
    private static boolean isSubKey(String key) {
        if (key == null) return false;
        // Sub quest keys appear in two forms: the full translation-key prefix and the short "sub."
        // prefix.
        return key.startsWith("gui.epicclassmod.quest.sub.") || key.startsWith("sub.");
    }
    /**
     * Key lookup tries a public key() method, then a public metaId field, then titleKey. Any
     * reflection failure or empty value falls through to the next source, so a null or empty key
     * can only come from titleKey. This key is what gets stored, compared and chained.
     */
    private static String keyOf(QuestDef q) {
        if (q == null) return null;
        try { Method m = q.getClass().getMethod("key");
            Object v = m.invoke(q); if (v instanceof String s && !s.isEmpty()) return s; } catch (Throwable ignored) {}
        try { Field f = q.getClass().getField("metaId");
            Object v = f.get(q); if (v instanceof String s && !s.isEmpty()) return s; } catch (Throwable ignored) {}
        return q.titleKey;
    }

    /**
     * Plain-text title: a displayTitle() method, then the string of a titleComp field, then
     * titleKey, then "".
     */
    private static String displayNameOf(QuestDef q) {
        if (q == null) return "";
        try { Method m = q.getClass().getMethod("displayTitle");
            Object v = m.invoke(q); if (v instanceof String s && !s.isEmpty()) return s; } catch (Throwable ignored) {}
        try { Field f = q.getClass().getField("titleComp");
            Object v = f.get(q); if (v instanceof Component c) { String s = c.getString(); if (s != null && !s.isEmpty()) return s; } } catch (Throwable ignored) {}
        return q.titleKey != null ? q.titleKey : "";
    }

    // 퀘스트 제목 Component 구성
    private static Component displayTitleComponent(QuestDef q) {
        // Title order for the toast: a non-empty titleComp Component, then titleKey as a
        // translation key if it starts with gui., quest. or screen., then a literal built from
        // displayNameOf, else an empty component.
        if (q == null) return Component.m_237119_();

        // 0) 이미 Component를 제공하면 최우선 사용
        try {
            Field f = q.getClass().getField("titleComp");
            Object v = f.get(q);
            if (v instanceof Component c && !c.getString().isEmpty()) return c;
        } catch (Throwable ignored) {}

        // 1) 번역키인 경우 번역 컴포넌트로
        String key = q.titleKey;
        if (key != null && !key.isEmpty()
                && (key.startsWith("gui.") || key.startsWith("quest.") || key.startsWith("screen."))) {
            return Component.m_237115_(key);
        }

        // 2) 일반 문자열(접근자/필드 포함)로 문자 컴포넌트
        String s = displayNameOf(q);
        return (s != null && !s.isEmpty()) ? Component.m_237113_(s) : Component.m_237119_();
    }

    /**
     * Id for the main-chain dialogue; it is the same value as the completion key.
     */
    private static String idOf(QuestDef q) {
        return keyOf(q);
    }

    // 키가 주어지면 타입별 리스트에서 먼저 찾고, 없으면 인덱스로 찾는다.
    private static QuestDef resolveQuest(ServerPlayer sp, byte listType, int index, String anyKey) {
        // A main or job key that matches nothing falls through to the index lookup. For sub
        // quests, catalog entries are matched first. Failing that, a sub-style key becomes a book
        // quest, with ".title" added when missing, so "sub.3" becomes "sub.3.title"; if that
        // throws, the index is used.
        if (anyKey != null && !anyKey.isEmpty()) {
            if (listType == 0) {
                QuestDef q = MainQuestChain.findByAnyKey(anyKey);
                if (q != null) return q;
            } else if (listType == 1) {
                QuestDef[] jobArr = QuestCatalog.getJobQuests(toJobClass(PlayerClassData.get(sp)));
                for (QuestDef q : jobArr) if (anyKey.equals(keyOf(q))) return q;
            } else if (listType == 2) {
                for (QuestDef q : QuestCatalog.SUB_SHARED()) if (anyKey.equals(keyOf(q))) return q;
                if (isSubKey(anyKey)) {
                    try {
                        String key = anyKey.endsWith(".title") ? anyKey : (anyKey + ".title"); // nameKey 없음
                        return SubQuestRegistry.toBookQuest(key);
                    } catch (Throwable ignored) {}
                }
            }
        }

        // safeGet returns null for a null array or an index outside 0..length-1, and unknown list
        // types return null; either way complete stops.
        return switch (listType) {
            case 0 -> safeGet(QuestCatalog.MAIN_SHARED(), index);
            case 1 -> safeGet(QuestCatalog.getJobQuests(toJobClass(PlayerClassData.get(sp))), index);
            case 2 -> safeGet(QuestCatalog.SUB_SHARED(), index);
            default -> null;
        };
    }

    /**
     * Class types without their own case map to the warrior job list.
     */
    private static QuestCatalog.JobClass toJobClass(PlayerClassData.ClassType t) {
        return switch (t) {
            case WARRIOR   -> QuestCatalog.JobClass.WARRIOR;
            case PALADIN   -> QuestCatalog.JobClass.PALADIN;
            case BERSERKER -> QuestCatalog.JobClass.BERSERKER;
            case REAPER    -> QuestCatalog.JobClass.REAPER;
            case SORCERER  -> QuestCatalog.JobClass.SORCERER;
            case ARCHER    -> QuestCatalog.JobClass.ARCHER;
            default        -> QuestCatalog.JobClass.WARRIOR;
        };
    }

    private static QuestDef safeGet(QuestDef[] arr, int idx) {
        return (arr != null && idx >= 0 && idx < arr.length) ? arr[idx] : null;
    }

    private static boolean isCompletedServerSide(ServerPlayer sp, String key) {
        if (key == null || key.isEmpty()) return false;
        CompoundTag tag = sp.getPersistentData();
        // A missing or non-list tag means nothing is completed.
        if (!tag.m_128425_(NBT_QUEST_DONE, 9)) return false;
        ListTag list = tag.m_128437_(NBT_QUEST_DONE, 8);
        for (int i = 0; i < list.size(); i++) if (Objects.equals(list.m_128778_(i), key)) return true;
        return false;
    }

    /**
     * Each non-empty requirement must be met on its own, counting matching stacks in every slot
     * group; for example, 3 iron is met by 2 in the main slots plus 1 in the offhand.
     */
    private static boolean hasAllRequirements(ServerPlayer p, QuestDef q) {
        if (p == null || q == null) return false;
        for (ItemStack req : q.requires) {
            if (req == null || req.m_41619_()) continue;
            int have = countReq(p, req);
            int need = Math.max(1, req.m_41613_());            // ← 최소 1 보장
            if (have < need) return false;
        }
        return true;
    }

    // 태그 파서 (ecmReqTag 있으면 우선)
    private static TagKey<Item> reqTag(ItemStack req) {
        // A requirement stack can carry an item tag id in its ecmReqTag string; if it is absent or
        // does not parse, matching falls back to the exact item.
        if (req.m_41782_() && req.m_41783_().m_128441_("ecmReqTag")) {
            ResourceLocation rl = ResourceLocation.m_135820_(req.m_41783_().m_128461_("ecmReqTag"));
            if (rl != null) return TagKey.m_203882_(Registries.f_256913_, rl);
        }
        return null;
    }

    // 매칭 (태그 있으면 태그로, 없으면 아이템 동일)
    private static boolean matchesReq(ItemStack inv, ItemStack req) {
        TagKey<Item> tag = reqTag(req);
        // With a tag, any item in that item tag matches; otherwise only the same item matches, and
        // stack data is not compared.
        return (tag != null) ? inv.m_204117_(tag) : inv.m_150930_(req.m_41720_());
    }

    // 인벤토리 전체(메인+핫바+오프핸드+아머) 합산
    private static int countReq(ServerPlayer p, ItemStack req) {
        int c = 0;
        // The main item list includes the hotbar slots.
        Inventory inv = p.m_150109_();

        for (ItemStack st : inv.f_35974_)      if (!st.m_41619_() && matchesReq(st, req)) c += st.m_41613_();
        for (ItemStack st : inv.f_35976_)      if (!st.m_41619_() && matchesReq(st, req)) c += st.m_41613_();
        for (ItemStack st : inv.f_35975_)      if (!st.m_41619_() && matchesReq(st, req)) c += st.m_41613_();

        return c;
    }

    // 소비(메인+핫바+오프핸드+아머). 요구 수량 충족 불가면 전혀 소비 안 함.
    private static boolean removeItems(ServerPlayer p, ItemStack... reqs) {
        // 1) 모두 충족하는지 먼저 검사 (롤백 없이 안전하게)
        for (ItemStack req : reqs) {
            if (req == null || req.m_41619_()) continue;
            // Every requirement is checked against the full count before anything changes, so
            // there is nothing to roll back on failure.
            int need = Math.max(1, req.m_41613_());
            if (countReq(p, req) < need) return false;
        }

        // 2) 실제 소비
        for (ItemStack req : reqs) {
            if (req == null || req.m_41619_()) continue;
            int need = Math.max(1, req.m_41613_());

            // ① items
            for (int i = 0; i < p.m_150109_().f_35974_.size() && need > 0; i++) {
                ItemStack st = p.m_150109_().f_35974_.get(i);
                if (st.m_41619_() || !matchesReq(st, req)) continue;
                // Takes from matching stacks in order until need reaches 0; for example, need 5
                // with stacks of 3 and 4 takes 3 and then 2, leaving 2.
                int take = Math.min(need, st.m_41613_());
                st.m_41774_(take);
                need -= take;
            }
            // ② offhand
            for (int i = 0; i < p.m_150109_().f_35976_.size() && need > 0; i++) {
                ItemStack st = p.m_150109_().f_35976_.get(i);
                if (st.m_41619_() || !matchesReq(st, req)) continue;
                int take = Math.min(need, st.m_41613_());
                st.m_41774_(take);
                need -= take;
            }
            // ③ armor
            for (int i = 0; i < p.m_150109_().f_35975_.size() && need > 0; i++) {
                ItemStack st = p.m_150109_().f_35975_.get(i);
                if (st.m_41619_() || !matchesReq(st, req)) continue;
                int take = Math.min(need, st.m_41613_());
                st.m_41774_(take);
                need -= take;
            }
        }
        // Sends the changed slots of the player's inventory menu to the client.
        p.f_36095_.m_38946_();
        return true;
    }

    /**
     * When the tag is missing, getList returns a new detached list, so the list is always put back
     * to store the first key; the completed check keeps one entry per key.
     */
    private static void addCompletedKeyUnique(ServerPlayer sp, String key) {
        if (key == null || key.isEmpty()) return;
        if (isCompletedServerSide(sp, key)) return;
        CompoundTag tag = sp.getPersistentData();
        ListTag list = tag.m_128437_(NBT_QUEST_DONE, 8);
        list.add(StringTag.m_129297_(key));
        tag.m_128365_(NBT_QUEST_DONE, list);
    }

    /**
     * Migrates first, then returns the stored keys in their stored order with duplicates dropped;
     * a missing list gives an empty result.
     */
    public static List<String> readCompletedKeys(ServerPlayer sp) {
        migrateLegacyCompletedIfNeeded(sp);
        CompoundTag tag = sp.getPersistentData();
        Set<String> out = new LinkedHashSet<>();
        if (tag.m_128425_(NBT_QUEST_DONE, 9)) {
            ListTag list = tag.m_128437_(NBT_QUEST_DONE, 8);
            for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        }
        return new ArrayList<>(out);
    }

    /**
     * Grants the 500 quest mana again when the sorcerer job quest is on the completed list, the
     * same amount complete grants when that quest finishes.
     */
    public static void ensureSorcererQuestMana(ServerPlayer sp) {
        if (readCompletedKeys(sp).contains(SORCERER_JOB_TITLE)) {
            PlayerMana.grantQuestMana(sp, 500);
        }
    }

    /**
     * Removes only the first matching entry.
     */
    private static void removeAcceptedKey(ServerPlayer sp, String key) {
        if (key == null || key.isEmpty()) return;
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128425_(NBT_ACCEPTED, 9)) return;
        ListTag list = tag.m_128437_(NBT_ACCEPTED, 8);
        for (int i = 0; i < list.size(); i++) {
            if (Objects.equals(list.m_128778_(i), key)) { list.remove(i); break; }
        }
        tag.m_128365_(NBT_ACCEPTED, list);
    }

    private static void removeCompletedKey(ServerPlayer sp, String key) {
        if (key == null || key.isEmpty()) return;
        CompoundTag tag = sp.getPersistentData();
        if (!tag.m_128425_(NBT_QUEST_DONE, 9)) return;
        ListTag list = tag.m_128437_(NBT_QUEST_DONE, 8);
        // Walks backwards so that removing an entry does not shift the ones still to check, which
        // clears every copy of the key.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (Objects.equals(list.m_128778_(i), key)) list.remove(i);
        }
        tag.m_128365_(NBT_QUEST_DONE, list);
    }

    /**
     * Clears completion and acceptance for the job quests of every job class, not only the
     * player's, plus job objective progress, quest mana and each class's "ecm_jobchain_unlocked_"
     * flag. It then resyncs the done and accepted lists. Main and sub quest entries are kept.
     */
    public static void resetJobQuests(ServerPlayer sp) {
        if (sp == null) return;
        for (QuestCatalog.JobClass jc : QuestCatalog.JobClass.values()) {
            QuestDef[] arr = QuestCatalog.getJobQuests(jc);
            if (arr == null) continue;
            for (QuestDef q : arr) {
                if (q == null) continue;
                String k1 = keyOf(q);
                String k2 = q.titleKey;
                removeCompletedKey(sp, k1);
                removeAcceptedKey(sp, k1);
                // The raw title key is cleared too when it differs, so entries stored under either
                // form are removed.
                if (k2 != null && !k2.equals(k1)) {
                    removeCompletedKey(sp, k2);
                    removeAcceptedKey(sp, k2);
                }
            }
        }
        JobQuestProgress.resetAll(sp);
        PlayerMana.clearQuestMana(sp);
        for (PlayerClassData.ClassType ct : PlayerClassData.ClassType.values()) {
            sp.getPersistentData().m_128473_("ecm_jobchain_unlocked_" + ct.name());
        }
        ModNetwork.sendTo(sp, new SyncQuestDonePacket(readCompletedKeys(sp)));
        ModNetwork.syncAcceptedQuests(sp);
    }

    /**
     * Drops the whole done and accepted lists and the legacy lists, so main and sub progress go as
     * well, and also resyncs the main quest chain.
     */
    public static void resetAllQuests(ServerPlayer sp) {
        if (sp == null) return;
        CompoundTag tag = sp.getPersistentData();
        tag.m_128473_(NBT_QUEST_DONE);
        tag.m_128473_(NBT_ACCEPTED);
        for (String legacy : LEGACY_DONE_KEYS) tag.m_128473_(legacy);

        JobQuestProgress.resetAll(sp);
        PlayerMana.clearQuestMana(sp);
        for (PlayerClassData.ClassType ct : PlayerClassData.ClassType.values()) {
            tag.m_128473_("ecm_jobchain_unlocked_" + ct.name());
        }

        ModNetwork.sendTo(sp, new SyncQuestDonePacket(readCompletedKeys(sp)));
        ModNetwork.syncAcceptedQuests(sp);
        ModNetwork.syncMainQuestChain(sp);
    }

    /**
     * Returns true when the player's class list is null, when the quest is first in it or when the
     * quest is not in it. Otherwise the entry just before it must be completed; for example,
     * arr[2] needs arr[1]'s key done.
     */
    private static boolean isPrevJobQuestComplete(ServerPlayer sp, QuestDef q) {
        QuestDef[] arr = QuestCatalog.getJobQuests(toJobClass(PlayerClassData.get(sp)));
        if (arr == null) return true;
        String key = keyOf(q);
        for (int i = 0; i < arr.length; i++) {
            if (key != null && key.equals(keyOf(arr[i]))) {
                if (i == 0) return true;
                return isCompletedServerSide(sp, keyOf(arr[i - 1]));
            }
        }
        return true;
    }

    /** 예전 키(ECM_QuestDone/ECM_QuestCompleted)를 현재 키(NBT_QUEST_DONE)로 병합 */
    private static void migrateLegacyCompletedIfNeeded(ServerPlayer sp) {
        CompoundTag tag = sp.getPersistentData();

        // Current keys go in first, so their order is kept and legacy duplicates are skipped.
        Set<String> merged = new LinkedHashSet<>();
        if (tag.m_128425_(NBT_QUEST_DONE, 9)) {
            ListTag cur = tag.m_128437_(NBT_QUEST_DONE, 8);
            for (int i = 0; i < cur.size(); i++) merged.add(cur.m_128778_(i));
        }

        boolean migrated = false;
        for (String legacy : LEGACY_DONE_KEYS) {
            if (!tag.m_128425_(legacy, 9)) continue;
            ListTag list = tag.m_128437_(legacy, 8);
            for (int i = 0; i < list.size(); i++) {
                String mapped = mapLegacyTitleKey(list.m_128778_(i));
                if (mapped != null && !mapped.isEmpty()) {
                    if (merged.add(mapped)) migrated = true;
                }
            }
            // Each legacy list is deleted once read, even if all its keys were already present, so
            // later calls find nothing to merge.
            tag.m_128473_(legacy);
        }

        // The current list is rewritten only when a new key was added.
        if (migrated) {
            ListTag nl = new ListTag();
            for (String k : merged) nl.add(StringTag.m_129297_(k));
            tag.m_128365_(NBT_QUEST_DONE, nl);
        }
    }

    /**
     * Legacy keys pass through unchanged; null stays null, and the caller skips null or empty
     * results.
     */
    private static String mapLegacyTitleKey(String oldKey) {
        if (oldKey == null) return null;
        return oldKey;
    }
}
