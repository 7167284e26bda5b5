/*
 * Short-lived entity with no synced or saved data that ends itself after LIFETIME.
 */
package com.example.epicclassmod.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SummonCircleEntity extends Entity {
    public static final int LIFETIME = 70; // 3.5초

    public SummonCircleEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // With the strict > check, m_146870_ first runs when f_19797_ reaches 71, and only while
        // the level's f_46443_ flag is false.
        if (!m_9236_().f_46443_ && this.f_19797_ > LIFETIME) this.m_146870_();
    }

    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_20068_() { return true; }
}
