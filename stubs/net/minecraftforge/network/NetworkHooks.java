// Stand-in for Forge's NetworkHooks: only what this mod calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

public class NetworkHooks {
    private record OpenScreen(ServerPlayer target, int windowId, MenuType<?> type, Component title, ByteBuf extraData) {}

    private static final List<OpenScreen> PENDING = new ArrayList<>();
    private static int containerCounter;

    /** The spawn packet of an entity, with its extra spawn data encoded. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        ByteBuf extra = Unpooled.buffer();
        if (entity instanceof IEntityAdditionalSpawnData data) data.writeSpawnData(new FriendlyByteBuf(extra));
        return new PlayMessages.SpawnEntity(entity, extra);
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) {
        openScreen(player, containerSupplier, buf -> {});
    }

    /**
     * Builds the menu on the server and makes it the player's open menu, then queues the
     * open-screen message; the client builds its own menu copy and opens the registered screen.
     */
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_().f_46443_) return;
        if (player.f_36096_ != player.f_36095_) player.f_36096_.m_6877_(player);
        // Forge uses each player's own counter, but this stub shares one static counter among all
        // players, still cycling 1 to 100.
        containerCounter = containerCounter % 100 + 1;
        int windowId = containerCounter;
        ByteBuf extra = Unpooled.buffer();
        // Forge rejects extra data above its size limit, but this stub has no such check.
        extraDataWriter.accept(new FriendlyByteBuf(extra));
        AbstractContainerMenu menu = containerSupplier.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) return;
        // Forge here also initialises the menu and posts PlayerContainerEvent.Open. This stub does
        // neither and queues the open message for later delivery instead of sending it.
        player.f_36096_ = menu;
        synchronized (PENDING) {
            PENDING.add(new OpenScreen(player, windowId, menu.m_6772_(), containerSupplier.m_5446_(), extra));
        }
    }

    // host: the open-screen message of vanilla's ServerPlayer.openMenu (no extra data).
    public static void queueOpenScreen(ServerPlayer player, int windowId, MenuType<?> type, Component title) {
        synchronized (PENDING) { PENDING.add(new OpenScreen(player, windowId, type, title, Unpooled.buffer())); }
    }

    // host: through NetworkRegistry.deliverToClient.
    static int deliverToClient(ServerPlayer clientPlayer) {
        List<OpenScreen> batch;
        synchronized (PENDING) { batch = new ArrayList<>(PENDING); PENDING.clear(); }
        int n = 0;
        for (OpenScreen o : batch) {
            if (o.target() != clientPlayer) continue;
            openOnClient(o);
            n++;
        }
        return n;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void openOnClient(OpenScreen o) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;
        MenuType type = o.type();
        MenuScreens.getScreenFactory(type, mc, o.windowId(), o.title()).ifPresent(factory -> {
            FriendlyByteBuf data = new FriendlyByteBuf(o.extraData());
            AbstractContainerMenu menu = type.factory() instanceof IContainerFactory f
                    ? f.create(o.windowId(), player.m_150109_(), data)
                    : type.m_39985_(o.windowId(), player.m_150109_());
            player.f_36096_ = menu;
            mc.m_91152_(((MenuScreens.ScreenConstructor) factory).m_96214_(menu, player.m_150109_(), o.title()));
        });
    }
}
