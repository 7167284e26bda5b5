// Stand-in for Minecraft's AbstractSkeleton: only what this mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's AbstractSkeleton, no goals flee wolves or target iron golems and turtles, so
 * only players are sought out.
 */
public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    private RangedBowAttackGoal<AbstractSkeleton> bowGoal;
    private MeleeAttackGoal meleeGoal;

    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
        m_32164_();
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_32166_() {
        return Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** reassessWeaponGoal: bow in hand -> the bow goal, else the melee goal. */
    public void m_32164_() {
        if (m_9236_() == null || m_9236_().f_46443_) return;
        // Minecraft's bow interval is 20 ticks on hard and 40 otherwise; here it is always 20.
        if (bowGoal == null) bowGoal = new RangedBowAttackGoal<>(this, 1.0, 20, 15.0F);
        if (meleeGoal == null) meleeGoal = new MeleeAttackGoal(this, 1.2, false);
        f_21345_.m_25363_(meleeGoal);
        f_21345_.m_25363_(bowGoal);
        if (m_21205_().m_41720_() instanceof BowItem) f_21345_.m_25352_(4, bowGoal);
        else f_21345_.m_25352_(4, meleeGoal);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        super.m_8061_(slot, stack);
        if (bowGoal != null) m_32164_();
    }

    /** performRangedAttack: an arrow aimed a little above the target. */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        Arrow arrow = new Arrow(m_9236_(), this);
        double dx = target.m_20185_() - m_20185_();
        double dy = target.m_20186_() + target.m_20206_() / 3.0 - arrow.m_20186_();
        double dz = target.m_20189_() - m_20189_();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Minecraft's inaccuracy is 14 minus 4 per difficulty level, 6.0 only on normal; here it
        // is always 6.0.
        arrow.m_6686_(dx, dy + d * 0.2, dz, 1.6F, 6.0F);
        m_9236_().m_7967_(arrow);
    }

    @Override
    public MobType m_6336_() { return MobType.f_21641_; }
}
