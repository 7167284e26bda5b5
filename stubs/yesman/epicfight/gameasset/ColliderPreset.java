// Stand-in for Epic Fight's ColliderPreset: only what this mod calls.
package yesman.epicfight.gameasset;

import yesman.epicfight.api.collider.Collider;

public class ColliderPreset {
    public static final Collider FIST = new Collider("fist");
    public static final Collider SPEAR = new Collider("spear");
}
