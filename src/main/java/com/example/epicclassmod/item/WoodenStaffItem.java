package com.example.epicclassmod.item;

import com.example.epicclassmod.client.ClientManaState;
import com.example.epicclassmod.client.ClientSpells;
import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.PlayerSpells;
import com.example.epicclassmod.integration.epicfight.EfCasting;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.ZoldrakChargePacket;
import com.example.epicclassmod.spell.BindSpell;
import com.example.epicclassmod.spell.EcmSpell;
import com.example.epicclassmod.spell.FlameVolleySpell;
import com.example.epicclassmod.spell.MultiZoldrakSpell;
import com.example.epicclassmod.spell.SpellCaster;
import com.example.epicclassmod.spell.SpellCastingManager;
import com.example.epicclassmod.spell.SpellInteractGuard;
import com.example.epicclassmod.spell.ZoldrakSpell;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class WoodenStaffItem extends Item {
    private static final String K_DUR = "ecm_cast_dur";
    /**
     * The use duration is long enough that a hold in practice never ends on its own; the charge
     * comes from elapsed ticks.
     */
    private static final int CHARGE_DUR = 72000;
    private final Multimap<Attribute, AttributeModifier> meleeAttributes = ImmutableMultimap.of(
            Attributes.f_22283_,
            new AttributeModifier(f_41375_, "Weapon modifier", -2.68, AttributeModifier.Operation.ADDITION)
    );

    public WoodenStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? meleeAttributes : super.m_7167_(slot);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    // The staff never breaks blocks by attacking them.
    @Override
    public boolean m_6777_(net.minecraft.world.level.block.state.BlockState state, Level level, BlockPos pos, Player player) {
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, java.util.List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // A stack without the key gets 0 and is not usable for a duration. Calling m_41784_ also
        // creates an empty tag on the stack as a side effect.
        return stack.m_41784_().m_128441_(K_DUR) ? stack.m_41783_().m_128451_(K_DUR) : 0;
    }

    private static String activeId(Level level, Player player) {
        // The client reads its synced copy and the server reads authoritative data, so the two can
        // briefly disagree.
        if (level.f_46443_) return ClientSpells.activeId();
        return player instanceof ServerPlayer sp ? PlayerSpells.activeSpellId(sp) : null;
    }

    private static boolean isCharge(String id) { return "zoldrak".equals(id); }
    private static boolean isMulti(String id) { return "multi_zoldrak".equals(id); }

    // Volley spells share one hold-loop (see FlameVolleySpell).
    private static boolean isVolley(String id) { return FlameVolleySpell.isVolley(id); }
    /**
     * Volleys are not hold spells: m_5929_ ignores them, so their per-tick work lives in
     * FlameVolleySpell.
     */
    private static boolean isHold(String id) { return isCharge(id) || isMulti(id); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // GUARD: never start a cast while the cursor is on an interactable
        // block — RMB means "open", not "cast".
        if (SpellInteractGuard.lookingAtInteractableBlock(level, player)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        String id = activeId(level, player);
        if (id == null) {
            // No spell in the active slot.
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237115_("spell.epicclassmod.no_slot"), true);
            }
            // Fail here keeps the hand from triggering any other use action.
            return InteractionResultHolder.m_19100_(stack);
        }

        boolean charge = isCharge(id);

        // Client-side mana check for the active spell so the player sees why
        // the cast did nothing (volleys are left to the server):
        //  - Zoldrak: base 60 charge entry cost
        //  - everything else: its mana cost
        EcmSpell spellMeta = EcmSpell.byId(id);
        if (level.f_46443_ && !isVolley(id)) {
            // ZOLDRAK_MIN_MANA (60) is the Zoldrak entry cost, the same minimum subtracted in the
            // affordable-ratio formula in m_5929_.
            int need = charge ? SpellCaster.ZOLDRAK_MIN_MANA : (spellMeta != null ? spellMeta.manaCost : 0);
            // Compare against the effective cost rather than the raw one.
            if (ClientManaState.mana + 0.001f < ClientManaState.effectiveCost(need)) {
                player.m_5661_(Component.m_237115_("message.epicclassmod.cast.no_mana"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
        }

        // Bind snaps onto the mob the player is looking at. Block the cast
        // client-side if no suitable target is in front, so the player gets
        // instant feedback.
        if (level.f_46443_ && "bind".equals(id)) {
            LivingEntity tgt = com.example.epicclassmod.spell.BindSpell.pickTarget(level, player);
            if (tgt == null) {
                player.m_5661_(Component.m_237115_("message.epicclassmod.bind.no_target"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            if (com.example.epicclassmod.spell.BindSpell.tooBig(tgt)) {
                player.m_5661_(Component.m_237115_("message.epicclassmod.bind.too_big"), true);
                return InteractionResultHolder.m_19100_(stack);
            }
        }

        if (charge) {
            // Block entry if the charge can't start.
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                if (!SpellCaster.canStartZoldrakCharge(sp)) {
                    return InteractionResultHolder.m_19100_(stack);
                }
                // Start the Epic Fight charging animation.
                com.example.epicclassmod.integration.epicfight.EfCasting.playLoop(sp);
            }
            // Charge-hold: the long use duration lets the player hold as long
            // as desired; remainingUseTicks at release gives the charge ratio.
            stack.m_41784_().m_128405_(K_DUR, CHARGE_DUR);
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        if (isMulti(id)) {
            // Multi Zoldrak: MultiZoldrakSpell.startChannel decides whether the
            // channel may start.
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                if (!com.example.epicclassmod.spell.MultiZoldrakSpell.startChannel(sp)) {
                    return InteractionResultHolder.m_19100_(stack);
                }
                com.example.epicclassmod.integration.epicfight.EfCasting.playLoop(sp);
            }
            // Long use duration so the player can hold indefinitely;
            // releasing stops the channel.
            stack.m_41784_().m_128405_(K_DUR, CHARGE_DUR);
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        if (isVolley(id)) {
            // Volley hold-channel: if FlameVolleySpell.startChannel refuses,
            // the item is not put into use.
            if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                if (!com.example.epicclassmod.spell.FlameVolleySpell.startChannel(sp, id)) {
                    return InteractionResultHolder.m_19100_(stack);
                }
            }
            stack.m_41784_().m_128405_(K_DUR, CHARGE_DUR);
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        // Every other spell starts its casting bar on a single tap; the
        // server handles the cast.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            // A tap spell returns consume without starting to use the item, so no hold or release
            // callbacks follow.
            com.example.epicclassmod.spell.SpellCastingManager.start(sp, id);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseTicks) {
        if (!(entity instanceof Player player)) return;
        String id = activeId(level, player);
        // Only hold spells run per-tick work here. Because the id is read live, switching spells
        // mid-hold stops these updates.
        if (!isHold(id)) return;

        // Keep the body turned with the head while holding.
        entity.m_5618_(entity.m_6080_());

        if (isMulti(id)) {
            if (level instanceof ServerLevel && player instanceof ServerPlayer sp) {
                MultiZoldrakSpell.heartbeat(sp);
            }
            return;
        }
        if (level instanceof net.minecraft.server.level.ServerLevel) {
            // Charge ratio (0..1) from how long the item has been held.
            int maxTicks = m_8105_(stack);
            int used = maxTicks - remainingUseTicks;
            // used counts ticks held. For example, 30 of a 60-tick maximum gives 0.5.
            float ratio = net.minecraft.util.Mth.m_14036_((float) used / ZoldrakSpell.maxChargeTicks(), 0f, 1f);

            // Clamp the ratio to what the player's mana can pay for.
            float mana = PlayerMana.getMana(player);
            // Each full charge costs 150 mana on top of the 60 entry cost. For example, 135 mana
            // gives (135-60)/150 = 0.5 max.
            float maxAfford = (mana - SpellCaster.ZOLDRAK_MIN_MANA) / (SpellCaster.ZOLDRAK_MAX_MANA - SpellCaster.ZOLDRAK_MIN_MANA);
            ratio = Math.min(ratio, net.minecraft.util.Mth.m_14036_(maxAfford, 0f, 1f));

            // Broadcast the charge ratio to the holder and trackers.
            ModNetwork.sendToTrackingEntityAndSelf(entity,
                    new com.example.epicclassmod.network.ZoldrakChargePacket(entity.m_19879_(), ratio));
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remainingUseTicks) {
        // On release, the server re-reads the active spell; volleys do nothing here, so their
        // channel ends elsewhere.
        if (!level.f_46443_ && entity instanceof ServerPlayer sp) {
            String id = PlayerSpells.activeSpellId(sp);
            if (isCharge(id)) {
                // Stop the charging animation first (always, even on failed fire).
                com.example.epicclassmod.integration.epicfight.EfCasting.stop(sp);
                float ratio = chargeRatio(stack, remainingUseTicks);
                // Releases below 5% charge don't fire.
                if (ratio >= 0.05f) {
                    com.example.epicclassmod.spell.SpellCaster.tryCastZoldrakCharge(sp, ratio);
                }
            } else if (isMulti(id)) {
                // Releasing stops the hold-channel.
                com.example.epicclassmod.spell.MultiZoldrakSpell.stop(sp);
            }
        }
        // The key is cleared on both sides after every release, so an idle staff reports 0 use
        // duration.
        stack.m_41749_(K_DUR);
    }

    private float chargeRatio(ItemStack stack, int remainingUseTicks) {
        int used = m_8105_(stack) - remainingUseTicks;
        return Mth.m_14036_((float) used / ZoldrakSpell.maxChargeTicks(), 0f, 1f);
    }

}
