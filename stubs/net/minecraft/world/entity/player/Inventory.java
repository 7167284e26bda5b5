// Stand-in for Minecraft's Inventory: only what this mod calls.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), 4 armor slots (feet..head) and the offhand; slot numbers run in that order. */
public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_); // items
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);  // armor
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);  // offhand
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;          // selected hotbar slot
    public final Player f_35978_; // player
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; } // getSelected

    @Override
    public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

    @Override
    public ItemStack m_8020_(int slot) {
        for (NonNullList<ItemStack> c : compartments) {
            if (slot < c.size()) return c.get(slot);
            slot -= c.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> c : compartments) {
            if (slot < c.size()) { c.set(slot, stack == null ? ItemStack.f_41583_ : stack); return; }
            slot -= c.size();
        }
    }

    @Override
    public void m_6596_() { timesChanged++; } // setChanged

    /** add: merges into matching stacks, then free main slots; the stack keeps what did not fit. True if any went in. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
                // Minecraft merges first into the selected slot, then the offhand, then main slots
                // from 0, and fills the lowest empty slot; here both passes start at the selected
                // hotbar slot, wrap over the hotbar, then take slots 9 to 35, and never touch the
                // offhand.
                int slot = i < 9 ? (f_35977_ + i) % 9 : i;
                ItemStack here = f_35974_.get(slot);
                if (pass == 0 && !here.m_41619_() && here.m_41753_() && ItemStack.m_150942_(here, stack)) {
                    int move = Math.min(stack.m_41613_(), here.m_41741_() - here.m_41613_());
                    if (move > 0) { here.m_41769_(move); stack.m_41774_(move); }
                } else if (pass == 1 && here.m_41619_()) {
                    int move = Math.min(stack.m_41613_(), stack.m_41741_());
                    ItemStack put = stack.m_41777_();
                    put.m_41764_(move);
                    f_35974_.set(slot, put);
                    stack.m_41774_(move);
                }
            }
        }
        if (stack.m_41613_() < before) m_6596_();
        return stack.m_41613_() < before;
    }

    /** save: the three compartments. */
    CompoundTag save(CompoundTag tag) {
        for (int k = 0; k < compartments.size(); k++) {
            CompoundTag t = new CompoundTag();
            ContainerHelper.m_18976_(t, compartments.get(k), true);
            // Minecraft saves one Inventory list keyed by slot byte, not these Inv tags.
            tag.m_128365_("Inv" + k, t);
        }
        tag.m_128405_("SelectedItemSlot", f_35977_);
        return tag;
    }

    /** load: the reverse of save. */
    void load(CompoundTag tag) {
        for (int k = 0; k < compartments.size(); k++) {
            NonNullList<ItemStack> c = compartments.get(k);
            for (int i = 0; i < c.size(); i++) c.set(i, ItemStack.f_41583_);
            if (tag.m_128441_("Inv" + k)) ContainerHelper.m_18980_(tag.m_128469_("Inv" + k), c);
        }
        f_35977_ = tag.m_128451_("SelectedItemSlot");
    }
}
