/*
 * Shared helpers for summon AI: a type test for three summon classes, and a leash that moves a
 * straying mob back beside its owner.
 */
package com.example.epicclassmod.world.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SummonSpellTags {
    private SummonSpellTags() {}

    public static boolean isSummon(Entity e) {
        return e instanceof SummonedKnightEntity
                || e instanceof SummonedArcherEntity
                || e instanceof SummonedWardenEntity;
    }

    /** 간단 위상 이동(거리 초과 시 오너 주변으로 재배치) */
    public static void leash(net.minecraft.world.entity.Mob mob, LivingEntity owner, double maxDist) {
        // Does nothing without an owner or when the two are in different levels. Beyond maxDist,
        // compared squared so 40 gives 1600, the mob lands 2.5 blocks from the owner at a random
        // angle and at the owner's height, keeping its rotation, and its navigation gets m_26573_.
        if (owner == null || owner.m_9236_() != mob.m_9236_()) return;
        if (mob.m_20280_(owner) > maxDist * maxDist) {
            double a = mob.m_217043_().m_188500_() * Math.PI * 2.0;
            double r = 2.5;
            mob.m_7678_(owner.m_20185_() + Math.cos(a)*r, owner.m_20186_(), owner.m_20189_() + Math.sin(a)*r, mob.m_146908_(), mob.m_146909_());
            mob.m_21573_().m_26573_();
        }
    }
}
