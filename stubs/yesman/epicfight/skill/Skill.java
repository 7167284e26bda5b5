// Stand-in for Epic Fight's Skill: only what this mod calls.
package yesman.epicfight.skill;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public abstract class Skill {
    private final ResourceLocation registryName;
    private final SkillCategories category;
    private final Resource resource;
    private final ActivateType activateType;

    public Skill(SkillBuilder<? extends Skill> builder) {
        this.registryName = builder.registryName;
        this.category = builder.category;
        this.resource = builder.resource;
        this.activateType = builder.activateType;
    }

    /** Whether the player may use the skill now: alive and not a spectator. */
    public boolean isExecutableState(PlayerPatch<?> playerpatch) {
        Player player = playerpatch.getOriginal();
        return player != null && player.m_6084_() && !player.m_5833_();
    }

    /**
     * Runs the skill on the server. The base keeps no resource accounting (no consumption values
     * are loaded), so it does nothing.
     */
    public void executeOnServer(SkillContainer container, FriendlyByteBuf args) {
    }

    /** Called every tick of the owner for each of its containers. */
    public void updateContainer(SkillContainer container) {
    }

    @Override
    public String toString() {
        return String.valueOf(registryName);
    }

    public enum ActivateType {
        ONE_SHOT
    }

    public enum Resource {
        COOLDOWN
    }
}
