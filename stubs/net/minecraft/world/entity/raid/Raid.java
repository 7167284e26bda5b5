// Stand-in for Minecraft's Raid: only what this mod calls.
package net.minecraft.world.entity.raid;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Raid {
    /** getLeaderBannerInstance: the ominous banner (a white banner named so). */
    public static ItemStack m_37779_() {
        // No banner patterns, unlike Minecraft's ominous banner.
        ItemStack banner = new ItemStack(Items.f_42660_);
        CompoundTag display = new CompoundTag();
        display.m_128359_("Name", "{\"color\":\"gold\",\"translate\":\"block.minecraft.ominous_banner\"}");
        banner.m_41784_().m_128365_("display", display);
        banner.m_41784_().m_128405_("HideFlags", 32);
        return banner;
    }
}
