// Stand-in for Minecraft's Mob: only what this mod calls.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();  // goalSelector (public through Forge's access transformer)
    public final GoalSelector f_21346_ = new GoalSelector();  // targetSelector
    private final PathNavigation navigation;
    private final LookControl lookControl;
    private final float[] dropChances = new float[EquipmentSlot.values().length];
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean canPickUpLoot;
    private boolean aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this, level);
        this.lookControl = new LookControl(this);
        java.util.Arrays.fill(dropChances, 0.085f);
        if (level != null && !level.f_46443_) this.m_8099_();
    }

    /** createMobAttributes: the living set plus follow range. */
    public static AttributeSupplier.Builder m_21552_() {
        // Vanilla also adds attack knockback here, but this stub adds only follow range.
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0);
    }

    /** registerGoals: called once from the constructor on the server. */
    protected void m_8099_() {}

    // ---- target ----
    public LivingEntity m_5448_() { return target; } // getTarget

    /** setTarget: LivingChangeTargetEvent may replace the new target or cancel the change. */
    public void m_6710_(LivingEntity newTarget) {
        LivingChangeTargetEvent ev = new LivingChangeTargetEvent(this, newTarget, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (MinecraftForge.EVENT_BUS.post(ev)) return;
        this.target = ev.getNewTarget();
    }

    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; } // setAggressive

    // ---- AI switches ----
    public boolean m_21525_() { return noAi; }                  // isNoAi
    public void m_21557_(boolean noAi) { this.noAi = noAi; }    // setNoAi
    public void m_21530_() { persistenceRequired = true; }      // setPersistenceRequired
    public boolean m_21527_() { return m_20159_(); }            // requiresCustomPersistence
    public boolean m_6785_(double distToClosestPlayerSqr) { return true; } // removeWhenFarAway
    public void m_21553_(boolean v) { canPickUpLoot = v; }      // setCanPickUpLoot
    public void m_6863_(boolean baby) {}                         // setBaby: mobs without a baby form ignore it
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances[slot.ordinal()] = chance; } // setDropChance
    public void m_21570_(float v) { this.xxa = v; }              // setXxa
    public void m_21564_(float v) { this.zza = v; }              // setZza

    public PathNavigation m_21573_() { return navigation; }     // getNavigation
    public LookControl m_21563_() { return lookControl; }       // getLookControl

    /** populateDefaultEquipmentSlots: vanilla mobs roll gear here; the plain mob has none. */
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {}

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Vanilla also handles the leash holder and lead and spawn-egg use here before it calls
        // mobInteract.
        if (!m_6084_()) return InteractionResult.PASS;
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; } // mobInteract

    /** doHurtTarget: a melee hit with the attack damage attribute. */
    public boolean m_7327_(Entity target) {
        AttributeInstance dmg = m_21051_(Attributes.f_22281_);
        if (dmg == null) return false;
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), (float) dmg.m_22135_());
        if (hit) {
            m_21335_(target);
            if (target instanceof LivingEntity le) {
                double yaw = Math.toRadians(m_146908_());
                // Vanilla adds enchantment damage and Fire Aspect, and knocks back by half the
                // attack knockback attribute only when that is above zero; here the knockback is
                // always 0.2.
                le.m_147240_(0.2, Math.sin(yaw), -Math.cos(yaw));
            }
        }
        return hit;
    }

    @Override
    protected void serverAiStep() {
        if (noAi) return;
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        navigation.m_7638_();
        lookControl.m_8128_();
    }

    /** A mob without AI does not move at all, not even by gravity. */
    @Override
    protected void travel() {
        if (!noAi) super.travel();
    }

    @Override
    protected void dropEquipment(List<ItemEntity> drops) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = dropChances[slot.ordinal()];
            // Vanilla also skips Vanishing-cursed items, counts looting and needs a recent player
            // hit unless the chance exceeds 1.
            if (!stack.m_41619_() && chance > 0f && (chance > 1f || m_217043_().m_188501_() < chance)) {
                drops.add(dropItem(stack));
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("NoAI", noAi);
        tag.m_128379_("CanPickUpLoot", canPickUpLoot);
        // Vanilla writes ArmorItems, HandItems and drop-chance lists instead; here drop chances
        // are not saved, so they reset to 0.085 on load.
        NonNullList<ItemStack> gear = NonNullList.m_122780_(EquipmentSlot.values().length, ItemStack.f_41583_);
        for (EquipmentSlot slot : EquipmentSlot.values()) gear.set(slot.ordinal(), m_6844_(slot));
        CompoundTag eq = new CompoundTag();
        ContainerHelper.m_18976_(eq, gear, true);
        tag.m_128365_("Equipment", eq);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
        canPickUpLoot = tag.m_128471_("CanPickUpLoot");
        if (tag.m_128441_("Equipment")) {
            NonNullList<ItemStack> gear = NonNullList.m_122780_(EquipmentSlot.values().length, ItemStack.f_41583_);
            ContainerHelper.m_18980_(tag.m_128469_("Equipment"), gear);
            for (EquipmentSlot slot : EquipmentSlot.values()) m_8061_(slot, gear.get(slot.ordinal()));
        }
    }
}
