// Stand-in for Minecraft's LivingEntity: only what this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.google.common.collect.Multimap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Integer> lastEquipmentCount = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Item> lastItem = new EnumMap<>(EquipmentSlot.class);
    private final Brain<?> brain = new Brain<>();
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private int deathTime;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerTime;
    private Entity lastHurtMob;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private InteractionHand swingingArm;
    private int swingTime;
    protected boolean jumping;
    protected float xxa, zza;

    public float f_20883_, f_20884_;  // yBodyRot, yBodyRotO
    public float f_20885_, f_20886_;  // yHeadRot, yHeadRotO
    public final WalkAnimationState f_267362_ = new WalkAnimationState(); // walkAnimation

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        for (EquipmentSlot s : EquipmentSlot.values()) {
            equipment.put(s, ItemStack.f_41583_);
            lastEquipment.put(s, ItemStack.f_41583_);
            lastEquipmentCount.put(s, 0);
        }
        this.health = m_21233_();
    }

    /** createLivingAttributes: what every living entity has. */
    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    /**
     * Vanilla registers synched data here, health among it; this stub keeps health in a plain
     * field, so nothing reaches the client through entity data.
     */
    @Override
    protected void m_8097_() {}

    /** Falling slowly under Slow Falling, else 0.08 a tick. */
    @Override
    protected double gravity() {
        return m_21023_(MobEffects.f_19591_) && m_20184_().f_82480_ <= 0 ? 0.01 : 0.08;
    }

    // ---- health ----
    public float m_21223_() { return health; }
    public float getHealth() { return m_21223_(); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public float getMaxHealth() { return m_21233_(); }
    public void m_21153_(float h) { this.health = Math.max(0f, Math.min(m_21233_(), h)); }
    public void setHealth(float h) { m_21153_(h); }
    /**
     * Unlike Forge, no LivingHealEvent is posted, so listeners cannot change or cancel the
     * healing.
     */
    public void m_5634_(float amount) { // heal
        if (amount > 0 && health > 0) m_21153_(health + amount);
    }
    public boolean m_21224_() { return health <= 0f; } // isDeadOrDying
    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0f; }
    public float m_6103_() { return absorption; }                        // getAbsorptionAmount
    public void m_7911_(float v) { this.absorption = Math.max(0f, v); }  // setAbsorptionAmount

    // ---- attributes ----
    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute a) { return attributes.m_22146_(a); }
    public AttributeInstance getAttribute(Attribute a) { return m_21051_(a); }
    public int m_21230_() { // getArmorValue
        return m_21051_(Attributes.f_22284_) == null ? 0 : (int) Math.floor(m_21133_(Attributes.f_22284_));
    }
    public double m_21133_(Attribute a) { return attributes.m_22181_(a); }

    public MobType m_6336_() { return MobType.f_21640_; } // getMobType
    @Override public boolean m_6087_() { return !m_213877_(); } // isPickable
    public Brain<?> m_6274_() { return brain; }          // getBrain

    // ---- rotation ----
    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float v) { f_20885_ = v; }
    @Override public void m_5618_(float v) { f_20883_ = v; }
    @Override
    public float m_5675_(float partial) { // view yaw of the living is the head yaw
        return partial == 1f ? f_20885_ : f_20886_ + (f_20885_ - f_20886_) * partial;
    }
    @Override
    public void m_146922_(float yRot) {
        super.m_146922_(yRot);
        f_20885_ = yRot;
        f_20883_ = yRot;
    }
    public void m_6862_(boolean jumping) { this.jumping = jumping; } // setJumping

    // ---- effects ----
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); } // getActiveEffects
    public boolean m_21023_(MobEffect e) { return activeEffects.containsKey(e); }     // hasEffect
    public MobEffectInstance m_21124_(MobEffect e) { return activeEffects.get(e); }   // getEffect

    public boolean m_7292_(MobEffectInstance inst) { return m_147207_(inst, null); }  // addEffect

    /** addEffect with a source: MobEffectEvent.Applicable may deny; MobEffectEvent.Added follows. */
    public boolean m_147207_(MobEffectInstance inst, Entity source) {
        MobEffectEvent.Applicable ev = new MobEffectEvent.Applicable(this, inst);
        MinecraftForge.EVENT_BUS.post(ev);
        if (ev.getResult() == Event.Result.DENY) return false;
        MobEffectInstance old = activeEffects.get(inst.m_19544_());
        if (old == null) {
            MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, null, inst, source));
            activeEffects.put(inst.m_19544_(), inst);
            inst.m_19544_().m_6385_(this, attributes, inst.m_19564_());
            return true;
        }
        MobEffectInstance before = new MobEffectInstance(old);
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, before, inst, source));
        if (old.m_19558_(inst)) {
            inst.m_19544_().m_6386_(this, attributes, before.m_19564_());
            inst.m_19544_().m_6385_(this, attributes, old.m_19564_());
            return true;
        }
        return false;
    }

    /**
     * Forge posts a cancellable MobEffectEvent.Remove before removing; this stub removes at once
     * with no event.
     */
    public boolean m_21195_(MobEffect e) { // removeEffect
        MobEffectInstance inst = activeEffects.remove(e);
        if (inst == null) return false;
        e.m_6386_(this, attributes, inst.m_19564_());
        return true;
    }

    /**
     * Forge posts MobEffectEvent.Expired for each effect that runs out; this stub removes ended
     * effects silently.
     */
    private void tickEffects() {
        List<MobEffect> ended = new ArrayList<>();
        for (MobEffectInstance inst : new ArrayList<>(activeEffects.values())) {
            if (!inst.m_19552_(this)) ended.add(inst.m_19544_());
        }
        if (!m_9236_().f_46443_) for (MobEffect e : ended) m_21195_(e);
    }

    // ---- equipment ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.get(slot); } // getItemBySlot
    /**
     * Vanilla leaves setItemSlot and getItemBySlot abstract in LivingEntity; this stub stores
     * stacks in its own map.
     */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {                   // setItemSlot
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); } // getMainHandItem
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }  // getOffhandItem
    public ItemStack m_21120_(InteractionHand hand) {                       // getItemInHand
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void m_21008_(InteractionHand hand, ItemStack stack) {           // setItemInHand
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public boolean m_21093_(Predicate<ItemStack> p) { return p.test(m_21205_()) || p.test(m_21206_()); } // isHolding
    public Iterable<ItemStack> m_6168_() { // getArmorSlots
        return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD));
    }
    public void m_21190_(InteractionHand hand) {} // broadcastBreakEvent: client particles only

    /** Posts LivingEquipmentChangeEvent for each slot whose stack changed and swaps the item attribute modifiers. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.get(slot);
            ItemStack now = m_6844_(slot);
            // Vanilla detects a change with ItemStack.matches, so an equal new stack counts as
            // unchanged; here any new stack object or count change counts.
            if (last == now && lastEquipmentCount.get(slot) == now.m_41613_()) continue;
            MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, last, now));
            Item before = lastItem.get(slot);
            // Only the item's default modifiers are swapped; vanilla uses the stack's own
            // modifiers, which include those stored on the stack.
            if (before != null) applyItemModifiers(before.m_7167_(slot), false);
            if (!now.m_41619_()) applyItemModifiers(now.m_41720_().m_7167_(slot), true);
            lastEquipment.put(slot, now);
            lastEquipmentCount.put(slot, now.m_41613_());
            lastItem.put(slot, now.m_41619_() ? null : now.m_41720_());
        }
    }

    private void applyItemModifiers(Multimap<Attribute, AttributeModifier> mods, boolean add) {
        for (Map.Entry<Attribute, AttributeModifier> e : mods.entries()) {
            AttributeInstance inst = m_21051_(e.getKey());
            if (inst == null) continue;
            inst.m_22120_(e.getValue().m_22209_());
            if (add) inst.m_22118_(e.getValue());
        }
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) { swingingArm = hand; swingTime = 0; } // swing
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); } // swing

    // ---- using items ----
    public void m_6672_(InteractionHand hand) { // startUsingItem
        // Forge's LivingEntityUseItemEvent (Start, Tick, Stop, Finish) is never posted by this
        // stub, so listeners cannot change the use duration or the result.
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
        usedHand = hand;
    }
    public boolean m_6117_() { return !useItem.m_41619_(); }          // isUsingItem
    public InteractionHand m_7655_() { return usedHand; }             // getUsedItemHand
    public ItemStack m_21211_() { return useItem; }                   // getUseItem
    public int m_21212_() { return useItemRemaining; }                // getUseItemRemainingTicks
    public void m_5810_() { useItem = ItemStack.f_41583_; useItemRemaining = 0; } // stopUsingItem

    /** host: releaseUsingItem - the use key was let go. */
    public void m_21253_() {
        if (!m_6117_()) return;
        ItemStack stack = useItem;
        stack.m_41720_().m_5551_(stack, m_9236_(), this, useItemRemaining);
        m_5810_();
    }

    private void updatingUsingItem() {
        if (!m_6117_()) return;
        if (m_21120_(usedHand) != useItem) { m_5810_(); return; }
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        // Here every item completes when its remaining ticks run out; vanilla skips completion for
        // items whose useOnRelease is true, such as crossbows.
        if (--useItemRemaining <= 0 && !m_9236_().f_46443_) m_8095_();
    }

    /** completeUsingItem: the item's finishUsingItem; the client gets it through entity event 9. */
    protected void m_8095_() {
        if (!m_6117_()) return;
        ItemStack stack = useItem;
        InteractionHand hand = usedHand;
        ItemStack result = stack.m_41720_().m_5922_(stack, m_9236_(), this);
        if (result != stack) m_21008_(hand, result);
        m_5810_();
    }

    @Override
    public void m_7822_(byte id) {
        // Vanilla handles many other event ids (hurt, death, shield sounds and more) and passes
        // the rest to Entity; this stub drops every id but 9.
        if (id == 9) m_8095_();
    }

    /** kill: out-of-world damage, so death goes through the hurt pipeline. */
    @Override
    public void m_6074_() { m_6469_(m_269291_().m_269341_(), Float.MAX_VALUE); }

    // ---- combat records ----
    public LivingEntity m_21188_() { return lastHurtByMob; } // getLastHurtByMob
    public void m_6703_(LivingEntity e) {                    // setLastHurtByMob
        lastHurtByMob = e;
        lastHurtByMobTimestamp = f_19797_;
    }
    public Entity m_21214_() { return lastHurtMob; }          // getLastHurtMob
    public void m_21335_(Entity e) { lastHurtMob = e; }       // setLastHurtMob
    public boolean m_6779_(LivingEntity target) { // canAttack
        // Vanilla also refuses any player target on Peaceful difficulty; this stub does not check
        // the difficulty.
        return !(target instanceof Player p && (p.m_5833_() || p.m_7500_())) && target.m_6084_();
    }
    public boolean m_142582_(Entity other) { // hasLineOfSight
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    // ---- the hurt pipeline ----
    public boolean m_6469_(DamageSource source, float amount) { // hurt
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_20147_() && !source.bypassesInvulnerability()) return false;
        if (m_9236_().f_46443_ || m_21224_()) return false;
        if (source.isFire() && (m_21023_(MobEffects.f_19607_) || m_6095_().m_20672_())) return false;

        float blocked = 0f;
        if (amount > 0f && isDamageSourceBlocked(source)) {
            ShieldBlockEvent ev = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(ev)) {
                blocked = ev.getBlockedDamage();
                amount -= blocked;
                if (!source.isProjectile() && source.m_7640_() instanceof LivingEntity attacker) {
                    double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
                    attacker.m_147240_(0.5, -dx, -dz);
                }
            }
        }

        boolean fresh = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fresh = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
        }

        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity la && attacker != this) m_6703_(la);
        if (attacker instanceof Player p) { lastHurtByPlayer = p; lastHurtByPlayerTime = 100; }
        if (attacker instanceof LivingEntity la2) la2.m_21335_(this);

        if (fresh && blocked <= 0f) {
            Entity direct = source.m_7640_();
            if (direct != null && !source.isExplosion()) {
                double dx = direct.m_20185_() - m_20185_(), dz = direct.m_20189_() - m_20189_();
                if (dx * dx + dz * dz < 1.0E-4) { dx = (random.m_188500_() - random.m_188500_()) * 0.01; dz = (random.m_188500_() - random.m_188500_()) * 0.01; }
                m_147240_(0.4, dx, dz);
            }
            f_19864_ = true;
        }

        // Vanilla tries a totem of undying before dying; this stub calls die directly.
        if (m_21224_()) m_6667_(source);
        return !(blocked > 0f && amount <= 0f);
    }

    /** Blocking: a raised shield facing the source position. */
    private boolean isDamageSourceBlocked(DamageSource source) {
        // Vanilla blocks only after the shield has been raised for 5 ticks and accepts any item
        // that can perform the shield-block action; here blocking is instant and limited to
        // ShieldItem, and the shield takes no durability damage.
        if (source.bypassesShield() || !m_6117_() || !(useItem.m_41720_() instanceof ShieldItem)) return false;
        Vec3 pos = source.m_7270_();
        if (pos == null) return false;
        Vec3 view = m_20252_(1f);
        Vec3 from = m_20182_().m_82546_(pos).m_82541_(); // source -> this: against the view when in front
        from = new Vec3(from.f_82479_, 0, from.f_82481_);
        return from.m_82526_(view) < 0.0;
    }

    /** knockback: pushes away from (dx, dz) scaled by the knockback resistance. */
    public void m_147240_(double strength, double dx, double dz) {
        // Forge first posts LivingKnockBackEvent, which can cancel or change the push; this stub
        // posts nothing.
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0) return;
        f_19812_ = true;
        Vec3 v = m_20184_();
        Vec3 push = new Vec3(dx, 0, dz).m_82541_().m_82490_(strength);
        m_20334_(v.f_82479_ / 2 - push.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2 + strength) : v.f_82480_, v.f_82481_ / 2 - push.f_82481_);
    }

    /** actuallyHurt: LivingHurtEvent, armor, resistance, absorption, LivingDamageEvent, then the health loss. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (m_20147_() && !source.bypassesInvulnerability()) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0f) return;
        // Vanilla also wears down the armor here, and its magic step adds enchantment protection;
        // this stub does neither.
        amount = armorAbsorb(source, amount);
        amount = magicAbsorb(source, amount);
        float before = amount;
        amount = Math.max(amount - absorption, 0f);
        m_7911_(absorption - (before - amount));
        LivingDamageEvent dmg = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(dmg)) return;
        amount = dmg.getAmount();
        if (amount != 0f) m_21153_(health - amount);
    }

    private float armorAbsorb(DamageSource source, float amount) {
        if (source.bypassesArmor()) return amount;
        float armor = m_21051_(Attributes.f_22284_) == null ? 0f : (float) m_21133_(Attributes.f_22284_);
        float tough = m_21051_(Attributes.f_22285_) == null ? 0f : (float) m_21133_(Attributes.f_22285_);
        float f = 2.0f + tough / 4.0f;
        float g = Math.max(armor - amount / f, armor * 0.2f);
        g = Math.min(g, 20.0f);
        return amount * (1.0f - g / 25.0f);
    }

    private float magicAbsorb(DamageSource source, float amount) {
        MobEffectInstance res = m_21124_(MobEffects.f_19606_);
        if (res != null && !source.bypassesInvulnerability()) {
            int k = (res.m_19564_() + 1) * 5;
            amount = Math.max(amount * (25 - k) / 25.0f, 0f);
        }
        return amount;
    }

    /** die: LivingDeathEvent (cancel keeps it alive), then the drops. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || dead) return;
        dead = true;
        if (!m_9236_().f_46443_) dropAllDeathLoot(source);
    }

    private void dropAllDeathLoot(DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        dropEquipment(drops);
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // Vanilla also drops from the loot table and drops experience, and passes the real looting
        // level; here the drops hold only the equipment and looting is always 0.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, recentlyHit))) {
            for (ItemEntity item : drops) m_9236_().m_7967_(item);
        }
    }

    /** dropEquipment: adds what this entity drops on death to the list (nothing for a plain living entity). */
    protected void dropEquipment(List<ItemEntity> drops) {}

    /** spawnAtLocation into a drop list: an item entity at this entity's position. */
    protected final ItemEntity dropItem(ItemStack stack) {
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 0.5, m_20189_(), stack);
        e.m_32010_(10);
        return e;
    }

    /** causeFallDamage: LivingFallEvent may change or cancel it; damage starts above 3 blocks. */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent ev = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(ev)) return false;
        MobEffectInstance jump = m_21124_(MobEffects.f_19603_);
        float safe = 3.0f + (jump == null ? 0f : jump.m_19564_() + 1);
        int dmg = (int) Math.ceil((ev.getDistance() - safe) * ev.getDamageMultiplier());
        if (dmg <= 0) return false;
        m_6469_(source, dmg);
        return true;
    }

    // ---- tick ----
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (!m_9236_().f_46443_) detectEquipmentUpdates();
        updatingUsingItem();
        m_8107_();
        if (m_21224_()) tickDeath();
    }

    @Override
    public void m_6075_() { // baseTick
        super.m_6075_();
        if (f_19802_ > 0) f_19802_--;
        if (lastHurtByPlayerTime > 0 && --lastHurtByPlayerTime == 0) lastHurtByPlayer = null;
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) m_6703_(null);
        if (health > m_21233_()) m_21153_(m_21233_());
        if (swingingArm != null && ++swingTime >= 6) swingingArm = null;
        tickEffects();
    }

    /** aiStep: the server's AI step, then the move by delta movement with gravity and friction. */
    public void m_8107_() {
        if (!m_9236_().f_46443_ && !m_21224_()) { brain.m_21865_(); serverAiStep(); }
        // The stored strafe and forward input (xxa, zza) and the jumping flag are never read here,
        // whereas vanilla's aiStep and travel turn them into movement and jumps.
        travel();
    }

    protected void serverAiStep() {}

    /** travel: moves with gravity, lands on blocks (fall damage) and slows down by friction. */
    protected void travel() {
        boolean wasOnGround = m_20096_();
        if (m_21023_(MobEffects.f_19591_) && m_20184_().f_82480_ <= 0) f_19789_ = 0f;
        float landed = applyMotion(true);
        if (landed > 0f && !wasOnGround) m_142535_(landed, 1.0f, m_269291_().m_268989_());
        Vec3 v = m_20184_();
        // Vanilla's ground friction is the block's friction times 0.91, which is 0.6 × 0.91 =
        // 0.546 for most blocks; this stub uses 0.546 on any block, ice included.
        double friction = m_20096_() ? 0.546 : 0.91;
        m_20334_(v.f_82479_ * friction, m_20068_() ? v.f_82480_ * 0.91 : v.f_82480_ * 0.98, v.f_82481_ * friction);
        double moved = Math.sqrt((m_20185_() - f_19854_) * (m_20185_() - f_19854_) + (m_20189_() - f_19856_) * (m_20189_() - f_19856_));
        f_267362_.m_267566_((float) Math.min(moved * 4.0, 1.0), 0.4f);
    }

    private void tickDeath() {
        if (++deathTime >= 20 && !m_9236_().f_46443_ && !(this instanceof Player)) m_142467_(RemovalReason.KILLED);
    }

    // ---- persistence ----
    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
        tag.m_128365_("Attributes", attributes.m_22180_());
        ListTag effects = new ListTag();
        for (MobEffectInstance inst : activeEffects.values()) {
            ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(inst.m_19544_());
            if (key == null) continue;
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", key.toString());
            t.m_128405_("Duration", inst.m_19557_());
            t.m_128405_("Amplifier", inst.m_19564_());
            t.m_128379_("Ambient", inst.m_19571_());
            t.m_128379_("ShowParticles", inst.m_19572_());
            t.m_128379_("ShowIcon", inst.m_19575_());
            effects.add(t);
        }
        tag.m_128365_("ActiveEffects", effects);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        if (tag.m_128441_("Attributes")) attributes.m_22168_(tag.m_128437_("Attributes", 10));
        ListTag effects = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < effects.size(); i++) {
            CompoundTag t = effects.m_128728_(i);
            ResourceLocation key = ResourceLocation.m_135820_(t.m_128461_("Id"));
            MobEffect e = key == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(key);
            if (e == null) continue;
            MobEffectInstance inst = new MobEffectInstance(e, t.m_128451_("Duration"), t.m_128451_("Amplifier"),
                    t.m_128471_("Ambient"), t.m_128471_("ShowParticles"), t.m_128471_("ShowIcon"));
            activeEffects.put(e, inst);
            e.m_6385_(this, attributes, inst.m_19564_());
        }
        // Vanilla sets health through setHealth, clamping it to 0..max; here the saved value is
        // taken unclamped.
        if (tag.m_128441_("Health")) this.health = tag.m_128457_("Health");
    }
}
