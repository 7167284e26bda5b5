/*
 * Sweeps one item type out of a player's reach for a short window after login. Login stores a
 * 40-tick countdown in the player's persistent data. While that count is positive, each server
 * end-of-tick removes matching stacks from the inventory and discards matching dropped items
 * nearby, then counts down by one. The stored int is the only state the two handlers share, so the
 * tick handler does nothing until a login sets it.
 */
package com.example.epicclassmod.integration.dac;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Strips every Dungeons &amp; Combat "combat style manual" from a player's
 * inventory and from the ground nearby for a short window after login.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RemoveDungeonCombatManual {

    /**
     * Looked up in the item registry on every sweeping tick rather than cached, so a missing
     * registration simply ends the sweep.
     */
    private static final ResourceLocation MANUAL_ID =
        new ResourceLocation("dungeons_and_combat", "combat_style_manual");

    /** Persistent-data key holding the remaining sweep ticks. */
    private static final String TAG_CLEAN_TICKS = "rohdac_clean_ticks";

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // This overwrites any remaining count, so logging in again restarts the full 40-tick
        // window.
        sp.getPersistentData().m_128405_(TAG_CLEAN_TICKS, 40); // ~2s of sweeping
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // The tick event fires in two phases, and acting only on END keeps the countdown at one
        // step per tick.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;
        CompoundTag data = sp.getPersistentData();
        // A missing key reads as 0 here, so players with no pending sweep leave straight away.
        int left = data.m_128451_(TAG_CLEAN_TICKS);
        if (left <= 0) return;

        Item manual = ForgeRegistries.ITEMS.getValue(MANUAL_ID);
        // Removing the key stops later ticks from repeating a registry lookup that will keep
        // failing.
        if (manual == null) { data.m_128473_(TAG_CLEAN_TICKS); return; } // DAC absent

        // 1) Inventory (server-side delete).
        boolean changed = false;
        // Every slot the inventory container reports is checked, and each matching stack is
        // replaced with the empty stack.
        for (int i = 0; i < sp.m_150109_().m_6643_(); i++) {
            ItemStack stack = sp.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_150930_(manual)) {
                sp.m_150109_().m_6836_(i, ItemStack.f_41583_);
                changed = true;
            }
        }
        // The inventory is marked changed once, after the loop, and only if some slot was cleared.
        if (changed) sp.m_150109_().m_6596_();

        // 2) Items on the ground within a few blocks.
        AABB box = sp.m_20191_().m_82400_(3.0);
        // The search box is the player's bounding box grown by 3 blocks on every side.
        List<ItemEntity> items = sp.m_9236_().m_45976_(ItemEntity.class, box);
        for (ItemEntity it : items) {
            ItemStack st = it.m_32055_();
            if (!st.m_41619_() && st.m_150930_(manual)) it.m_146870_();
        }

        // Worked example: a login stores 40, the sweeps run with counts 40 down to 1, and the key
        // is removed after the 40th sweep.
        if (--left <= 0) data.m_128473_(TAG_CLEAN_TICKS);
        else data.m_128405_(TAG_CLEAN_TICKS, left);
    }

    private RemoveDungeonCombatManual() {}
}
