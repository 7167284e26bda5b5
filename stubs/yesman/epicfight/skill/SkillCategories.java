// Stand-in for Epic Fight's SkillCategories: only what this mod calls.
package yesman.epicfight.skill;

public enum SkillCategories {
    WEAPON_INNATE
}
