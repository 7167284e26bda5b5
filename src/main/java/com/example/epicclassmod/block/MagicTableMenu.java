/*
 * Defines the magic table menu: eight single-item slots arranged on a wheel that take only used
 * spell scrolls, followed by 27 main inventory slots and 9 hotbar slots. The server builds it
 * around a container filled from PlayerSpells, while the client constructor starts from an empty
 * container. When the menu closes on the server, the eight slots are written back to PlayerSpells
 * and a SyncSpellsPacket is sent to that player. Shift-clicks move items between the table slots
 * and the player's slots.
 */
package com.example.epicclassmod.block;

import com.example.epicclassmod.data.PlayerSpells;
import com.example.epicclassmod.init.ModMenus;
import com.example.epicclassmod.item.SpellScrollItem;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncSpellsPacket;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class MagicTableMenu extends AbstractContainerMenu {
    public static final int TABLE_SLOTS = 8;

    public static final int GUI_W = 280;
    public static final int GUI_H = 280;

    /**
     * Slot centres given as fractions of the GUI size. Entry 0 gives round(0.501*280)-8 = 132 and
     * round(0.152*280)-8 = 35; the -8 turns a centre into the top-left corner of a 16-pixel slot.
     */
    public static final double[][] WHEEL = {
        {0.501, 0.152},
        {0.649, 0.202},
        {0.700, 0.340},
        {0.649, 0.479},
        {0.500, 0.532},
        {0.350, 0.478},
        {0.296, 0.342},
        {0.350, 0.203},
    };

    /**
     * Nine columns at an 18-pixel pitch span x 59 to 221. The three main rows sit at y 190, 208
     * and 226, and the hotbar sits at 248.
     */
    public static final int INV_X0 = 59;
    public static final int INV_Y0 = 190;
    public static final int HOTBAR_Y = 248;

    private final Container table;
    private final Player owner;

    /**
     * Client-side constructor: the buffer is not read, so the table slots start empty and are
     * filled by the menu's slot sync.
     */
    public MagicTableMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, new SimpleContainer(TABLE_SLOTS));
    }

    public MagicTableMenu(int id, Inventory inv, Container table) {
        super(ModMenus.MAGIC_TABLE.get(), id);
        this.m_38869_(table, TABLE_SLOTS);
        this.table = table;
        this.owner = inv.f_35978_;
        // Opening is reported to the container here and closing is reported in m_6877_, keeping
        // the two calls paired.
        table.m_5856_(inv.f_35978_);

        for (int i = 0; i < TABLE_SLOTS; i++) {
            int sx = (int)Math.round(WHEEL[i][0] * GUI_W) - 8;
            int sy = (int)Math.round(WHEEL[i][1] * GUI_H) - 8;
            // Table slots accept only used spell scrolls, one item per slot.
            this.m_38897_(new Slot(table, i, sx, sy) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    return stack.m_41720_() instanceof SpellScrollItem
                        && SpellScrollItem.isUsed(stack);
                }
                @Override
                public int m_6641_() { return 1; }
            });
        }

        // Player inventory
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                this.m_38897_(new Slot(inv, c + r * 9 + 9, INV_X0 + c * 18, INV_Y0 + r * 18));
        // Menu indices 8 to 34 map to inventory slots 9 to 35, and indices 35 to 43 map to hotbar
        // slots 0 to 8.
        for (int c = 0; c < 9; c++)
            this.m_38897_(new Slot(inv, c, INV_X0 + c * 18, HOTBAR_Y));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            result = stack.m_41777_();
            // Table slots move into the player range, filled from the end backwards. Player slots
            // move into indices 0 to 7, where the scroll filter and the one-item limit apply.
            if (index < TABLE_SLOTS) {
                // Returning EMPTY when nothing moved signals that the shift-click cannot continue.
                if (!this.m_38903_(stack, TABLE_SLOTS, this.f_38839_.size(), true))
                    return ItemStack.f_41583_;
            } else {
                if (!this.m_38903_(stack, 0, TABLE_SLOTS, false))
                    return ItemStack.f_41583_;
            }
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
        }
        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        table.m_5785_(player);
        if (player instanceof ServerPlayer sp) {
            // The eight slots are copied into a fixed-size list, saved for this player and then
            // synced to their client. Closing on the client saves nothing.
            NonNullList<ItemStack> items = NonNullList.m_122780_(TABLE_SLOTS, ItemStack.f_41583_);
            for (int i = 0; i < TABLE_SLOTS; i++) items.set(i, table.m_8020_(i));
            PlayerSpells.setTableItems(sp, items);
            ModNetwork.sendTo(sp, SyncSpellsPacket.of(sp));
        }
    }
}
