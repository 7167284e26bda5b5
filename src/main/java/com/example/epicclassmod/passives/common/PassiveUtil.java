/*
 * Detects movement between ticks by storing the player's last position as an "x|y|z" string in
 * persistent NBT under a caller-chosen key. Each call compares the current position with the
 * stored one and then overwrites it. Two callers sharing one key in the same tick would therefore
 * make the second see no movement.
 */
package com.example.epicclassmod.passives.common;

import net.minecraft.server.level.ServerPlayer;

/** Utilidades genéricas para as passivas. */
public final class PassiveUtil {
    public static final int TPS = 20;
    private PassiveUtil() {}

    /** Detecta se o jogador está em movimento baseado na posição salva no NBT. */
    public static boolean trackMovementAndIsMoving(ServerPlayer sp, String nbtKey, double thresholdSq) {
        String lastPos = sp.getPersistentData().m_128461_(nbtKey);
        double lx;
        double ly;
        double lz;
        double x = sp.m_20185_();
        double y = sp.m_20186_();
        double z = sp.m_20189_();
        String curPos = x + "|" + y + "|" + z;

        // Defaults to moving, so a missing, empty or malformed stored position (not three parts)
        // counts as movement.
        boolean moving = true;
        if (!lastPos.isEmpty()) {
            String[] p = lastPos.split("\\|");
            if (p.length == 3) {
                try {
                    lx = Double.parseDouble(p[0]);
                    ly = Double.parseDouble(p[1]);
                    lz = Double.parseDouble(p[2]);
                    double dx = x - lx;
                    double dy = y - ly;
                    double dz = z - lz;
                    // Comparing squared distance against thresholdSq avoids a square root.
                    moving = (dx*dx + dy*dy + dz*dz) > thresholdSq;
                } catch (Exception ignored) {
                    moving = true;
                }
            }
        }
        sp.getPersistentData().m_128359_(nbtKey, curPos);
        return moving;
    }

    public static boolean trackMovementAndIsMoving(ServerPlayer sp, String nbtKey) {
        // A squared threshold of 4.0E-4 equals a distance of 0.02, so a shift of 0.01 counts as
        // still and a shift of 0.03 counts as moving.
        return trackMovementAndIsMoving(sp, nbtKey, 1.0E-4D * 4.0D);
    }
}
