package com.example.epicclassmod.item.armor;

import com.example.epicclassmod.client.ClientHooks;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.loading.FMLEnvironment;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoArmorRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/** A wearable, GeckoLib-rendered class-gear armor piece.
 *  All pieces of a set share {@code geo/{set}.geo.json}, {@code textures/armor/{set}.png}
 *  and {@code animations/{set}.animation.json}. */
public class EcmGeoArmorItem extends ArmorItem implements GeoItem, ManaArmor {

    /**
     * Cache is built from this item, so it must stay a per-instance field created at construction.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public final ResourceLocation geo;
    public final ResourceLocation texture;
    public final ResourceLocation animation;
    /** Set id shared by all pieces of one set (e.g. {@code mage_armor}); used to resolve the set bonus. */
    public final String setId;

    /** Flat mana max this piece adds while worn. */
    private final int manaBonus;

    public EcmGeoArmorItem(ArmorItem.Type type, Item.Properties props, String setId) {
        // Uses the shared material with no mana bonus, so these pieces never show the mana tooltip
        // lines.
        this(EcmArmorMaterial.INSTANCE, 0, type, props, setId);
    }

    public EcmGeoArmorItem(ArmorMaterial material, int manaBonus, ArmorItem.Type type, Item.Properties props, String setId) {
        super(material, type, props);
        this.manaBonus = manaBonus;
        this.setId = setId;
        // All three paths derive from setId alone, so every piece of a set shares one model,
        // texture and animation; a set id like "mage_armor" needs geo/mage_armor.geo.json and
        // matching files.
        this.geo = rl("geo/" + setId + ".geo.json");
        this.texture = rl("textures/armor/" + setId + ".png");
        this.animation = rl("animations/" + setId + ".animation.json");
    }

    @Override public int manaBonus() { return manaBonus; }

    /** A piece only advertises the mana-set extras for a mage-role set that declares mana. */
    private boolean isManaSet() {
        // Both conditions are required: a mage set id with zero mana bonus shows no set lines.
        return manaBonus > 0 && (setId.equals("mage_armor") || setId.equals("white_gold_mage"));
    }

    // Mana-bonus line plus the set-bonus lines, highlighted while the local player wears the full set.
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        // Super runs first so the vanilla lines stay above the added mana and set lines.
        super.m_7373_(stack, level, tip, flag);
        if (manaBonus > 0) {
            tip.add(Component.m_237110_("tooltip.epicclassmod.mana_bonus", manaBonus).m_130940_(ChatFormatting.AQUA));
        }
        // Non-mana sets stop after the optional mana line, so the set header is never shown for
        // them.
        if (!isManaSet()) return;
        boolean active = fullSetWornByLocalPlayer();
        ChatFormatting on = active ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY;
        tip.add(Component.m_237115_("tooltip.epicclassmod.set_header").m_130940_(active ? ChatFormatting.GOLD : ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237115_("tooltip.epicclassmod.set_mana_regen").m_130940_(on));
        tip.add(Component.m_237115_("tooltip.epicclassmod.set_cooldown").m_130940_(on));
    }

    /** Local-player full-set check; false off the client or if the check fails. */
    private boolean fullSetWornByLocalPlayer() {
        // Guards the client-only call so the server never resolves the client class.
        if (FMLEnvironment.dist != Dist.CLIENT) return false;
        try {
            // Any throwable, including class-loading errors, falls back to showing the set as
            // inactive.
            return ClientHooks.fullSetWornByLocalPlayer(setId);
        } catch (Throwable t) {
            return false;
        }
    }

    private static ResourceLocation rl(String path) {
        return ResourceLocation.fromNamespaceAndPath("epicclassmod", path);
    }

    /** Client-only hook; the renderer is created lazily on first use. */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // One renderer per item, reused across frames and wearers; prepForRender resets it
            // each call.
            private GeoArmorRenderer<?> renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                if (renderer == null) {
                    renderer = new EcmGeoArmorRenderer();
                }
                // Must run before returning, since the shared renderer carries the previous
                // wearer's state.
                renderer.prepForRender(living, stack, slot, original);
                return renderer;
            }
        });
    }

    /**
     * No controllers are registered, so the animation file is resolved but nothing drives it.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
