// Stand-in for Epic Fight's CapabilityItem: only what this mod calls.
package yesman.epicfight.world.capabilities.item;

import java.util.List;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** What Epic Fight knows about an item; EMPTY for items without weapon data. */
public class CapabilityItem {
    public static final CapabilityItem EMPTY = new CapabilityItem();

    protected CapabilityItem() {
    }

    /** Basic attack motions for the player's current style: combos, then dash, then air attack. */
    public List<AnimationManager.AnimationAccessor<? extends AttackAnimation>> getAutoAttackMotion(PlayerPatch<?> playerpatch) {
        // This stub gives an empty list, whereas Epic Fight's base class gives the bare-fist
        // combo.
        return List.of();
    }

    public enum Styles {
        ONE_HAND, TWO_HAND
    }

    public enum WeaponCategories {
        SWORD, SPEAR
    }
}
