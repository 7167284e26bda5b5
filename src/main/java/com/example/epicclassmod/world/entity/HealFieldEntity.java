/*
 * Server-side entity that heals nearby players. Once per second, until it is more than 240 ticks
 * old, it heals each living player below max health within a 4.5-block horizontal radius and shows
 * particles above them. It defines no synced data, and its save and load hooks write and read
 * nothing.
 */
package com.example.epicclassmod.world.entity;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** 회복장: 중심 주변 플레이어를 주기적으로 회복하는 엔티티. */
public class HealFieldEntity extends Entity {

    public static final int LIFETIME = 240;
    public static final double RADIUS = 4.5;
    /**
     * Applied once per 20-tick pulse, so each pulse restores 6.0 health.
     */
    private static final float HEAL_PER_SEC = 6.0f;

    public HealFieldEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        // Removal happens on the first tick after the age exceeds 240, that is, at age 241.
        if (this.f_19797_ > LIFETIME) { this.m_146870_(); return; }
        // Pulses only when the age is a multiple of 20, so up to 240 gives at most 12 heal pulses
        // after age 0.
        if (this.f_19797_ % 20 != 0) return;
        if (this.m_9236_() instanceof ServerLevel sl) {
            // The box is a coarse prefilter reaching 2 blocks below and 3 above the center. The
            // predicate then enforces the true horizontal circle by measuring at each player's own
            // height.
            AABB box = new AABB(this.m_20185_() - RADIUS, this.m_20186_() - 2.0,
                    this.m_20189_() - RADIUS, this.m_20185_() + RADIUS,
                    this.m_20186_() + 3.0, this.m_20189_() + RADIUS);
            List<Player> players = sl.m_6443_(Player.class, box, p ->
                    p.m_6084_() && p.m_20275_(this.m_20185_(), p.m_20186_(), this.m_20189_()) <= RADIUS * RADIUS);
            for (Player p : players) {
                // Players already at max health are skipped and get no particles.
                if (p.m_21223_() < p.m_21233_()) {
                    p.m_5634_(HEAL_PER_SEC);
                    sl.m_8767_(ParticleTypes.f_123750_, p.m_20185_(),
                            p.m_20186_() + p.m_20206_() + 0.3, p.m_20189_(),
                            3, 0.25, 0.2, 0.25, 0.0);
                }
            }
        }
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_20068_() { return true; }
    @Override public boolean m_142391_() { return false; }
}
