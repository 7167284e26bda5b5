// Stand-in for Minecraft's MerchantOffer: only what this mod calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One villager trade: a cost for a result, usable maxUses times. */
public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemStack baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    // host: getResult, what the trade gives
    public ItemStack m_45368_() { return result; }

    @Override public String toString() {
        return baseCostA.m_41613_() + " " + baseCostA.m_41720_() + " -> " + result.m_41613_() + " " + result.m_41720_()
                + " (max " + maxUses + ", xp " + xp + ", x" + priceMultiplier + ")";
    }
}
