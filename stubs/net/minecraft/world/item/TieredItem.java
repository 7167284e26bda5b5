// Stand-in for Minecraft's TieredItem: only what this mod calls.
package net.minecraft.world.item;

/** An item made of a tool material; its durability defaults to the material's. */
public class TieredItem extends Item {
    public TieredItem(Tier tier, Properties properties) {
        super(properties.m_41499_(tier.m_6609_()));
    }
}
