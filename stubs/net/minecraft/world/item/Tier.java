// Stand-in for Minecraft's Tier: only what this mod calls.
package net.minecraft.world.item;

/** A tool material. */
public interface Tier {
    /** getUses: durability */
    int m_6609_();

    /** getAttackDamageBonus */
    float m_6631_();
}
