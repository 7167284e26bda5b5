// Stand-in for Minecraft's Item: only what this mod calls.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ToolAction;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/** An item kind: its properties plus the hooks subclasses override; the base hooks do the vanilla default. */
public class Item implements net.minecraft.world.level.ItemLike {
    /** BASE_ATTACK_DAMAGE_UUID */
    protected static final UUID f_41374_ = UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    /** BASE_ATTACK_SPEED_UUID */
    protected static final UUID f_41375_ = UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private String descriptionId;

    /**
     * Never calls initializeClient, unlike Forge's Item, which calls it on the client during
     * construction.
     */
    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
    }

    /** asItem */
    @Override public Item m_5456_() { return this; }

    /** getMaxStackSize */
    public int m_41459_() { return maxStackSize; }

    /** getMaxDamage */
    public int m_41462_() { return maxDamage; }

    /** canBeDepleted: whether use wears the item down */
    public boolean m_41465_() { return maxDamage > 0; }

    /** getDescriptionId: "item.namespace.path" from the registry id */
    public String m_5524_() {
        if (descriptionId == null) descriptionId = Util.m_137492_("item", BuiltInRegistries.f_257033_.m_7981_(this));
        return descriptionId;
    }

    /** getDescriptionId(stack) */
    public String m_5671_(ItemStack stack) { return m_5524_(); }

    /** getName: the default hover name of a stack */
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }

    /** getRarity: enchanted items rise one step (to at least rare) */
    public Rarity m_41460_(ItemStack stack) {
        if (!stack.m_41793_()) return rarity;
        if (rarity == Rarity.COMMON || rarity == Rarity.UNCOMMON) return Rarity.RARE;
        return rarity == Rarity.RARE ? Rarity.EPIC : rarity;
    }

    /** isFoil: glint when enchanted */
    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }

    /** use: right-click in the air; by default nothing happens */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** useOn: right-click on a block */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    /** finishUsingItem: the use time ran out */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) { return stack; }

    /** releaseUsing: use released before the time ran out */
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remainingUseTicks) {}

    /** onUseTick: each tick while being used */
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {}

    /** getUseDuration: ticks a use lasts, 0 = not usable over time */
    public int m_8105_(ItemStack stack) { return 0; }

    /** getUseAnimation */
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    /** appendHoverText: extra tooltip lines */
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}

    /** canAttackBlock: whether left-click may break blocks */
    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) { return true; }

    /** getDefaultAttributeModifiers: modifiers while worn/held in the slot */
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    /** Forge's IForgeItem hook: whether the item can do a tool action (none by default). */
    public boolean canPerformAction(ItemStack stack, ToolAction action) { return false; }

    /** Forge's IForgeItem hook: client-side render extensions (none by default). */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    @Override public String toString() {
        var id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id == null ? getClass().getSimpleName() : id.m_135815_();
    }

    /** Item settings. */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;

        public Properties() {}

        /** stacksTo */
        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            this.maxStackSize = size;
            return this;
        }

        /** defaultDurability: durability unless already set */
        public Properties m_41499_(int damage) { return maxDamage == 0 ? m_41503_(damage) : this; }

        /** durability: also makes the item unstackable */
        public Properties m_41503_(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        /** rarity */
        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
