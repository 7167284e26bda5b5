// Stand-in for Minecraft's ItemLike: only what this mod calls.
package net.minecraft.world.level;

/** Anything that stands for an item (items, blocks). */
public interface ItemLike {
    net.minecraft.world.item.Item m_5456_(); // asItem
}
