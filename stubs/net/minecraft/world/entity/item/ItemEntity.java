// Stand-in for Minecraft's ItemEntity: only what this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An item stack lying in the world: falls, and goes into the inventory of a player who touches it. */
public class ItemEntity extends net.minecraft.world.entity.Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    private java.util.UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_146922_(random.m_188501_() * 360f);
        m_20334_(random.m_188500_() * 0.2 - 0.1, 0.2, random.m_188500_() * 0.2 - 0.1);
        this.item = stack;
    }

    public ItemStack m_32055_() { return item; }                 // getItem
    public void m_32045_(ItemStack stack) { this.item = stack; }  // setItem
    public void m_32010_(int ticks) { this.pickupDelay = ticks; } // setPickUpDelay
    public void m_32052_(java.util.UUID thrower) { this.thrower = thrower; } // setThrower

    /** getOwner: the player who threw this item, when in this level. */
    public net.minecraft.world.entity.Entity m_19749_() {
        return thrower == null ? null : m_9236_().m_46003_(thrower);
    }

    @Override
    protected void m_8097_() {}

    @Override
    public void m_8119_() {
        if (item.m_41619_()) { m_146870_(); return; }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        applyMotion(true);
        Vec3 v = m_20184_();
        // Fixed at 0.588 on any ground; Minecraft takes 0.98 times the friction of the block
        // below, so ice slides no further here.
        double f = m_20096_() ? 0.588 : 0.98;
        m_20334_(v.f_82479_ * f, v.f_82480_ * 0.98, v.f_82481_ * f);
        if (m_9236_().f_46443_) return;
        if (pickupDelay == 0) {
            for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82377_(1.0, 0.5, 1.0), p -> p.m_6084_() && !p.m_5833_())) {
                m_6123_(p);
                if (m_213877_()) return;
            }
        }
        // Minecraft skips aging at age -32768 so such items never despawn; here every item
        // despawns at 6000 ticks.
        if (++age >= 6000) m_146870_();
    }

    /** playerTouch: as much of the stack as fits goes into the player's inventory. */
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0) return;
        player.m_150109_().m_36054_(item);
        if (item.m_41619_()) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
        NonNullList<ItemStack> one = NonNullList.m_122780_(1, ItemStack.f_41583_);
        one.set(0, item);
        // Minecraft saves the stack under one Item tag, not this Items list.
        ContainerHelper.m_18976_(tag, one, true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        pickupDelay = tag.m_128451_("PickupDelay");
        thrower = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
        NonNullList<ItemStack> one = NonNullList.m_122780_(1, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, one);
        item = one.get(0);
        if (item.m_41619_()) m_146870_();
    }
}
