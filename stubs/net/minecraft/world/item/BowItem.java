// Stand-in for Minecraft's BowItem: only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A bow: held use draws it. */
public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) { super(properties); }

    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }

    @Override public int m_8105_(ItemStack stack) { return 72000; }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Draws without arrows, unlike Minecraft outside creative.
        return ItemUtils.m_150959_(level, player, hand);
    }
}
