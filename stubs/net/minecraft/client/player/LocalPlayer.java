// Stand-in for Minecraft's LocalPlayer: only what this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

// The client's own player; the host copies the server player's state onto it each tick.
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_; // connection
    public Input f_108618_;                      // input
    private final List<ClientMessage> messages = new ArrayList<>();
    private int permissionLevel;

    // A message shown to this player: in the chat, or above the hotbar when actionBar.
    public record ClientMessage(Component message, boolean actionBar) {
    }

    // host: the client player, joined through the connection
    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.f_108617_ = connection;
        this.f_108618_ = new KeyboardInput(minecraft.f_91066_);
    }

    // displayClientMessage
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(new ClientMessage(message, actionBar));
    }

    // setPermissionLevel (host: from the server's op level)
    public void m_108648_(int level) {
        this.permissionLevel = level;
    }

    // The op level the server granted, for client commands.
    public int permissionLevel() {
        return permissionLevel;
    }

    // host: the messages shown since the last call
    public List<ClientMessage> takeMessages() {
        List<ClientMessage> out = new ArrayList<>(messages);
        messages.clear();
        return out;
    }

    // host (part of the client tick): reads the movement keys, then posts MovementInputUpdateEvent
    public void updateInput() {
        // Fixed 0.3 and last tick's shift key; vanilla passes isMovingSlowly and raises the factor
        // with Swift Sneak.
        f_108618_.m_214106_(f_108618_.f_108573_, 0.3F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
    }
}
