// Stand-in for Minecraft's MerchantMenu: only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;

/** The trading menu of a merchant (its offers; no trade slots in the stand-in). */
public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;

    public MerchantMenu(int id, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, id);
        this.trader = trader;
    }

    // The client's copy (its offers come separately; none in the stand-in).
    public MerchantMenu(int id, Inventory inventory) {
        this(id, inventory, null);
    }

    /**
     * Moves nothing and gives EMPTY; Minecraft's shift-moves stacks between slots.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override
    public boolean m_6875_(Player player) { return trader.m_7962_() == player; }

    @Override
    public void m_6877_(Player player) { // removed: the trade is over
        super.m_6877_(player);
        if (trader != null) trader.m_7189_(null);
    }
}
