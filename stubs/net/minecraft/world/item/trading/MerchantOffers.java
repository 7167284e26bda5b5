// Stand-in for Minecraft's MerchantOffers: only what this mod calls.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

/** The offers of a merchant, in order. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
}
