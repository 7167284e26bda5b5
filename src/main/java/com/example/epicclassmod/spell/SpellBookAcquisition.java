package com.example.epicclassmod.spell;

import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.item.EcmRarity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Where the spell books physically live. Every {@link EcmSpell} has a scroll item; this class
 * seeds the world with them by rarity:
 *
 * <ul>
 *   <li><b>Bastion treasure chests</b> → RARE books (30%).</li>
 *   <li><b>Ancient city chests</b> → EPIC books (50%).</li>
 *   <li><b>End city chests</b> → MYTHIC books (50%).</li>
 *   <li><b>Player-killed mobs</b> → occasionally a book: two specific types a RARE one, one
 *       type an EPIC one, other monsters a COMMON one.</li>
 *   <li><b>Slain Ender Dragon</b> → a MYTHIC book.</li>
 *   <li><b>Village trades</b> → a level-2 trade selling a random COMMON book.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpellBookAcquisition {

    private SpellBookAcquisition() {
    }

    // ---- loot tables ----
    private static final ResourceLocation LT_BASTION =
            new ResourceLocation("minecraft", "chests/bastion_treasure");
    private static final ResourceLocation LT_ANCIENT_CITY =
            new ResourceLocation("minecraft", "chests/ancient_city");
    private static final ResourceLocation LT_END_CITY =
            new ResourceLocation("minecraft", "chests/end_city_treasure");

    /** Inject a book pool into the three treasure tables as they load. */
    @SubscribeEvent
    public static void onLootLoad(final LootTableLoadEvent e) {
        final ResourceLocation name = e.getName();
        if (LT_BASTION.equals(name)) {
            addBookPool(e, EcmRarity.RARE, 0.30F);
        } else if (LT_ANCIENT_CITY.equals(name)) {
            addBookPool(e, EcmRarity.EPIC, 0.50F);
        } else if (LT_END_CITY.equals(name)) {
            addBookPool(e, EcmRarity.MYTHIC, 0.50F);
        }
    }

    /** One conditional pool: {@code chance} of dropping exactly one random book of {@code tier}. */
    private static void addBookPool(final LootTableLoadEvent e, final EcmRarity tier, final float chance) {
        // A tier with no registered scrolls adds no pool, so no empty pool is added to the table.
        final List<Item> books = booksOf(tier);
        if (books.isEmpty()) {
            return;
        }
        final LootPool.Builder pool = LootPool.m_79043_()
                .m_165133_(ConstantValue.m_165692_(1.0F))
                .m_79080_(LootItemRandomChanceCondition.m_81927_(chance));
        for (final Item b : books) {
            pool.m_79076_(LootItem.m_79579_(b));
        }
        e.getTable().addPool(pool.m_79082_());
    }

    // ---- mob drops ----

    /** Slain mobs occasionally drop a book, rolled by type. */
    @SubscribeEvent
    public static void onDrops(final LivingDropsEvent e) {
        final LivingEntity victim = e.getEntity();
        final Level level = victim.m_9236_();
        if (level.f_46443_) {
            return;
        }
        // Only kills recently hit by a player drop books.
        if (!e.isRecentlyHit()) {
            return;
        }
        final RandomSource rnd = victim.m_217043_();
        final EntityType<?> type = victim.m_6095_();
        ItemStack book = ItemStack.f_41583_;
        // The two special types are checked before the Monster fallback, so they roll only their
        // 3% RARE chance and never the COMMON one.
        if (type == EntityType.f_20497_ || type == EntityType.f_20551_) {
            if (rnd.m_188501_() < 0.03F) {
                book = randomBook(EcmRarity.RARE, rnd);
            }
        } else if (type == EntityType.f_217015_) {
            // This type rolls a much higher 40% chance, for an EPIC book.
            if (rnd.m_188501_() < 0.40F) {
                book = randomBook(EcmRarity.EPIC, rnd);
            }
        } else if (victim instanceof Monster) {
            // any other monster rolls ~3% for a COMMON book
            if (rnd.m_188501_() < 0.03F) {
                book = randomBook(EcmRarity.COMMON, rnd);
            }
        }
        // An empty stack means the roll failed or the tier has no books.
        if (!book.m_41619_()) {
            // Added to the drops list rather than spawned, so other drop handlers still see it and
            // can change or cancel it.
            e.getDrops().add(new ItemEntity(level, victim.m_20185_(), victim.m_20186_() + 0.5, victim.m_20189_(), book));
        }
    }

    // Ender Dragon death → a random MYTHIC book spawned at the dragon.
    @SubscribeEvent
    public static void onDeath(final LivingDeathEvent e) {
        // Every dragon death drops a book, with no roll and no need for a player kill.
        if (!(e.getEntity() instanceof EnderDragon dragon)) {
            return;
        }
        final Level level = dragon.m_9236_();
        if (level.f_46443_) return;
        final ItemStack book = randomBook(EcmRarity.MYTHIC, dragon.m_217043_());
        if (!book.m_41619_()) {
            // Spawned straight into the world, because this event has no drops list.
            level.m_7967_(new ItemEntity(level,
                    dragon.m_20185_(), dragon.m_20186_() + 1.0, dragon.m_20189_(), book));
        }
    }

    // ---- village trades ----

    @SubscribeEvent
    public static void onVillagerTrades(final VillagerTradesEvent e) {
        if (e.getType() != VillagerProfession.f_35594_) {
            return;
        }
        // Level-2 trade: a random COMMON book priced 40-50.
        e.getTrades().get(2).add(
                new RandomSpellBookTrade(/*tier pool*/ EcmRarity.COMMON, /*min_cost*/ 40, /*max_cost*/ 50));
    }

    /** A trade selling a random book of {@code tier} for {@code minPrice}..{@code maxPrice}; no offer
     *  when the tier has no books. */
    private record RandomSpellBookTrade(EcmRarity tier, int minPrice, int maxPrice) implements VillagerTrades.ItemListing {
        @Override
        public MerchantOffer m_213663_(final Entity trader, final RandomSource rnd) {
            final ItemStack book = randomBook(tier, rnd);
            // Returning null lets the villager skip this listing when the tier has no books.
            if (book.m_41619_()) return null;
            // Inclusive range: 40..50 gives 40 + nextInt(11).
            final int price = minPrice + rnd.m_188503_(maxPrice - minPrice + 1);
            return new MerchantOffer(
                    new ItemStack(Items.f_42616_, price),
                    book,
                    /*maxUses*/ 4,
                    /*xp*/ 10,
                    /*priceMult*/ 0.05F);
        }
    }

    // ---- helpers ----

    /** Every registered spell scroll whose spell is of {@code tier}. */
    private static List<Item> booksOf(final EcmRarity tier) {
        final List<Item> out = new ArrayList<>();
        for (final EcmSpell s : EcmSpell.values()) {
            if (s.tier == tier) {
                final RegistryObject<Item> ro = ModItems.scrollFor(s.id);
                // Spells without a registered or present scroll are skipped, so the list can be
                // shorter than the spell count or empty.
                if (ro != null && ro.isPresent()) out.add(ro.get());
            }
        }
        return out;
    }

    private static ItemStack randomBook(final EcmRarity tier, final RandomSource rnd) {
        final List<Item> books = booksOf(tier);
        if (books.isEmpty()) {
            return ItemStack.f_41583_;
        }
        // Uniform choice among the scrolls of this tier; a single stack of one.
        return new ItemStack(books.get(rnd.m_188503_(books.size())));
    }
}
