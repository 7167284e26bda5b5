// Stand-in for Epic Fight's Animations: only what this mod calls.
package yesman.epicfight.gameasset;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.DashAttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;

/** Epic Fight's own biped animations the mod reuses (registered under `epicfight:`). */
public class Animations {
    private static final AnimationManager.AnimationBuilder BUILDER = new AnimationManager.AnimationBuilder("epicfight");

    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_IDLE =
            BUILDER.nextAccessor("biped/living/idle", acc -> new StaticAnimation(0.1F, true, acc, Armatures.BIPED));
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_WALK =
            BUILDER.nextAccessor("biped/living/walk", acc -> new StaticAnimation(0.1F, true, acc, Armatures.BIPED));
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_FALL =
            BUILDER.nextAccessor("biped/living/fall", acc -> new StaticAnimation(0.1F, true, acc, Armatures.BIPED));
    public static final AnimationManager.AnimationAccessor<StaticAnimation> BIPED_DEATH =
            BUILDER.nextAccessor("biped/living/death", acc -> new StaticAnimation(0.1F, false, acc, Armatures.BIPED));
    public static final AnimationManager.AnimationAccessor<DashAttackAnimation> SPEAR_DASH =
            BUILDER.nextAccessor("biped/combat/spear_dash", acc -> new DashAttackAnimation(0.15F, 0.15F, 0.15F, 0.4F, 0.8F, null, Armatures.BIPED.get().toolR, acc, Armatures.BIPED));
    public static final AnimationManager.AnimationAccessor<AttackAnimation> SPEAR_TWOHAND_AIR_SLASH =
            BUILDER.nextAccessor("biped/combat/spear_twohand_air_slash", acc -> new AttackAnimation(0.1F, 0.15F, 0.15F, 0.4F, 0.65F, null, Armatures.BIPED.get().toolR, acc, Armatures.BIPED));
    public static final AnimationManager.AnimationAccessor<AttackAnimation> SWORD_AIR_SLASH =
            BUILDER.nextAccessor("biped/combat/sword_airslash", acc -> new AttackAnimation(0.1F, 0.15F, 0.15F, 0.3F, 0.5F, null, Armatures.BIPED.get().toolR, acc, Armatures.BIPED));
}
