/*
 * Holds one quest's definition: its display text as translation keys or ready Component values,
 * the required items, the rewards and the kill or talk objectives. The JSON loader builds
 * instances through fromComponents with null keys, while key-based code uses the three-string
 * constructor. req, kill and talk append to the lists and return the same instance, so calls can
 * be chained. Each display method prefers a non-empty Component, then the key, then a placeholder.
 * key() gives the identity that isSub checks, taking titleKey first and metaId second.
 */
package com.example.epicclassmod.data.quest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** クエスト定義（JSON対応・表示文取得付き） */
public class QuestDef {
    public final String titleKey;             // 文字列キー（旧API用）
    public final String bodyKey;              // 説明キー（旧API用）
    public final String requireLabelKey;  // 要求ラベルキー（旧API用）

    /** 報酬一覧 */
    public final List<QuestReward> rewards = new ArrayList<>();

    /**
     * Filled only by req, which stores the m_41777_ result of each accepted stack rather than the
     * stack it was given.
     */
    public final List<ItemStack> requires = new ArrayList<>();

    // 目標（討伐/対話）
    public final List<QuestObjective> objectives = new ArrayList<>();

    /** JSON読み込み時に付与したID（例: "warrior-initiation"） */
    public String metaId = null;

    // JSONからの表示用（優先）
    public final Component titleComp;
    public final Component bodyComp;
    public final Component requireLabelComp;

    /** 旧API用：キー直指定 */
    public QuestDef(String t, String b, String r, QuestReward... rwds) {
        // Passing null for all three Components makes every display method fall through to the
        // keys.
        this(t, b, r, null, null, null, rwds);
    }

    /** JSON用：Component保持付き */
    public QuestDef(
            String t, String b, String r,
            Component tComp, Component bComp, Component rComp,
            QuestReward... rwds
    ) {
        this.titleKey = t;
        this.bodyKey = b;
        this.requireLabelKey = r;
        this.titleComp = tComp;
        this.bodyComp = bComp;
        this.requireLabelComp = rComp;
        // A null varargs array leaves rewards empty; null elements inside it are added as they
        // are.
        if (rwds != null) for (QuestReward x : rwds) this.rewards.add(x);
    }

    /** Component直指定の生成ヘルパ（ローダから使用） */
    public static QuestDef fromComponents(
            Component title, Component body, Component requireLabel,
            java.util.List<QuestReward> rwds
    ) {
        // The keys are null, so key() for such a quest depends on metaId being set afterwards. A
        // null list becomes an empty array, giving no rewards.
        return new QuestDef(
                null, null, null,
                title, body, requireLabel,
                rwds == null ? new QuestReward[0] : rwds.toArray(new QuestReward[0])
        );
    }

    /** 要求アイテム（複数可） */
    public QuestDef req(ItemStack... stacks) {
        if (stacks != null) {
            for (ItemStack st : stacks) {
                // Null stacks and stacks that pass the m_41619_ check are skipped and never reach
                // requires.
                if (st != null && !st.m_41619_()) {
                    this.requires.add(st.m_41777_());
                }
            }
        }
        return this;
    }

    /* ===== 目標設定 ===== */
    public QuestDef kill(String entityId, int count) { this.objectives.add(QuestObjective.kill(entityId, count)); return this; }
    public QuestDef talk(String npcId) { this.objectives.add(QuestObjective.talk(npcId)); return this; }
    public boolean hasObjectives() { return !this.objectives.isEmpty(); }
    public boolean hasKillObjectives() {
        // Returns true as soon as one objective is KILL; a quest with only TALK_NPC objectives
        // gives false.
        for (QuestObjective o : this.objectives) if (o.type == QuestObjective.Type.KILL) return true;
        return false;
    }

    /** 識別キーを返す：優先 titleKey → 無ければ JSON metaId(id) → 空文字 */
    public String key() {
        // An empty titleKey counts as absent, so JSON quests, whose titleKey is null, fall back to
        // metaId, e.g. "warrior-initiation".
        if (this.titleKey != null && !this.titleKey.isEmpty()) {
            return this.titleKey;
        }
        // Never returns null, so callers such as isSub can call string methods on the result
        // directly.
        return this.metaId != null ? this.metaId : "";
    }

    /** これがサブ依頼かどうか（キーの接頭辞で判定） */
    public boolean isSub() {
        String k = key();
        // Either prefix marks a sub quest: "sub.herbs" gives true, while a metaId key like
        // "warrior-initiation" gives false.
        return k != null && (k.startsWith("gui.epicclassmod.quest.sub.") || k.startsWith("sub."));
    }

    /** クエスト用の書字（タイトル）を取得（Component優先、次にキー） */
    public String displayTitle() {
        // A Component whose text is empty counts as missing, so a blank JSON title still falls
        // back to the key.
        if (this.titleComp != null && !this.titleComp.getString().isEmpty()) {
            return this.titleComp.getString();
        }
        if (this.titleKey != null && !this.titleKey.isEmpty()) {
            Language lang = Language.m_128107_();
            // When m_6722_ accepts the key, it is resolved through Component.m_237115_; otherwise
            // the raw key itself is shown.
            return lang.m_6722_(this.titleKey)
                    ? Component.m_237115_(this.titleKey).getString()
                    : this.titleKey;
        }
        // "-" is returned when the quest has neither a usable Component nor a key.
        return "-";
    }

    /** クエスト用の書字（説明文）を取得（Component優先、次にキー） */
    public String displayBody() {
        if (this.bodyComp != null && !this.bodyComp.getString().isEmpty()) {
            return this.bodyComp.getString();
        }
        if (this.bodyKey != null && !this.bodyKey.isEmpty()) {
            Language lang = Language.m_128107_();
            return lang.m_6722_(this.bodyKey)
                    ? Component.m_237115_(this.bodyKey).getString()
                    : this.bodyKey;
        }
        return "-";
    }

    /** 「要求」ラベルの文字列を取得（Component優先、次にキー、最後に空） */
    public String displayRequireLabel() {
        if (this.requireLabelComp != null && !this.requireLabelComp.getString().isEmpty()) {
            return this.requireLabelComp.getString();
        }
        if (this.requireLabelKey != null && !this.requireLabelKey.isEmpty()) {
            Language lang = Language.m_128107_();
            return lang.m_6722_(this.requireLabelKey)
                    ? Component.m_237115_(this.requireLabelKey).getString()
                    : this.requireLabelKey;
        }
        // Unlike the title and body, a missing label yields an empty string, so a caller can leave
        // the label out.
        return "";
    }

    /** Component優先（次にキー、最後に空） */
    public Component displayTitleComponent() {
        // Returns the Component itself rather than its text, which keeps any styling. The key
        // branch builds an m_237115_ Component without checking Language first.
        if (this.titleComp != null && !this.titleComp.getString().isEmpty()) return this.titleComp;
        if (this.titleKey != null && !this.titleKey.isEmpty()) return Component.m_237115_(this.titleKey);
        // The fallback here is m_237119_, not the "-" used by displayTitle.
        return Component.m_237119_();
    }

    public Component displayBodyComponent() {
        if (this.bodyComp != null && !this.bodyComp.getString().isEmpty()) return this.bodyComp;
        if (this.bodyKey != null && !this.bodyKey.isEmpty()) return Component.m_237115_(this.bodyKey);
        return Component.m_237119_();
    }

    public Component displayRequireLabelComponent() {
        if (this.requireLabelComp != null && !this.requireLabelComp.getString().isEmpty()) return this.requireLabelComp;
        if (this.requireLabelKey != null && !this.requireLabelKey.isEmpty()) return Component.m_237115_(this.requireLabelKey);
        return Component.m_237119_();
    }
}
