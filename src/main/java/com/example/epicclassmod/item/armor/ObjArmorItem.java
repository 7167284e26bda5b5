package com.example.epicclassmod.item.armor;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** A worn armor piece rendered from a custom OBJ model. Each instance shares one
 *  {@link ObjArmorConfig} (one mesh + texture per set); the piece's slot and material
 *  are passed in at construction. */
public class ObjArmorItem extends ArmorItem implements ManaArmor {

    private final ObjArmorConfig config;
    private final int manaBonus;

    public ObjArmorItem(ObjArmorConfig config, ArmorMaterial material, int manaBonus,
                        ArmorItem.Type type, Item.Properties props) {
        super(material, type, props);
        this.config = config;
        this.manaBonus = manaBonus;
    }

    @Override public int manaBonus() { return manaBonus; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        super.m_7373_(stack, level, tip, flag);
        if (manaBonus > 0) {
            tip.add(Component.m_237110_("tooltip.epicclassmod.mana_bonus", manaBonus).m_130940_(ChatFormatting.AQUA));
        }
    }

    /** Client-only hook; the model is created lazily on first use. */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // One model per item, reused for every wearer and slot; setup and the pose copy
            // rewrite it each call.
            private ObjArmorModel model;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                if (model == null) {
                    // Built from the vanilla player layer, so the parts and pivots match the
                    // wearer's skeleton.
                    model = new ObjArmorModel(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171165_));
                }
                // Copy the wearer's current pose and part visibility onto this model each frame.
                original.m_102872_(model);
                // Slot decides which groups render, so one set's config serves all four pieces.
                model.setup(config, slot);
                return model;
            }
        });
    }
}
