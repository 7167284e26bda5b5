// Stand-in for Minecraft's PlayerModel: only what this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class PlayerModel<T extends net.minecraft.world.entity.LivingEntity> extends HumanoidModel<T> {
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        // Only the humanoid parts are read. Vanilla also takes the jacket, sleeves, pants, ear and
        // cloak.
        super(root);
        this.slim = slim;
    }
}
