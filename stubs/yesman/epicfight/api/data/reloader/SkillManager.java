// Stand-in for Epic Fight's SkillManager: only what this mod calls.
package yesman.epicfight.api.data.reloader;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.skill.BasicAttack;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;

/** Every skill by id; Epic Fight's own basic attack is `epicfight:basic_attack`. */
public class SkillManager {
    private static final Map<ResourceLocation, Skill> SKILLS = new LinkedHashMap<>();

    static {
        ResourceLocation basicAttack = new ResourceLocation("epicfight", "basic_attack");
        register(basicAttack, new BasicAttack(new SkillBuilder<BasicAttack>().setRegistryName(basicAttack)));
    }

    public static void register(ResourceLocation id, Skill skill) {
        if (SKILLS.containsKey(id)) throw new IllegalStateException("Duplicate skill " + id);
        SKILLS.put(id, skill);
    }

    // host: a skill by id ("epicclassmod:headshot", "epicfight:basic_attack"), or null
    public static Skill getSkill(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? null : SKILLS.get(key);
    }
}
