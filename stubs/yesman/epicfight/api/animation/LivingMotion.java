// Stand-in for Epic Fight's LivingMotion: only what this mod calls.
package yesman.epicfight.api.animation;

public interface LivingMotion {
}
