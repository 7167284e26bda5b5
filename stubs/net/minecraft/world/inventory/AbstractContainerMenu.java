// Stand-in for Minecraft's AbstractContainerMenu: only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A container menu: slots over containers, the stack on the cursor, clicks and shift-clicks. */
public abstract class AbstractContainerMenu {
    /** slots */
    public final NonNullList<Slot> f_38839_ = new NonNullListOfSlots();
    /** containerId */
    public final int f_38840_;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    // host: getType, the registered kind of this menu (screens are looked up by it)
    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    /** checkContainerSize */
    protected static void m_38869_(Container c, int minSize) {
        if (c.m_6643_() < minSize)
            throw new IllegalArgumentException("Container size " + c.m_6643_() + " is smaller than expected " + minSize);
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** quickMoveStack: shift-click of a slot; returns what moved, EMPTY when nothing did */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** removed: the menu closed; the cursor stack goes back to the player */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            // Minecraft drops the stack outright for a dead or disconnected player.
            if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }

    /** broadcastChanges: pushes changed slots to the client; the console host mirrors inventories every tick, so nothing is queued here */
    public void m_38946_() {}

    // host: the stack on the cursor
    public ItemStack m_142621_() { return carried; }

    // host: sets the stack on the cursor
    public void m_142503_(ItemStack stack) { carried = stack; }

    /** moveItemStackTo: merges into matching stacks, then empty slots, within [start, end) */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack in = slot.m_7993_();
                if (!in.m_41619_() && ItemStack.m_150942_(stack, in)) {
                    int max = slot.m_5866_(in);
                    int total = in.m_41613_() + stack.m_41613_();
                    if (total <= max) {
                        stack.m_41764_(0);
                        in.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (in.m_41613_() < max) {
                        stack.m_41774_(max - in.m_41613_());
                        in.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.m_41619_()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int max = slot.m_5866_(stack);
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), max)));
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    // host: a click on a slot (button 0 left, 1 right), as the server handles it
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Clicks outside the slots are ignored; Minecraft drops the carried stack for slot -999.
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) return;
            ItemStack moved;
            do {
                moved = m_7648_(player, slotId);
            } while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved));
            return;
        }
        ItemStack in = slot.m_7993_();
        if (in.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                int n = button == 0 ? carried.m_41613_() : 1;
                slot.m_5852_(carried.m_41620_(Math.min(n, slot.m_5866_(carried))));
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                int n = button == 0 ? in.m_41613_() : (in.m_41613_() + 1) / 2;
                carried = slot.m_6201_(n);
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_150942_(in, carried)) {
                    int n = Math.min(button == 0 ? carried.m_41613_() : 1, slot.m_5866_(carried) - in.m_41613_());
                    if (n > 0) {
                        carried.m_41774_(n);
                        in.m_41769_(n);
                        slot.m_6654_();
                    }
                } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                    ItemStack old = in;
                    slot.m_5852_(carried);
                    carried = old;
                }
            }
        }
    }

    /** A growable slot list that refuses nulls. */
    private static final class NonNullListOfSlots extends NonNullList<Slot> {
        NonNullListOfSlots() { super(new java.util.ArrayList<>(), null); }
    }
}
