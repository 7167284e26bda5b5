// Stand-in for Epic Fight's SkillBuilder: only what this mod calls.
package yesman.epicfight.skill;

import net.minecraft.resources.ResourceLocation;

public class SkillBuilder<B extends Skill> {
    ResourceLocation registryName;
    SkillCategories category;
    Skill.Resource resource;
    Skill.ActivateType activateType;

    public SkillBuilder<B> setRegistryName(ResourceLocation registryName) {
        this.registryName = registryName;
        return this;
    }

    public SkillBuilder<B> setCategory(SkillCategories category) {
        this.category = category;
        return this;
    }

    public SkillBuilder<B> setResource(Skill.Resource resource) {
        this.resource = resource;
        return this;
    }

    public SkillBuilder<B> setActivateType(Skill.ActivateType activateType) {
        this.activateType = activateType;
        return this;
    }
}
