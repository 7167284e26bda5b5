package com.example.epicclassmod.mixin;

import com.example.epicclassmod.item.DeadeyeState;
import com.example.epicclassmod.item.GunCooldowns;
import com.example.epicclassmod.item.HeadshotAim;
import com.example.epicclassmod.item.RevolverAmmo;
import com.example.epicclassmod.item.RevolverSlide;
import com.example.epicclassmod.item.WesternRevolverItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import yesman.epicfight.skill.BasicAttack;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Decides whether the basic attack may run while holding a revolver. A grounded sneaking
 * kick is allowed unless it is on cooldown; otherwise the attack is forbidden while
 * reloading or empty, and in several gun states while loaded.
 */
@Mixin(value = BasicAttack.class, remap = false)
public class EfBasicAttackMixin {

    /**
     * Returning without setting a value leaves Epic Fight's own executability check in charge.
     */
    @Inject(method = "isExecutableState", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void epicclassmod$blockWhileReloading(PlayerPatch<?> playerPatch, CallbackInfoReturnable<Boolean> cir) {
        if (playerPatch == null) return;
        Player player = (Player) playerPatch.getOriginal();
        if (player == null) return;
        ItemStack gun = player.m_21205_();
        if (!(gun.m_41720_() instanceof WesternRevolverItem)) return;

        // The sneaking kick comes before the ammo checks, so a kick works while reloading or
        // empty. On the client there is no cooldown data, so the kick is allowed there.
        if (player.m_6144_() && player.m_20096_() && !player.m_20159_()
                && WesternRevolverItem.canUseGunTechniques(player)
                && (!(player instanceof ServerPlayer kicker)
                || !GunCooldowns.onCooldown(kicker, GunCooldowns.Kind.KICK))) {
            cir.setReturnValue(true);
            return;
        }

        // An empty or reloading revolver blocks every non-kick attack, ahead of any other state.
        if (RevolverAmmo.isReloading(gun) || RevolverAmmo.get(gun) <= 0) {
            cir.setReturnValue(false);
            return;
        }

        if (player.m_20159_()) {
            cir.setReturnValue(false);
            return;
        }

        if (player.m_20142_() && !WesternRevolverItem.canUseGunTechniques(player)) {
            cir.setReturnValue(false);
            return;
        }

        // The slide checks compare against the level's game time, in ticks.
        long now = player.m_9236_().m_46467_();

        // No attack while a post-slide shot is still pending.
        if (RevolverAmmo.slidePending(gun, now)) {
            cir.setReturnValue(false);
            return;
        }

        // A gun dash attack outside the slide window is blocked while the dash cooldown runs,
        // unless deadeye or headshot aiming is active.
        if (player instanceof ServerPlayer sp
                && !DeadeyeState.isActive(sp) && !HeadshotAim.isAiming(sp)
                && !RevolverAmmo.inSlideWindow(gun, now)
                && RevolverSlide.isGunDashAttack(sp)
                && GunCooldowns.onCooldown(sp, GunCooldowns.Kind.DASH)) {
            cir.setReturnValue(false);
            return;
        }

        // Airborne attacks are only allowed inside the slide window.
        if (!player.m_20096_() && !RevolverAmmo.inSlideWindow(gun, now)) {
            cir.setReturnValue(false);
        }
    }
}
