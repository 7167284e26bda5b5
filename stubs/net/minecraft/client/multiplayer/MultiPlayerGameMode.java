// Stand-in for Minecraft's MultiPlayerGameMode: only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

// The client half of the player's actions: it runs the client side at once and keeps what
// vanilla would send to the server, for the host to apply there.
public class MultiPlayerGameMode {
    private final List<ServerboundAction> serverbound = new ArrayList<>();

    // What the server is asked to do for the player.
    public record ServerboundAction(Kind kind, InteractionHand hand, int containerId, int slot, int button, boolean quickMove,
                                    int entityId, BlockHitResult hit) {
        ServerboundAction(Kind kind, InteractionHand hand, int containerId, int slot, int button, boolean quickMove) {
            this(kind, hand, containerId, slot, button, quickMove, -1, null);
        }
        public enum Kind { ATTACK, USE_ITEM, RELEASE_USE_ITEM, CONTAINER_CLICK, CONTAINER_CLOSE, INTERACT, USE_ITEM_ON }
    }

    // host: created when the client joins the world
    public MultiPlayerGameMode() {
    }

    // The attack key fired: the server attacks what the player targets (vanilla's attack packet).
    public void requestAttack() {
        serverbound.add(new ServerboundAction(ServerboundAction.Kind.ATTACK, InteractionHand.MAIN_HAND, 0, 0, 0, false));
    }

    // attack: the server attacks that entity (vanilla's interact packet, attack form)
    public void m_105223_(Player player, Entity target) {
        // Only queued; vanilla also attacks on the client and resets the attack ticker.
        serverbound.add(new ServerboundAction(ServerboundAction.Kind.ATTACK, InteractionHand.MAIN_HAND, 0, 0, 0, false,
                target.m_19879_(), null));
    }

    // interact: EntityInteract on the client, then the server interacts with that entity
    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        serverbound.add(new ServerboundAction(ServerboundAction.Kind.INTERACT, hand, 0, 0, 0, false, target.m_19879_(), null));
        // Vanilla uses the player's interactOn, which also tries the held item.
        return target.m_6096_(player, hand);
    }

    // useItemOn: RightClickBlock on the client, then the server uses the block (or the item on it)
    public InteractionResult m_233732_(Player player, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        serverbound.add(new ServerboundAction(ServerboundAction.Kind.USE_ITEM_ON, hand, 0, 0, 0, false, -1, hit));
        // Vanilla skips the block when sneaking with items, then tries the item's useOn.
        return player.m_9236_().m_8055_(hit.m_82425_()).m_60664_(player.m_9236_(), player, hand, hit);
    }

    // useItem: RightClickItem event, then the item's use on the client
    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        serverbound.add(new ServerboundAction(ServerboundAction.Kind.USE_ITEM, hand, 0, 0, 0, false));
        ItemStack stack = player.m_21120_(hand);
        if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> result = stack.m_41682_(player.m_9236_(), player, hand);
        if (result.m_19095_() != stack) player.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    // releaseUsingItem
    public void m_105277_(Player player) {
        serverbound.add(new ServerboundAction(ServerboundAction.Kind.RELEASE_USE_ITEM, null, 0, 0, 0, false));
        player.m_21253_();
    }

    // A click on a slot of the open container screen (vanilla's handleInventoryMouseClick).
    public void containerClick(int containerId, int slot, int button, boolean quickMove) {
        // Vanilla also applies the click on the client.
        serverbound.add(new ServerboundAction(ServerboundAction.Kind.CONTAINER_CLICK, null, containerId, slot, button, quickMove));
    }

    // The container screen was closed.
    public void containerClose(int containerId) {
        serverbound.add(new ServerboundAction(ServerboundAction.Kind.CONTAINER_CLOSE, null, containerId, 0, 0, false));
    }

    // host: the actions for the server since the last call
    public List<ServerboundAction> takeServerbound() {
        List<ServerboundAction> out = new ArrayList<>(serverbound);
        serverbound.clear();
        return out;
    }
}
