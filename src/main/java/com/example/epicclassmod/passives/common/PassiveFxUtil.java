/*
 * Timed particle effects per player: startProcFx records an expiry level tick in persistent NBT
 * under a key built from the id, and tickFx, called by its caller each tick, spawns particles
 * around the player until that tick passes.
 */
package com.example.epicclassmod.passives.common;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class PassiveFxUtil {
    private PassiveFxUtil() {}

    private static String fxKey(String id) { return "ecm_fx_until_" + id; }

    /**
     * The deadline is level time plus durationTicks, and a second call with the same id overwrites
     * it, which extends or shortens the effect.
     */
    public static void startProcFx(ServerPlayer sp, String id, int durationTicks) {
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;
        long now = sl.m_46467_();
        sp.getPersistentData().m_128356_(fxKey(id), now + durationTicks);
    }

    /**
     * now must be on the same clock as the level time used in startProcFx, because particles stop
     * once until <= now.
     */
    public static void tickFx(ServerPlayer sp, long now, String id, ParticleOptions particle, int perTick, double radius) {
        if (!(sp.m_9236_() instanceof ServerLevel sl)) return;
        long until = sp.getPersistentData().m_128454_(fxKey(id));
        if (until <= now) return;

        for (int i = 0; i < perTick; i++) {
            double ang = sp.m_217043_().m_188500_() * Math.PI * 2.0;
            // The distance from the player is 60–100% of radius, so a radius of 1.0 gives 0.6 to
            // 1.0.
            double r = radius * (0.6 + sp.m_217043_().m_188500_() * 0.4);
            double px = sp.m_20185_() + Math.cos(ang) * r;
            double pz = sp.m_20189_() + Math.sin(ang) * r;
            double py = sp.m_20186_() + 0.2 + sp.m_217043_().m_188500_() * (sp.m_20206_() * 0.6);
            sl.m_8767_(particle, px, py, pz, 1, 0.03, 0.02, 0.03, 0.0);
        }
    }
}
