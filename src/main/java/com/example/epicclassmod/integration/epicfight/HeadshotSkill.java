package com.example.epicclassmod.integration.epicfight;

import com.example.epicclassmod.item.GunCooldowns;
import com.example.epicclassmod.item.HeadshotAim;
import com.example.epicclassmod.item.RevolverAmmo;
import com.example.epicclassmod.item.WesternRevolverItem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Active that begins the headshot aim. Entry is gated on a revolver in the
 * main hand that may use gun techniques, not being on the headshot
 * cooldown, not reloading, having ammo loaded and not being a spectator.
 */
public class HeadshotSkill extends Skill {
    /**
     * All skill settings come from the builder.
     */
    public HeadshotSkill(SkillBuilder<? extends Skill> builder) {
        super(builder);
    }

    @Override
    public boolean isExecutableState(PlayerPatch<?> playerpatch) {
        // A null patch means the skill cannot run.
        return playerpatch != null && canBegin((Player) playerpatch.getOriginal());
    }

    public static boolean canBegin(Player player) {
        if (player == null) return false;
        // Only the main hand item is checked; a revolver in the off hand does not count.
        ItemStack gun = player.m_21205_();
        if (!(gun.m_41720_() instanceof WesternRevolverItem)) return false;
        if (!WesternRevolverItem.canUseGunTechniques(player)) return false;
        // The cooldown is checked only on the server, so the client never blocks on it.
        if (player instanceof ServerPlayer sp
                && GunCooldowns.onCooldown(sp, GunCooldowns.Kind.HEADSHOT)) return false;
        // Cheaper state checks run last: not reloading, at least one round, and not a spectator.
        return !RevolverAmmo.isReloading(gun)
            && RevolverAmmo.get(gun) > 0
            && !player.m_5833_();
    }

    @Override
    public void executeOnServer(SkillContainer container, FriendlyByteBuf args) {
        // With no server executor or player there is nothing to aim, and the base handling is also
        // skipped.
        ServerPlayerPatch patch = container.getServerExecutor();
        if (patch == null) return;
        ServerPlayer sp = (ServerPlayer) patch.getOriginal();
        if (sp == null) return;
        // Only arms the headshot aim; no animation is dispatched here.
        HeadshotAim.begin(sp);
        // The base call runs after the aim has started.
        super.executeOnServer(container, args);
    }
}
