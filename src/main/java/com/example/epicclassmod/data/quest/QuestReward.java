/*
 * Describes one quest reward, whose kind decides which field counts: the item stack, an xp amount
 * or a max health bonus. The xp, maxHealth and classWeapon factories start from an item reward
 * holding ItemStack.f_41583_ and then switch the kind.
 */
package com.example.epicclassmod.data.quest;

import net.minecraft.world.item.ItemStack;

public class QuestReward {
    public enum Kind { ITEM, XP, STAT, CLASS_WEAPON }
    public Kind kind = Kind.ITEM;

    /** Kind=ITEM のときのみ有効 */
    public ItemStack stack;

    /** Kind=XP のときのみ有効（経験値量） */
    public int xp;

    /** Kind=STAT のときのみ有効（最大体力を加算、ハートではなく体力ポイント） */
    public int addMaxHealth;

    /** 最大マナの加算量 */
    public int addMaxMana;

    /** 表示上のキーが必要な場合に使用（無ければ null） */
    public String nameKeyOrNull;

    // ---- コンストラクタ（アイテム報酬）----
    public QuestReward(ItemStack st) {
        this.kind = Kind.ITEM;
        this.stack = st;
    }

    public QuestReward(ItemStack st, String nameKey) {
        this.kind = Kind.ITEM;
        this.stack = st;
        this.nameKeyOrNull = nameKey;
    }

    // ---- ビルダー/ファクトリ ----
    public static QuestReward xp(int amount) {
        QuestReward r = new QuestReward(ItemStack.f_41583_); // empty
        r.kind = Kind.XP;
        // Negative amounts become 0, e.g. xp(-10) gives 0.
        r.xp = Math.max(0, amount);
        return r;
    }

    // クラス武器報酬（アイテムは空）
    public static QuestReward classWeapon() {
        QuestReward r = new QuestReward(ItemStack.f_41583_); // empty
        r.kind = Kind.CLASS_WEAPON;
        return r;
    }

    public static QuestReward maxHealth(int hpPoints) {
        QuestReward r = new QuestReward(ItemStack.f_41583_);
        r.kind = Kind.STAT;
        // Negative points clamp to 0, just as in xp.
        r.addMaxHealth = Math.max(0, hpPoints);
        return r;
    }

    /**
     * Changes this instance and leaves kind as it is, so it can be chained onto any factory
     * result.
     */
    public QuestReward maxMana(int bonus) {
        this.addMaxMana = Math.max(0, bonus);
        return this;
    }
}
