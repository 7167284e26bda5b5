// Stand-in for Minecraft's ClampedItemPropertyFunction: only what this mod calls.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * No clamping call method, unlike vanilla.
 */
@FunctionalInterface
public interface ClampedItemPropertyFunction extends ItemPropertyFunction {
    // unclampedCall
    float m_142187_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
