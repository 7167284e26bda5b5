/*
 * Checks the local player's main-hand item on each client tick, in the END phase, against the
 * selected class through JobWeaponRegistry. It shows an on-screen warning when a restricted weapon
 * starts being held. The previous tick's item id, staff flag and penalty flag are kept in static
 * fields, so a warning fires on a change rather than on every tick.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.data.JobWeaponRegistry;
import com.example.epicclassmod.data.PlayerClassData;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Theo dõi thay đổi vũ khí trên client để hiển thị:
 * - Cảnh báo clientside khi cầm vũ khí không thuộc nghề.
 * - Cảnh báo riêng cho Staff (chỉ Sorcerer).
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientWeaponPenaltyWatcher {
    private ClientWeaponPenaltyWatcher() {}

    private static ResourceLocation lastItemId = null;
    private static boolean lastPenalize = false;
    private static boolean lastStaff = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91074_ == null) return;
        ItemStack main = mc.f_91074_.m_21205_();
        // An empty hand maps to null, so switching to or from an empty hand counts as an item
        // change.
        ResourceLocation curId = main.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(main.m_41720_());
        PlayerClassData.ClassType localType = ClientClassState.selectedType;
        boolean staff = JobWeaponRegistry.isStaffRestricted(localType, main);
        // The staff restriction takes priority: a staff-restricted item never also counts as a
        // non-class weapon, so at most one kind of warning applies.
        boolean penalize = !staff && JobWeaponRegistry.isNonClassWeapon(localType, main);
        boolean itemChanged = (curId == null) ? (lastItemId != null) : !curId.equals(lastItemId);
        boolean becameStaff = !lastStaff && staff;
        boolean becamePenalize = !lastPenalize && penalize;
        if (staff) {
            // This fires when a different item is picked up while restricted, or when the same
            // item becomes restricted, for example after the selected class changes. Holding it
            // steadily shows nothing more.
            if ((itemChanged && staff) || becameStaff) {
                com.example.epicclassmod.client.AnnouncementOverlay.showStaffSorcererOnlyWarning();
            }
        } else {
            if ((itemChanged && penalize) || becamePenalize) {
                com.example.epicclassmod.client.AnnouncementOverlay.showNonClassWeaponWarning();
            }
        }
        // These fields are updated after the checks on every tick, including when nothing changed,
        // so the next tick compares against this one.
        lastItemId = curId;
        lastPenalize = penalize;
        lastStaff = staff;
    }
}
