// Stand-in for Minecraft's ServerPlayer: only what this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public ServerGamePacketListenerImpl f_8906_; // connection
    public final MinecraftServer f_8924_;        // server
    public final MinecraftServer server;         // the same server, under its plain name
    private GameType gameMode = GameType.SURVIVAL;
    private final List<Message> messages = new ArrayList<>();
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    private int containerCounter;

    /** A line of text shown to this player: in chat, or on the action bar. */
    public record Message(Component text, boolean actionBar) {}

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
        this.server = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); } // serverLevel

    // ---- messages ----
    public void m_213846_(Component message) { messages.add(new Message(message, false)); } // sendSystemMessage

    @Override
    public void m_5661_(Component message, boolean actionBar) { messages.add(new Message(message, actionBar)); }

    /** host: the messages sent to this player since the last call, oldest first. */
    public List<Message> drainMessages() {
        List<Message> out = new ArrayList<>(messages);
        messages.clear();
        return out;
    }

    // ---- game mode and permissions ----
    @Override public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }
    @Override public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    /** hasPermissions: the player's operator level is at least this. */
    public boolean m_20310_(int level) { return server.m_129944_(m_36316_()) >= level; }

    /** host: setGameMode */
    public boolean m_143403_(GameType mode) {
        // No PlayerChangeGameModeEvent is posted, while in Forge that event can cancel or change
        // the new mode.
        if (mode == gameMode) return false;
        gameMode = mode;
        mode.m_46398_(m_150110_());
        m_6885_();
        return true;
    }

    // ---- stats, menus ----
    @Override
    public void m_36246_(Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }

    @Override
    public OptionalInt m_5893_(MenuProvider provider) { // openMenu
        if (f_36096_ != f_36095_) { f_36096_.m_6877_(this); f_36096_ = f_36095_; }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        net.minecraftforge.network.NetworkHooks.queueOpenScreen(this, containerCounter, menu.m_6772_(), provider.m_5446_());
        return OptionalInt.of(containerCounter);
    }

    // ---- movement between places ----
    /** teleportTo(level, ...): within the level a move; to another level the player changes dimension. */
    public void m_8999_(ServerLevel dest, double x, double y, double z, float yRot, float xRot) {
        if (dest == m_9236_()) {
            m_7678_(x, y, z, yRot, xRot);
            f_19789_ = 0;
            return;
        }
        ResourceKey<Level> from = m_9236_().m_46472_();
        m_284535_(dest);
        m_7678_(x, y, z, yRot, xRot);
        f_19789_ = 0;
        dest.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, dest.m_46472_()));
    }

    /** host: changeDimension - to the other level, keeping the coordinates. */
    public ServerPlayer m_5489_(ServerLevel dest) {
        // The coordinates stay unscaled, while Minecraft's changeDimension places the player
        // through portal logic, scaling for the nether and using the end platform.
        m_8999_(dest, m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        return this;
    }

    /**
     * host: restoreFrom - a respawned player takes over its predecessor's game mode and
     * connection; when it did not die (return from the End) also inventory, health and XP. Its
     * persistent data starts empty, as Forge does (PlayerEvent.Clone reads the old player).
     */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        m_143403_(old.gameMode);
        // The keepInventory rule is ignored, while Minecraft also copies inventory and experience
        // after a death when that rule is on.
        if (keepEverything) {
            for (int i = 0; i < m_150109_().m_6643_(); i++) m_150109_().m_6836_(i, old.m_150109_().m_8020_(i));
            m_150109_().f_35977_ = old.m_150109_().f_35977_;
            m_21153_(old.m_21223_());
            f_36078_ = old.f_36078_;
            f_36079_ = old.f_36079_;
            f_36080_ = old.f_36080_;
        }
        f_8906_ = old.f_8906_;
        if (f_8906_ != null) f_8906_.f_9743_ = this;
    }

    @Override
    protected void m_8095_() { // completeUsingItem: vanilla sends entity event 9 to the player's client
        if (m_6117_() && f_8906_ != null) f_8906_.m_9829_(new ClientboundEntityEventPacket(this, (byte) 9));
        super.m_8095_();
    }

    @Override
    public void m_6667_(DamageSource source) { // die
        super.m_6667_(source);
        if (f_36096_ != f_36095_) { f_36096_.m_6877_(this); f_36096_ = f_36095_; }
    }
}
