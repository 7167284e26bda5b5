// Stand-in for Minecraft's ItemTransforms: only what this mod calls.
package net.minecraft.client.renderer.block.model;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.world.item.ItemDisplayContext;

// The display transform of a model for each display context (none set: no transform).
public class ItemTransforms {
    public static final ItemTransforms f_111786_ = new ItemTransforms(Map.of()); // NO_TRANSFORMS
    private final Map<ItemDisplayContext, ItemTransform> transforms;

    public ItemTransforms(Map<ItemDisplayContext, ItemTransform> transforms) {
        this.transforms = transforms.isEmpty() ? Map.of() : new EnumMap<>(transforms);
    }

    // getTransform
    public ItemTransform m_269404_(ItemDisplayContext context) {
        return transforms.getOrDefault(context, ItemTransform.f_111754_);
    }
}
