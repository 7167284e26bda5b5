// Stand-in for Minecraft's Villager: only what this mod calls.
package net.minecraft.world.entity.npc;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerProfession.f_35585_, 1);

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_35503_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22279_, 0.5).m_22268_(Attributes.f_22277_, 48.0);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        f_21345_.m_25352_(9, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(10, new RandomLookAroundGoal(this));
    }

    public VillagerData m_7141_() { return villagerData; } // getVillagerData

    /** host: setVillagerData - profession and level (the trades are rebuilt). */
    public void m_34375_(VillagerData data) {
        this.villagerData = data;
        this.offers = null;
    }

    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
        net.minecraft.nbt.CompoundTag d = new net.minecraft.nbt.CompoundTag();
        d.m_128359_("profession", "minecraft:" + villagerData.m_35571_());
        d.m_128405_("level", villagerData.m_35576_());
        tag.m_128365_("VillagerData", d);
    }

    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
        if (!tag.m_128441_("VillagerData")) return;
        net.minecraft.nbt.CompoundTag d = tag.m_128469_("VillagerData");
        // Minecraft restores the saved Offers list and also saves a villager type; here the offers
        // are rebuilt from the trade tables when next asked for.
        m_34375_(new VillagerData(VillagerProfession.byId(d.m_128461_("profession")), d.m_128451_("level")));
    }

    /** updateTrades: every listing of the profession up to the villager's level. */
    @Override
    protected void m_7604_() {
        Int2ObjectMap<VillagerTrades.ItemListing[]> byLevel = VillagerTrades.f_35627_.get(villagerData.m_35571_());
        if (byLevel == null) return;
        // Minecraft adds offers only for the current level, picking two random listings from it;
        // this stub keeps every listing of every level up to it.
        for (int lvl = 1; lvl <= villagerData.m_35576_(); lvl++) {
            VillagerTrades.ItemListing[] listings = byLevel.get(lvl);
            if (listings == null) continue;
            for (VillagerTrades.ItemListing l : listings) {
                MerchantOffer offer = l.m_213663_(this, m_217043_());
                if (offer != null) offers.add(offer);
            }
        }
    }

    @Override
    protected void m_8058_(MerchantOffer offer) {} // rewardTradeXp: villager levelling is not simulated

    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        return EntityType.f_20492_.m_20615_(level);
    }
}
