// Stand-in for Minecraft's Bootstrap: only what this mod calls.
package net.minecraft.server;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;

/** Loads every vanilla content holder once, so their constants sit in the registries under vanilla ids. */
public class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    // host: call first, before the mod loads (blocks before items, as the registries fill)
    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // This only initializes these holders, while Minecraft's bootStrap also sets up dispenser,
        // composter and fire behaviours.
        for (Class<?> holder : new Class<?>[]{SoundEvents.class, Blocks.class, Items.class, MobEffects.class,
                Attributes.class, EntityType.class, Potions.class, Enchantments.class, ParticleTypes.class,
                VillagerProfession.class, GameEvent.class}) {
            try {
                Class.forName(holder.getName(), true, holder.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
