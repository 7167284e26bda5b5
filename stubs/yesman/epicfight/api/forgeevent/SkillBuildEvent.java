// Stand-in for Epic Fight's SkillBuildEvent: only what this mod calls.
package yesman.epicfight.api.forgeevent;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.data.reloader.SkillManager;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;

/** Posted on the mod bus at start; skills built through its workers are kept by id. */
public class SkillBuildEvent extends net.minecraftforge.eventbus.api.Event {
    public ModRegistryWorker createRegistryWorker(String modid) {
        return new ModRegistryWorker(modid);
    }

    public static class ModRegistryWorker {
        private final String modid;

        private ModRegistryWorker(String modid) {
            this.modid = modid;
        }

        /** Builds the skill under `modid:name` and registers it. */
        public <T extends Skill> T build(String name, Function<SkillBuilder<T>, T> constructor, SkillBuilder<T> builder) {
            ResourceLocation id = new ResourceLocation(modid, name);
            builder.setRegistryName(id);
            T skill = constructor.apply(builder);
            SkillManager.register(id, skill);
            return skill;
        }
    }
}
