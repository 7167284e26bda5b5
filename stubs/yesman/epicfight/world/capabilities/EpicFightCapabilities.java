// Stand-in for Epic Fight's EpicFightCapabilities: only what this mod calls.
package yesman.epicfight.world.capabilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import yesman.epicfight.api.forgeevent.EntityPatchRegistryEvent;
import yesman.epicfight.api.forgeevent.WeaponCapabilityPresetRegistryEvent;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/**
 * Entity patches (one per living entity, made on first request) and item capabilities (from
 * `data/<ns>/capabilities/weapons/<item>.json` = {"type": "<preset id>"} on the classpath).
 */
public class EpicFightCapabilities {
    // Keyed by identity: the client's player copy is its own object and gets its own patch.
    private static final Map<Entity, EntityPatch<?>> ENTITY_PATCHES = new IdentityHashMap<>();
    private static final Map<Item, CapabilityItem> ITEM_CAPABILITIES = new HashMap<>();

    private static final class PlainLivingPatch extends LivingEntityPatch<LivingEntity> {
    }

    private static final class ClientPlayerPatch extends PlayerPatch<Player> {
    }

    /** The entity's patch if it is of the given type, else null (non-living entities have none). */
    @SuppressWarnings("rawtypes")
    public static <T extends EntityPatch> T getEntityPatch(Entity entity, Class<T> type) {
        EntityPatch<?> patch = patchOf(entity);
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static synchronized EntityPatch<?> patchOf(Entity entity) {
        if (!(entity instanceof LivingEntity)) return null;
        EntityPatch<?> patch = ENTITY_PATCHES.get(entity);
        if (patch != null) return patch;
        ENTITY_PATCHES.keySet().removeIf(Entity::m_213877_);
        Function<Entity, Supplier<EntityPatch<?>>> provider = EntityPatchRegistryEvent.getProvider(entity.m_6095_());
        if (provider != null) {
            patch = provider.apply(entity).get();
        } else if (entity instanceof ServerPlayer && !entity.m_9236_().f_46443_) {
            patch = new ServerPlayerPatch();
        } else if (entity instanceof Player) {
            patch = new ClientPlayerPatch();
        } else {
            patch = new PlainLivingPatch();
        }
        ENTITY_PATCHES.put(entity, patch);
        ((EntityPatch) patch).onConstructed(entity);
        return patch;
    }

    // host: the Epic Fight capability of a stack (EMPTY when its item has no weapon data)
    public static synchronized CapabilityItem getItemStackCapability(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return CapabilityItem.EMPTY;
        // Weapon data here comes only from classpath JSON and is cached per item for the whole
        // run, whereas Epic Fight loads it from data packs on reload.
        return ITEM_CAPABILITIES.computeIfAbsent(stack.m_41720_(), EpicFightCapabilities::loadItemCapability);
    }

    private static CapabilityItem loadItemCapability(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null) return CapabilityItem.EMPTY;
        String path = "data/" + id.m_135827_() + "/capabilities/weapons/" + id.m_135815_() + ".json";
        InputStream in = EpicFightCapabilities.class.getClassLoader().getResourceAsStream(path);
        if (in == null) return CapabilityItem.EMPTY;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            JsonElement typeElement = json.get("type");
            ResourceLocation type = typeElement == null ? null : ResourceLocation.m_135820_(typeElement.getAsString());
            Function<Item, WeaponCapability.Builder> preset = type == null ? null : WeaponCapabilityPresetRegistryEvent.getPreset(type);
            if (preset == null) throw new IllegalStateException("No weapon preset '" + typeElement + "' for " + path);
            return preset.apply(item).build();
        } catch (IOException e) {
            throw new UncheckedIOException(path, e);
        }
    }
}
