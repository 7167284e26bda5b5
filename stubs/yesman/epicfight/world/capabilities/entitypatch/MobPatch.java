// Stand-in for Epic Fight's MobPatch: only what this mod calls.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class MobPatch<T extends net.minecraft.world.entity.Mob> extends LivingEntityPatch<T> {
    private final Factions faction;
    private boolean aiInitialized;

    protected MobPatch(Factions faction) {
        this.faction = faction;
    }

    /** On the server, the first join sets up the mob's AI. */
    @Override
    public void onJoinWorld(T entity, EntityJoinLevelEvent event) {
        super.onJoinWorld(entity, event);
        if (!entity.m_9236_().f_46443_ && !aiInitialized) {
            aiInitialized = true;
            initAI();
        }
    }

    /** Adds the mob's goals; the base adds none. */
    protected void initAI() {
    }
}
