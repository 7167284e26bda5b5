// Stand-in for Epic Fight's EpicFightItems: only what this mod calls.
package yesman.epicfight.world.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/** Epic Fight's weapons that this mod names by id (kits, rewards, class weapons), as plain swords. */
public final class EpicFightItems {
    private EpicFightItems() {}

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "epicfight");

    static {
        weapon("stone_dagger", Tiers.STONE);
        weapon("iron_dagger", Tiers.IRON);
        weapon("golden_dagger", Tiers.GOLD);
        weapon("diamond_dagger", Tiers.DIAMOND);
        weapon("netherite_dagger", Tiers.NETHERITE);
        weapon("stone_greatsword", Tiers.STONE);
        weapon("iron_greatsword", Tiers.IRON);
        weapon("netherite_greatsword", Tiers.NETHERITE);
        weapon("iron_longsword", Tiers.IRON);
        weapon("diamond_longsword", Tiers.DIAMOND);
        weapon("stone_tachi", Tiers.STONE);
        weapon("iron_tachi", Tiers.IRON);
        weapon("uchigatana", Tiers.IRON);
        weapon("glove", Tiers.IRON);
    }

    private static void weapon(String name, Tier tier) {
        // Here all are equal-stat SwordItems; Epic Fight uses its own weapon classes.
        ITEMS.register(name, () -> new SwordItem(tier, 3, -2.4F, new Item.Properties()));
    }

    // host: registered on the mod bus as Forge loads Epic Fight
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
