// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what this mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** The server end of one player's connection; vanilla packets it sends are kept for the host. */
public class ServerGamePacketListenerImpl {
    public final Connection f_9742_;  // connection
    public ServerPlayer f_9743_;      // player
    private final List<Packet<?>> sent = new ArrayList<>();

    /** host: made when the player logs in; it becomes the player's f_8906_. */
    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    /**
     * Only keeps the packet for drainSent; Minecraft's send writes it to the connection.
     */
    public void m_9829_(Packet<?> packet) { sent.add(packet); } // send

    /** host: the packets sent since the last call. */
    public List<Packet<?>> drainSent() {
        List<Packet<?>> out = new ArrayList<>(sent);
        sent.clear();
        return out;
    }

    // ---- what the player's client asks for (the host hands each request over) ----

    /** handleInteract, attack form: the player attacks the entity with that id. */
    public void handleAttack(int entityId) {
        Entity target = f_9743_.m_9236_().m_6815_(entityId);
        if (target != null && target != f_9743_) f_9743_.m_5706_(target);
    }

    /** handleInteract: EntityInteract, then the entity's own interaction. */
    public InteractionResult handleInteract(int entityId, InteractionHand hand) {
        Entity target = f_9743_.m_9236_().m_6815_(entityId);
        if (target == null) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(f_9743_, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return target.m_6096_(f_9743_, hand);
    }

    /** handleUseItemOn: RightClickBlock, the block's use, else the held item's use on the block. */
    public InteractionResult handleUseItemOn(InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(f_9743_, hand, hit.m_82425_(), hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResult r = f_9743_.m_9236_().m_8055_(hit.m_82425_()).m_60664_(f_9743_.m_9236_(), f_9743_, hand, hit);
        if (r.m_19077_()) return r;
        ItemStack stack = f_9743_.m_21120_(hand);
        return stack.m_41619_() ? InteractionResult.PASS : stack.m_41661_(new UseOnContext(f_9743_, hand, hit));
    }

    /** handleUseItem: cooldown, RightClickItem, then the item's use. */
    public InteractionResult handleUseItem(InteractionHand hand) {
        ItemStack stack = f_9743_.m_21120_(hand);
        if (stack.m_41619_() || f_9743_.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(f_9743_, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> result = stack.m_41682_(f_9743_.m_9236_(), f_9743_, hand);
        if (result.m_19095_() != stack) f_9743_.m_21008_(hand, result.m_19095_());
        return result.m_19089_();
    }

    /** handlePlayerAction, RELEASE_USE_ITEM. */
    public void handleReleaseUseItem() { f_9743_.m_21253_(); }

    /** handleContainerClick on the open menu of that id. */
    public void handleContainerClick(int containerId, int slot, int button, boolean quickMove) {
        // Only PICKUP or QUICK_MOVE here; Minecraft's click packet carries any ClickType.
        if (f_9743_.f_36096_.f_38840_ == containerId)
            f_9743_.f_36096_.m_150399_(slot, button, quickMove ? ClickType.QUICK_MOVE : ClickType.PICKUP, f_9743_);
    }

    /** handleContainerClose: back to the inventory menu. */
    public void handleContainerClose(int containerId) {
        if (f_9743_.f_36096_ != f_9743_.f_36095_ && f_9743_.f_36096_.f_38840_ == containerId) {
            f_9743_.f_36096_.m_6877_(f_9743_);
            f_9743_.f_36096_ = f_9743_.f_36095_;
        }
    }
}
