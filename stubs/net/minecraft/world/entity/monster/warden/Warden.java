// Stand-in for Minecraft's Warden: only what this mod calls.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Fights the entity in its attack-target memory and darkens nearby players every 6 seconds. */
public class Warden extends Monster {
    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder m_219463_() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 500.0).m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22278_, 1.0).m_22268_(Attributes.f_22281_, 30.0);
    }

    @Override
    protected void m_8099_() {
        // Minecraft's Warden runs on its brain with anger, sniffing, digging and a sonic boom;
        // this one only closes in and fights in melee.
        f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2, true));
    }

    /** canTargetEntity: a live, attackable living entity in this level that is not a warden. */
    public boolean m_219385_(Entity target) {
        // Minecraft also rejects creative and spectator players, armor stands, allies and entities
        // outside the world border.
        return target instanceof LivingEntity le && le.m_9236_() == m_9236_() && le.m_6084_()
                && !(le instanceof Warden) && !le.m_20147_() && m_6779_(le);
    }

    /** setAttackTarget: remembers the target and fights it. */
    public void m_219441_(LivingEntity target) {
        m_6274_().m_21936_(MemoryModuleType.f_26372_);
        m_6274_().m_21882_(MemoryModuleType.f_26372_, target, 200L);
        m_6710_(target);
    }

    @Override
    protected void serverAiStep() {
        var remembered = m_6274_().m_21952_(MemoryModuleType.f_26372_);
        if (remembered.isPresent() && remembered.get() != m_5448_() && m_219385_(remembered.get())) m_6710_(remembered.get());
        if (m_5448_() != null && !m_219385_(m_5448_())) m_6710_(null);
        super.serverAiStep();
        if ((f_19797_ + m_19879_()) % 120 == 0) applyDarknessAround();
    }

    private void applyDarknessAround() {
        for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(20.0), p -> p instanceof ServerPlayer)) {
            if (p.m_20280_(this) > 400.0 || p.m_7500_() || p.m_5833_()) continue;
            MobEffectInstance cur = p.m_21124_(MobEffects.f_216964_);
            if (cur == null || cur.m_19557_() < 200) p.m_147207_(new MobEffectInstance(MobEffects.f_216964_, 260, 0, false, false), this);
        }
    }
}
