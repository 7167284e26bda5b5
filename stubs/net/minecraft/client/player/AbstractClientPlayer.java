// Stand-in for Minecraft's AbstractClientPlayer: only what this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    private GameType gameMode = GameType.SURVIVAL;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
    }

    // host: the game mode from the player list (the server's)
    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    // isSpectator
    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    // isCreative
    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    // getSkinTextureLocation: no skins are downloaded, so the default skin for the UUID
    public ResourceLocation m_108560_() {
        return DefaultPlayerSkin.m_118627_(m_20148_());
    }
}
