// Stand-in for Minecraft's MobType: only what this mod calls.
package net.minecraft.world.entity;

public class MobType {
    public static final MobType f_21640_ = new MobType(); // UNDEFINED
    /**
     * Vanilla also has arthropod, illager and water types.
     */
    public static final MobType f_21641_ = new MobType(); // UNDEAD
}
