// Stand-in for Minecraft's Merchant: only what this mod calls.
package net.minecraft.world.item.trading;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;

/** Something a player trades with. */
public interface Merchant {
    void m_7189_(Player player);      // setTradingPlayer
    Player m_7962_();                 // getTradingPlayer
    MerchantOffers m_6616_();         // getOffers

    /** openTradingScreen: opens the merchant menu for the player. */
    default void m_45301_(Player player, Component name, int level) {
        // Ignores level and never sends the offers; vanilla sends non-empty offers once the menu
        // opens.
        OptionalInt id = player.m_5893_(new SimpleMenuProvider((i, inv, p) -> new MerchantMenu(i, inv, this), name));
        if (id.isEmpty()) m_7189_(null);
    }
}
