// Stand-in for Epic Fight's Factions: only what this mod calls.
package yesman.epicfight.world.capabilities.entitypatch;

public enum Factions {
    VILLAGER
}
