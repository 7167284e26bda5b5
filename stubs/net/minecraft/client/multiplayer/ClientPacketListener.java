// Stand-in for Minecraft's ClientPacketListener: only what this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraftforge.client.ClientCommandHandler;

// The client's side of the connection: the player list, and commands sent to the server.
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfo = new LinkedHashMap<>();
    private final List<String> commands = new ArrayList<>();

    // host: created when the client joins the world
    public ClientPacketListener() {
    }

    // sendCommand: client commands run here (Forge), the rest go to the server
    public void m_246623_(String command) {
        if (ClientCommandHandler.runCommand(command)) return;
        commands.add(command);
    }

    // host: the commands sent to the server since the last call (without the slash)
    public List<String> takeCommands() {
        List<String> out = new ArrayList<>(commands);
        commands.clear();
        return out;
    }

    // getPlayerInfo(name)
    public PlayerInfo m_104938_(String name) {
        for (PlayerInfo info : playerInfo.values()) {
            if (info.m_105312_().getName().equals(name)) return info;
        }
        return null;
    }

    // getOnlinePlayers
    public Collection<PlayerInfo> m_105142_() {
        return Collections.unmodifiableCollection(playerInfo.values());
    }

    // host: a player joined (player list update)
    public void addPlayer(GameProfile profile) {
        playerInfo.put(profile.getId(), new PlayerInfo(profile));
    }
}
