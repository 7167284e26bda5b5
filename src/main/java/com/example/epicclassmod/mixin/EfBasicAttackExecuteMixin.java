/*
 * Intercepts Epic Fight's server-side basic attack before it runs and first resolves the acting
 * ServerPlayer. It then tests the gun states in a fixed priority order. The first state that
 * matches performs its own action, if any, and cancels the original attack. If none matches, the
 * normal attack runs, and a gun dash attack also starts the dash cooldown.
 */
package com.example.epicclassmod.mixin;

import com.example.epicclassmod.integration.epicfight.EfCombat;
import com.example.epicclassmod.item.DeadeyeState;
import com.example.epicclassmod.item.GunCooldowns;
import com.example.epicclassmod.item.GunslingerSidekick;
import com.example.epicclassmod.item.HeadshotAim;
import com.example.epicclassmod.item.RevolverFanFire;
import com.example.epicclassmod.item.RevolverSlide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import yesman.epicfight.skill.BasicAttack;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Replaces Epic Fight's server-side basic attack with a gun action (deadeye shot, headshot,
 * fan fire, kick or slide shots) when one of those states applies.
 */
@Mixin(value = BasicAttack.class, remap = false)
public class EfBasicAttackExecuteMixin {

    /**
     * require = 0 lets loading continue if the target method is absent. cancellable is needed for
     * the ci.cancel() calls.
     */
    @Inject(method = "executeOnServer", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void epicclassmod$slideShots(SkillContainer container, FriendlyByteBuf args, CallbackInfo ci) {
        // Each null check returns without cancelling, so the normal attack proceeds whenever the
        // player can't be resolved.
        if (container == null) return;
        ServerPlayerPatch patch = container.getServerExecutor();
        if (patch == null) return;
        ServerPlayer sp = (ServerPlayer) patch.getOriginal();
        if (sp == null) return;

        // The order decides which action wins. A player who is both in deadeye and headshot aiming
        // fires only the deadeye shot.
        if (DeadeyeState.isActive(sp)) {
            DeadeyeState.fire(sp);
            ci.cancel();
            return;
        }
        if (HeadshotAim.isAiming(sp)) {
            EfCombat.playHeadshotFire(sp);
            ci.cancel();
            return;
        }
        // While fan fire is active, the click is swallowed with no action here.
        if (RevolverFanFire.isActive(sp)) {
            ci.cancel();
            return;
        }
        // tryKick both tests and performs the kick; false falls through to the slide check.
        if (GunslingerSidekick.tryKick(sp)) {
            ci.cancel();
            return;
        }
        // Only a true result from consume plays the slide shots; otherwise control continues to
        // the dash case.
        if (RevolverSlide.consume(sp)) {
            EfCombat.playSlideShots(sp);
            ci.cancel();
            return;
        }
        // No cancel here: the dash attack still executes normally, and this only starts its
        // cooldown.
        if (RevolverSlide.isGunDashAttack(sp))
            GunCooldowns.start(sp, GunCooldowns.Kind.DASH);
    }
}
