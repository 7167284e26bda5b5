package com.example.epicclassmod.item;

import com.example.epicclassmod.client.ClientClassState;
import com.example.epicclassmod.data.PlayerClassData;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Base item for western revolvers: one attack-damage/speed loadout, a clip
 * capacity, and a shared class gate for gun techniques (ARCHER only).
 */
public class WesternRevolverItem extends Item {

    private final Multimap<Attribute, AttributeModifier> attributes;
    private final int capacity;

    public WesternRevolverItem(double attackDamage, double attackSpeed, Item.Properties props) {
        // The short constructor gives a clip capacity of 12.
        this(attackDamage, attackSpeed, 12, props);
    }

    /**
     * @param capacity the revolver's ammo clip size (12 with the short constructor).
     */
    public WesternRevolverItem(double attackDamage, double attackSpeed, int capacity, Item.Properties props) {
        super(props);
        this.capacity = capacity;
        // The modifiers use the vanilla item modifier UUIDs, so they replace the base hand values
        // instead of stacking on top of them.
        this.attributes = ImmutableMultimap.<Attribute, AttributeModifier>builder()
                .put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION))
                .put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", attackSpeed, AttributeModifier.Operation.ADDITION))
                .build();
    }

    /** The revolver's clip size (bullets per magazine). */
    public int capacity() {
        return capacity;
    }

    /**
     * @return true if the player may use western-revolver gun techniques.
     * Currently: only the {@link PlayerClassData.ClassType#ARCHER} class.
     */
    public static boolean canUseGunTechniques(Player p) {
        // A null player never qualifies.
        if (p == null) return false;
        return classOf(p) == PlayerClassData.ClassType.ARCHER;
    }

    // Class-safe split so this common class never touches net.minecraft.client.Minecraft.
    private static PlayerClassData.ClassType classOf(Player p) {
        // On a physical client, a client-side level reads synced class state. On an integrated
        // server, a server level falls through to the server data.
        if (FMLEnvironment.dist.isClient()) {
            Level lvl = p.m_9236_();
            if (lvl.f_46443_) return clientClassOf(p);
        }
        return PlayerClassData.get(p);
    }

    // Only reached on the client (gated by
    // dist.isClient() above), so loading ClientClassState here is safe.
    private static PlayerClassData.ClassType clientClassOf(Player p) {
        return ClientClassState.getClassOf(p.m_20148_());
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Stats only apply in the main hand.
        return slot == EquipmentSlot.MAINHAND ? attributes : super.m_7167_(slot);
    }
}
