// Stand-in for Epic Fight's PlayerPatch: only what this mod calls.
package yesman.epicfight.world.capabilities.entitypatch.player;

import java.util.LinkedHashMap;
import java.util.Map;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;

/** Patch of a player: also holds the player's skill containers. */
public abstract class PlayerPatch<T extends net.minecraft.world.entity.player.Player> extends yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<T> {
    private final Map<Skill, SkillContainer> skills = new LinkedHashMap<>();

    // host: the container of a skill for this player (made on first use), to request its execution
    public SkillContainer getSkill(Skill skill) {
        return skills.computeIfAbsent(skill, s -> new SkillContainer(this, s));
    }

    @Override
    public void tick() {
        super.tick();
        for (SkillContainer container : skills.values()) container.getSkill().updateContainer(container);
    }
}
