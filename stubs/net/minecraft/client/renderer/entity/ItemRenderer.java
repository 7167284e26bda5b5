// Stand-in for Minecraft's ItemRenderer: only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// No item models are loaded: every item has a model without display transforms.
public class ItemRenderer {
    private static final BakedModel PLAIN_MODEL = () -> ItemTransforms.f_111786_;

    // getModel
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        // Every argument is ignored, unlike vanilla's per-item model lookup.
        return PLAIN_MODEL;
    }
}
