// Stand-in for Epic Fight's WeaponCapabilityPresetRegistryEvent: only what this mod calls.
package yesman.epicfight.api.forgeevent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import yesman.epicfight.world.capabilities.item.WeaponCapability;

/** Posted on the mod bus at start: preset id -> builder of the item's weapon capability. */
public class WeaponCapabilityPresetRegistryEvent extends net.minecraftforge.eventbus.api.Event {
    private static final Map<ResourceLocation, Function<Item, WeaponCapability.Builder>> TYPE_ENTRY = new LinkedHashMap<>();

    public Map<ResourceLocation, Function<Item, WeaponCapability.Builder>> getTypeEntry() {
        return TYPE_ENTRY;
    }

    /** The preset registered under the id, or null. */
    public static Function<Item, WeaponCapability.Builder> getPreset(ResourceLocation id) {
        return TYPE_ENTRY.get(id);
    }
}
