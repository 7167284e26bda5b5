// Stand-in for Minecraft's AbstractVillager: only what this mod calls.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/** A trading mob: its offers are filled by updateTrades on first use. */
public abstract class AbstractVillager extends net.minecraft.world.entity.AgeableMob implements Merchant {
    private Player tradingPlayer;
    protected MerchantOffers offers;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) {
        super(type, level);
    }

    @Override public void m_7189_(Player player) { this.tradingPlayer = player; } // setTradingPlayer
    @Override public Player m_7962_() { return tradingPlayer; }                  // getTradingPlayer

    @Override
    public MerchantOffers m_6616_() { // getOffers
        if (offers == null) {
            offers = new MerchantOffers();
            m_7604_();
        }
        return offers;
    }

    protected abstract void m_7604_();                      // updateTrades
    protected abstract void m_8058_(MerchantOffer offer);   // rewardTradeXp
}
