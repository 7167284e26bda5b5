// Stand-in for Minecraft's VillagerTrades: only what this mod calls.
package net.minecraft.world.entity.npc;

import java.util.HashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public class VillagerTrades {
    /**
     * TRADES: listings per profession and level. host: post VillagerTradesEvent per profession
     * with lists made from these arrays, then write the lists back here.
     */
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> f_35627_ = new HashMap<>();

    static {
        // Only the librarian, with empty levels; Minecraft fills every profession.
        Int2ObjectMap<ItemListing[]> librarian = new Int2ObjectOpenHashMap<>();
        for (int lvl = 1; lvl <= 5; lvl++) librarian.put(lvl, new ItemListing[0]);
        f_35627_.put(VillagerProfession.f_35594_, librarian);
    }

    public interface ItemListing {
        MerchantOffer m_213663_(Entity trader, RandomSource random); // getOffer (null: no offer)
    }
}
