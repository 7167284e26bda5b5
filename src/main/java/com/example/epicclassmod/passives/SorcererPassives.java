/*
 * Applies three passives for the sorcerer class through Forge event handlers: two mob effects are
 * shortened by 5 percent when added, several damage types are cut by 5 percent, and a mana-regen
 * attribute bonus is added after the player stands still. Each handler resolves the class through
 * ClassTypeUtil and returns for any other class. The stillness state lives in the player's
 * persistent NBT under three keys that onPlayerTick and applyOrCleanup share. applyOrCleanup
 * resets these keys for sorcerers, and for other classes it deletes them together with the regen
 * modifier.
 */
package com.example.epicclassmod.passives;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.integration.iss.ManaRegenIntegration;
import com.example.epicclassmod.passives.common.ClassTypeUtil;
import com.example.epicclassmod.passives.common.PassiveAttrUtil;
import com.example.epicclassmod.passives.common.PassiveUtil;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SorcererPassives {

    // =========================================================
    // Caminho Prodigioso / Sorcerer Path
    // =========================================================

    private static final ThreadLocal<Boolean> SORC_ADJUSTING = ThreadLocal.withInitial(() -> false);

    // Regen via imobilidade
    private static final String NBT_SORC_LAST_POS = "ecm_sorc_last_pos";
    /**
     * Counts consecutive ticks without movement and is reset to 0 by any movement.
     */
    private static final String NBT_SORC_STILL_TICKS = "ecm_sorc_still_ticks";
    /**
     * Set true only after onPlayerTick has added the regen modifier, and read to decide whether
     * movement must remove it.
     */
    private static final String NBT_SORC_REGEN_ACTIVE = "ecm_sorc_regen_active";

    /**
     * 100 ticks is 5 seconds at PassiveUtil.TPS of 20, and the bonus is applied on the tick the
     * counter reaches this value.
     */
    private static final int SORC_STILL_NEED_TICKS = 100;
    /**
     * With MULTIPLY_TOTAL the attribute total is multiplied by 1 + 0.40, so a regen of 10 becomes
     * 14.
     */
    private static final double SORC_REGEN_BONUS_MULT = 0.40;
    /**
     * A fixed id lets every add, lookup and removal find the same modifier, so it never stacks.
     */
    private static final UUID SORC_REGEN_UUID = UUID.fromString("7b0d4e3a-1a0b-4c8f-b4ef-62c2a0d9c001");

    // Afinidade elemental
    private static final double SORC_REDUCE = 0.05;
    /**
     * 200 ticks become floor(200 × 0.95) = 190.
     */
    private static final double SORC_DURATION_SCALE = 0.95;

    private SorcererPassives() {}

    /**
     * For a sorcerer it restarts the stillness state, and the empty position string makes the next
     * tick count as moving.
     */
    public static void applyOrCleanup(ServerPlayer sp) {
        if (ClassTypeUtil.getType(sp) == PlayerClassData.ClassType.SORCERER) {
            sp.getPersistentData().m_128359_(NBT_SORC_LAST_POS, "");
            sp.getPersistentData().m_128405_(NBT_SORC_STILL_TICKS, 0);
            sp.getPersistentData().m_128379_(NBT_SORC_REGEN_ACTIVE, false);
            return;
        }
        // Fora da classe: remove o bônus de regen e limpa o NBT.
        Attribute manaAttr = ManaRegenIntegration.resolveManaRegenAttr();
        // resolveManaRegenAttr can return null, and then only the NBT keys are cleared.
        if (manaAttr != null) {
            PassiveAttrUtil.remove(sp.m_21051_(manaAttr), SORC_REGEN_UUID);
        }
        sp.getPersistentData().m_128473_(NBT_SORC_LAST_POS);
        sp.getPersistentData().m_128473_(NBT_SORC_STILL_TICKS);
        sp.getPersistentData().m_128473_(NBT_SORC_REGEN_ACTIVE);
    }

    /* Elemental Affinity (DoT e duração) */

    @SubscribeEvent
    public static void onMobEffectAdded(MobEffectEvent.Added e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.SORCERER) return;
        // Skips the Added event raised by the swap below, so the replacement effect is not
        // shortened a second time.
        if (Boolean.TRUE.equals(SORC_ADJUSTING.get())) return;

        MobEffectInstance inst = e.getEffectInstance();
        if (inst == null) return;

        // Only the two effect types MobEffects.f_19614_ and f_19615_ are shortened.
        if (inst.m_19544_() == MobEffects.f_19614_ || inst.m_19544_() == MobEffects.f_19615_) {
            int old = inst.m_19557_();
            // The floor can reach 0 for a 1-tick effect (floor(0.95) = 0), so the result is held
            // at a minimum of 1 tick.
            int newDuration = Math.max(1, (int) Math.floor(old * SORC_DURATION_SCALE));

            // The Added event fires before the incoming effect is stored, so the swap runs as a
            // server task once the original add has finished.
            MinecraftServer server = sp.m_20194_();
            server.m_6937_(new TickTask(server.m_129921_(), () -> {
                // Before swapping, the task checks the player against the effect type again and
                // does nothing if that check fails.
                if (!sp.m_21023_(inst.m_19544_())) return;
                // The flag is cleared in finally, so an exception cannot leave later Added events
                // on this thread ignored.
                SORC_ADJUSTING.set(true);
                try {
                    sp.m_21195_(inst.m_19544_());
                    // The replacement copies the original instance's other properties and changes
                    // only the duration.
                    sp.m_7292_(new MobEffectInstance(
                            inst.m_19544_(), newDuration, inst.m_19564_(),
                            inst.m_19571_(), inst.m_19572_(), inst.m_19575_()
                    ));
                } finally {
                    SORC_ADJUSTING.set(false);
                }
            }));
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer vic)) return;
        if (ClassTypeUtil.getType(vic) != PlayerClassData.ClassType.SORCERER) return;

        DamageSource src = e.getSource();

        boolean isFire = src.m_269533_(DamageTypeTags.f_268745_);
        boolean isExplosion = src.m_269533_(DamageTypeTags.f_268415_);
        boolean isWither = src.m_276093_(DamageTypes.f_268493_);
        // Unlike the other three checks, this one also requires the player to have effect f_19614_
        // at the moment of the hit.
        boolean isPoisonTick = src.m_276093_(DamageTypes.f_268515_) && vic.m_21023_(MobEffects.f_19614_);

        // One or more matches cut the damage once by SORC_REDUCE, so 10 damage becomes 10 × 0.95 =
        // 9.5.
        if (isFire || isExplosion || isWither || isPoisonTick) {
            e.setAmount((float) (e.getAmount() * (1.0D - SORC_REDUCE)));
        }
    }

    /* Passive regen when still */

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs only in the END phase, so the still counter advances once per tick.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.SORCERER) return;

        // This call also stores the current position for the next tick, and an empty or unparsable
        // stored position counts as moving.
        boolean moving = PassiveUtil.trackMovementAndIsMoving(sp, NBT_SORC_LAST_POS);

        int still = sp.getPersistentData().m_128451_(NBT_SORC_STILL_TICKS);
        boolean active = sp.getPersistentData().m_128471_(NBT_SORC_REGEN_ACTIVE);

        // Movement resets the counter, and the modifier is removed only when the active flag says
        // this handler added it.
        if (moving) {
            sp.getPersistentData().m_128405_(NBT_SORC_STILL_TICKS, 0);
            if (active) {
                Attribute a = ManaRegenIntegration.resolveManaRegenAttr();
                if (a != null) {
                    AttributeInstance inst = sp.m_21051_(a);
                    if (inst != null && inst.m_22111_(SORC_REGEN_UUID) != null) {
                        inst.m_22120_(SORC_REGEN_UUID);
                    }
                }
                sp.getPersistentData().m_128379_(NBT_SORC_REGEN_ACTIVE, false);
            }
            return;
        }

        still++;
        sp.getPersistentData().m_128405_(NBT_SORC_STILL_TICKS, still);

        // Standing still from tick 1 adds the bonus at tick 100, and after that the active flag
        // stops further attempts.
        if (!active && still >= SORC_STILL_NEED_TICKS) {
            Attribute a = ManaRegenIntegration.resolveManaRegenAttr();
            if (a != null) {
                AttributeInstance inst = sp.m_21051_(a);
                // Adds only when no modifier with this id exists and marks the flag only on that
                // path, so later movement removes exactly this modifier.
                if (inst != null && inst.m_22111_(SORC_REGEN_UUID) == null) {
                    inst.m_22118_(new AttributeModifier(
                            SORC_REGEN_UUID, "sorc_still_regen",
                            SORC_REGEN_BONUS_MULT,
                            AttributeModifier.Operation.MULTIPLY_TOTAL
                    ));
                    sp.getPersistentData().m_128379_(NBT_SORC_REGEN_ACTIVE, true);
                }
            }
        }
    }
}
