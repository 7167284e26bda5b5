// Stand-in for GeckoLib's GeoArmorRenderer: only what this mod calls.
package software.bernie.geckolib.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;

/** Armor model drawn from a GeoModel (drawing does nothing in the stand-in). */
public class GeoArmorRenderer<T extends net.minecraft.world.item.Item & GeoItem> extends HumanoidModel<LivingEntity> {
    private final GeoModel<T> model;
    // What the renderer is about to draw, set by prepForRender.
    private Entity currentEntity;
    private ItemStack currentStack;
    private EquipmentSlot currentSlot;
    private HumanoidModel<?> baseModel;

    public GeoArmorRenderer(GeoModel<T> model) {
        super(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171165_));
        this.model = model;
    }

    /** Sets the wearer, stack, slot and vanilla model for the next draw. */
    public void prepForRender(Entity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> baseModel) {
        this.currentEntity = entity;
        this.currentStack = stack;
        this.currentSlot = slot;
        this.baseModel = baseModel;
    }
}
