// Stand-in for Minecraft's Player: only what this mod calls.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu f_36095_;         // inventoryMenu
    public AbstractContainerMenu f_36096_;       // containerMenu: the open menu (the inventory menu when none)
    public int f_36078_;                         // experienceLevel
    public int f_36079_;                         // totalExperience
    public float f_36080_;                       // experienceProgress
    private int attackStrengthTicker;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.m_20084_(profile.getId());
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22283_);
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }

    public abstract boolean m_5833_(); // isSpectator
    public abstract boolean m_7500_(); // isCreative

    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    @Override public Component m_5446_() { return m_7755_(); }
    /**
     * The eye height is fixed at 1.62 whatever the pose, whereas the game lowers it when the
     * player crouches or swims.
     */
    @Override public float m_20192_() { return 1.62F; }
    @Override public SoundSource m_5720_() { return SoundSource.PLAYERS; }
    @Override public boolean m_20068_() { return super.m_20068_() || abilities.f_35935_; }

    /** displayClientMessage: shown by the client (see ServerPlayer / the client player). */
    public void m_5661_(Component message, boolean actionBar) {}

    /** awardStat: counted by the server player. */
    public void m_36246_(Stat<?> stat) {}

    /** onUpdateAbilities: the server player sends its abilities to its client. */
    public void m_6885_() {}

    /** openMenu: the server player opens it; elsewhere nothing opens. */
    public OptionalInt m_5893_(MenuProvider provider) { return OptionalInt.empty(); }

    // ---- equipment lives in the inventory ----
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack s = stack == null ? ItemStack.f_41583_ : stack;
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, s);
            case OFFHAND -> inventory.f_35976_.set(0, s);
            default -> inventory.f_35975_.set(slot.m_20749_(), s);
        }
    }

    @Override
    public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }

    /** drop: throws the stack from the eyes along the view; null when the stack is empty. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        // The throw has no random scatter, unlike the game, which adds a small random spread to a
        // dropped stack's motion.
        if (stack.m_41619_()) return null;
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        e.m_32010_(40);
        if (includeThrower) e.m_32052_(m_20148_());
        Vec3 look = m_20154_().m_82490_(0.3);
        e.m_20334_(look.f_82479_, look.f_82480_ + 0.1, look.f_82481_);
        m_9236_().m_7967_(e);
        return e;
    }

    @Override
    protected void dropEquipment(List<ItemEntity> drops) {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack s = inventory.m_8020_(i);
            if (!s.m_41619_()) {
                drops.add(dropItem(s));
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    // ---- combat ----
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike the game, damage is not scaled by difficulty here, so peaceful, easy and hard all
        // take the full amount.
        if (abilities.f_35934_ && !source.bypassesInvulnerability()) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        if (abilities.f_35936_) return false;
        return super.m_142535_(distance, multiplier, source);
    }

    /** host: attack - a left click on the entity: AttackEntityEvent, then a hit scaled by the attack cooldown. */
    public void m_5706_(Entity target) {
        // There are no critical hits, sweeps or enchantment bonuses here, and knockback of 0.4
        // follows every hit above 0.9 strength, whereas the game knocks back only from sprinting
        // or the Knockback enchantment.
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        double base = m_21133_(Attributes.f_22281_);
        float scale = attackStrengthScale(0.5F);
        float damage = (float) base * (0.2F + scale * scale * 0.8F);
        attackStrengthTicker = 0;
        if (damage <= 0) return;
        if (target.m_6469_(m_269291_().m_269075_(this), damage)) {
            m_21335_(target);
            if (scale > 0.9F && target instanceof LivingEntity le) {
                double yaw = Math.toRadians(m_146908_());
                le.m_147240_(0.4, Math.sin(yaw), -Math.cos(yaw));
            }
        }
    }

    private float attackStrengthScale(float partial) {
        double speed = m_21051_(Attributes.f_22283_) == null ? 4.0 : m_21133_(Attributes.f_22283_);
        float delay = (float) (1.0 / speed * 20.0);
        return Math.max(0F, Math.min(1F, (attackStrengthTicker + partial) / delay));
    }

    // ---- tick ----
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        attackStrengthTicker++;
        super.m_8119_();
        // Hunger is never ticked here, unlike the game, which updates the food data each server
        // tick.
        cooldowns.m_41518_();
        if (!m_9236_().f_46443_ && f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) {
            f_36096_.m_6877_(this);
            f_36096_ = f_36095_;
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    // ---- persistence ----
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", inventory.save(new CompoundTag()));
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128350_("XpP", f_36080_);
        abilities.m_35945_(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.load(tag.m_128469_("Inventory"));
        f_36078_ = tag.m_128451_("XpLevel");
        f_36079_ = tag.m_128451_("XpTotal");
        f_36080_ = tag.m_128457_("XpP");
        abilities.m_35950_(tag);
    }
}
