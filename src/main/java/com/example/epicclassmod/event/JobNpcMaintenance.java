/*
 * Subscribed to the Forge bus but holds no handlers, only a private constructor that blocks
 * instances.
 */
package com.example.epicclassmod.event;

import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JobNpcMaintenance {
    private JobNpcMaintenance() {}
}
