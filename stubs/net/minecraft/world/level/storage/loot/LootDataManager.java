// Stand-in for Minecraft's LootDataManager: only what this mod calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.LootTableLoadEvent;

/**
 * The loot tables by id. No vanilla table data ships here, so a table starts empty when first
 * asked for; LootTableLoadEvent is posted then and may add pools or replace it.
 */
public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

    public synchronized LootTable getLootTable(ResourceLocation id) {
        return tables.computeIfAbsent(id, k -> {
            LootTableLoadEvent event = new LootTableLoadEvent(k, new LootTable(k));
            MinecraftForge.EVENT_BUS.post(event);
            return event.getTable();
        });
    }
}
