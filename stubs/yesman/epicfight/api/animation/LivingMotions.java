// Stand-in for Epic Fight's LivingMotions: only what this mod calls.
package yesman.epicfight.api.animation;

public enum LivingMotions implements LivingMotion {
    IDLE, WALK, CHASE, FALL, DEATH, CONFRONT
}
