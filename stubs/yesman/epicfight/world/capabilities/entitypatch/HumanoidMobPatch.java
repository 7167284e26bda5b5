// Stand-in for Epic Fight's HumanoidMobPatch: only what this mod calls.
package yesman.epicfight.world.capabilities.entitypatch;

public abstract class HumanoidMobPatch<T extends net.minecraft.world.entity.PathfinderMob> extends MobPatch<T> {
    protected HumanoidMobPatch(Factions faction) {
        super(faction);
    }

    /**
     * Lets the held weapon swap the living-motion animations. The stand-in weapon presets carry no
     * living-motion animations, so the mob's own set stays.
     */
    protected void modifyLivingMotionByCurrentItem(boolean onStartTracking) {
    }
}
