// Stand-in for Minecraft's EnchantedBookItem: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/** An enchanted book; its enchantments are stored (for an anvil) under "StoredEnchantments". */
public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Properties properties) { super(properties); }

    @Override public boolean m_5812_(ItemStack stack) { return true; }

    /** addEnchantment: adds {id, lvl}, or raises the level of the same enchantment already stored */
    public static void m_41153_(ItemStack book, EnchantmentInstance inst) {
        CompoundTag tag = book.m_41784_();
        if (!tag.m_128425_("StoredEnchantments", 9)) tag.m_128365_("StoredEnchantments", new ListTag());
        ListTag list = tag.m_128437_("StoredEnchantments", 10);
        String id = String.valueOf(BuiltInRegistries.f_256876_.m_7981_(inst.f_44947_));
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            if (id.equals(e.m_128461_("id"))) {
                if (e.m_128451_("lvl") < inst.f_44948_) e.m_128376_("lvl", (short) inst.f_44948_);
                return;
            }
        }
        CompoundTag e = new CompoundTag();
        e.m_128359_("id", id);
        e.m_128376_("lvl", (short) inst.f_44948_);
        list.add(e);
    }
}
