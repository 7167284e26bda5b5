/*
 * Handles a client's class choice. Decode turns the name into a ClassType, with NONE for any
 * unknown name. The handler stops if PlayerClassData.isChosen already reports a class. Otherwise
 * it stores the class and two persistent-data entries, and clears the mana-applied flag on a real
 * change. It then applies class health, refreshes passives, hands out start items once per class,
 * syncs the class to trackers and self, recalculates restrictions and notifies the reset ritual.
 */
package com.example.epicclassmod.network;

import com.example.epicclassmod.data.ClassHealth;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.event.RestrictionEvents;
import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.passives.PassiveHooks;
import com.example.epicclassmod.system.CharacterResetRitual;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ChooseClassPacket {
    private final PlayerClassData.ClassType choice;

    public ChooseClassPacket(PlayerClassData.ClassType choice) { this.choice = choice; }

    public static void encode(ChooseClassPacket msg, FriendlyByteBuf buf) { buf.m_130070_(msg.choice.name()); }
    public static ChooseClassPacket decode(FriendlyByteBuf buf) {
        String name = buf.m_130136_(64);
        // valueOf throws for an unknown or malformed name, and the catch turns that into NONE
        // instead of failing the decode. For example, "WIZARD" yields NONE.
        try { return new ChooseClassPacket(PlayerClassData.ClassType.valueOf(name)); }
        catch (Exception e) { return new ChooseClassPacket(PlayerClassData.ClassType.NONE); }
    }

    public static void handle(ChooseClassPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if (sp == null) return;

            // --- dříve vybraná třída (kvůli mana flagu)
            var before = PlayerClassData.get(sp);
            // Only a choice the server offers counts: no class yet, a job change or /class open.
            if (PlayerClassData.isChosen(sp)) return;

            // `before` was read ahead of this set, so the comparison below can see whether the
            // class really changed.
            PlayerClassData.set(sp, msg.choice);
            // The choice is also kept in the player's persistent data under ecm_class_chosen and
            // ecm_class_name, next to PlayerClassData.
            sp.getPersistentData().m_128379_("ecm_class_chosen", true);
            sp.getPersistentData().m_128359_("ecm_class_name", msg.choice.name());

            // --- změna povolání ⇒ smaž příznak jednorázově aplikované many
            if (before != msg.choice) {
                // The flag is removed only when the class differs from `before`, so picking the
                // same class again keeps it.
                sp.getPersistentData().m_128473_("ecm_mana_applied_once");
            }

            // --- nastav class HP bonus
            ClassHealth.applyOnFirstChoose(sp, msg.choice);

            // Pasivky po výběru
            PassiveHooks.onSelectRefresh(sp);

            // Start item(y) jen jednou pro každou třídu
            giveStartItemsIfFirst(sp, msg.choice);

            // sync ostatním i sobě
            ModNetwork.sendToTrackingAndSelf(sp, new SyncClassPacket(sp.m_20148_(), msg.choice));
            // Přepočítat zbroják/zbraňová pravidla
            RestrictionEvents.recalc(sp);
            // Oznámit rituálu resetu postavy, že bylo zvoleno povolání
            CharacterResetRitual.onClassChosen(sp);
        });
        c.setPacketHandled(true);
    }

    /**
     * Start kits are keyed per class as ecm_start_items_<NAME>. Picking WARRIOR, then PALADIN,
     * then WARRIOR again gives only two kits. The key is written only after every give, at the
     * end.
     */
    private static void giveStartItemsIfFirst(ServerPlayer sp, PlayerClassData.ClassType type) {
        String key = "ecm_start_items_" + type.name();
        var tag = sp.getPersistentData();
        if (tag.m_128471_(key)) return;

        // A class with no case here, such as NONE, skips the switch but still gets the shared
        // items below and the flag.
        switch (type) {
            case WARRIOR -> {
                // resolveItem looks up the epicfight id and uses the fallback stack only when
                // parsing or the registry lookup yields null.
                ItemStack tachi = resolveItem("epicfight:stone_tachi", new ItemStack(Items.f_42425_));
                give(sp, tachi);
            }
            case PALADIN -> {
                give(sp, new ItemStack(Items.f_42425_));
                give(sp, new ItemStack(Items.f_42740_));
            }
            case BERSERKER -> {
                ItemStack gs = resolveItem("epicfight:stone_greatsword", new ItemStack(Items.f_42425_));
                give(sp, gs);
            }
            case REAPER -> {
                ItemStack d1 = resolveItem("epicfight:stone_dagger", new ItemStack(Items.f_42383_));
                ItemStack d2 = d1.m_41777_();
                give(sp, d1); give(sp, d2);
                clearOffhandOnce(sp);
            }
            case SORCERER -> {
                ItemStack staff = new ItemStack(ModItems.WOODEN_STAFF.get());
                // The staff takes slot 0 when that slot is empty, otherwise the first empty slot
                // from 9 to 35. Only if that fails does it go through give.
                if (!staff.m_41619_()) {
                    var inv = sp.m_150109_();
                    if (inv.m_8020_(0).m_41619_()) inv.m_6836_(0, staff);
                    else addToFirstEmptyMainSlot(sp, staff);
                    inv.f_35977_ = 0;
                }
                // Dej scroll Ohnivé kapky (flame_volley)
                var flameVolleyScroll = ModItems.scrollFor("flame_volley");
                // scrollFor may return null or an empty holder, and then no scroll is given.
                if (flameVolleyScroll != null && flameVolleyScroll.get() != null) give(sp, new ItemStack(flameVolleyScroll.get()));
                // Zajisti prázdný offhand (Sorcerer – nic navíc nechce držet)
                clearOffhandOnce(sp);
            }
            case ARCHER -> {
                // Startovní revolver
                give(sp, new ItemStack(ModItems.WESTERN_REVOLVER.get()));
            }
        }

        // Všem po výběru třídy
        give(sp, new ItemStack(Items.f_42422_));
        give(sp, new ItemStack(Items.f_42423_));
        give(sp, new ItemStack(Items.f_42406_, 10));
        give(sp, new ItemStack(Items.f_42000_, 3));
        tag.m_128379_(key, true);
    }

    private static ItemStack resolveItem(String id, ItemStack fallback) {
        // Both the parsed location and the registry result are null-checked, and either null leads
        // to the fallback.
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl != null) {
            Item it = ForgeRegistries.ITEMS.getValue(rl);
            if (it != null) return new ItemStack(it);
        }
        return fallback.m_41777_();
    }

    private static boolean isEpicFightItem(ItemStack st) {
        if (st.m_41619_()) return false;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(st.m_41720_());
        return key != null && "epicfight".equals(key.m_135827_());
    }

    /**
     * Empty stacks are skipped. If m_36054_ returns false, the same stack is passed to m_36176_
     * instead.
     */
    private static void give(ServerPlayer sp, ItemStack stack) {
        if (stack.m_41619_()) return;
        boolean ok = sp.m_150109_().m_36054_(stack);
        if (!ok) sp.m_36176_(stack, false);
    }

    private static void addToFirstEmptyMainSlot(ServerPlayer sp, ItemStack stack) {
        if (stack.m_41619_()) return;
        var inv = sp.m_150109_();
        // Scans indices 9 through 35 inclusive, 27 slots. When none is empty, the stack goes
        // through give instead.
        for (int i = 9; i <= 35; i++) {
            if (inv.m_8020_(i).m_41619_()) {
                inv.m_6836_(i, stack);
                inv.m_6596_();
                sp.f_36096_.m_38946_();
                return;
            }
        }
        give(sp, stack);
    }

    // Přesuň předmět z offhandu do inventáře (případně ho vyhoď) a offhand vyprázdni
    private static void clearOffhandOnce(ServerPlayer sp) {
        // Returns early when the offhand is empty. Otherwise the item is first placed via
        // m_36054_, or m_36176_ if that returns false, and only then is index 0 of f_35976_
        // emptied.
        ItemStack off = sp.m_21206_();
        if (off.m_41619_()) return;
        boolean moved = sp.m_150109_().m_36054_(off.m_41777_());
        if (!moved) sp.m_36176_(off.m_41777_(), false);
        sp.m_150109_().f_35976_.set(0, ItemStack.f_41583_);
        sp.m_150109_().m_6596_();
        sp.f_36096_.m_38946_();
    }
}
