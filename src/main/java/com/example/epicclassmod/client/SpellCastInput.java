package com.example.epicclassmod.client;

import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.network.CastSpellPacket;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.spell.EcmSpell;
import com.example.epicclassmod.spell.SpellInteractGuard;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Right-click with an empty main hand casts the active spell if it needs no staff. No staff may be
 * held in either hand, the spell must not be a charge spell, and the player must not be looking at an
 * interactable block. The vanilla use is then cancelled so it cannot also fire, and a cast packet is
 * sent if there is enough mana.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SpellCastInput {
    private SpellCastInput() {}

    @SubscribeEvent
    public static void onUseKey(InputEvent.InteractionKeyMappingTriggered e) {
        if (!e.isUseItem()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        String id = ClientSpells.activeId();
        if (id == null) return;
        EcmSpell spell = EcmSpell.byId(id);
        // Spells that need a staff are left to staff use.
        if (spell == null || spell.requiresStaff) return;
        // Magic shield is never cast from right-click here.
        if ("magic_shield".equals(id)) return;

        // A staff in either hand keeps right-click for the staff.
        boolean holdingStaff = ModItems.isStaff(mc.f_91074_.m_21205_().m_41720_())
                || ModItems.isStaff(mc.f_91074_.m_21206_().m_41720_());
        if (holdingStaff) return;

        // Charge spells are not cast from right-click.
        if (spell.charge) return;
        // Right-click casts from an EMPTY hand only — normal item use and looking at an
        // interactable block stay vanilla.
        if (!mc.f_91074_.m_21205_().m_41619_()) return;
        if (SpellInteractGuard.lookingAtInteractableBlock(mc.f_91073_, mc.f_91074_)) return;

        // Cancelled before the mana check, so a failed cast still blocks the vanilla use.
        e.setCanceled(true); // don't let the vanilla use fire too
        // The 0.001 margin lets mana that is a float rounding step below the cost still count as
        // enough.
        if (ClientManaState.mana + 0.001f < ClientManaState.effectiveCost(spell.manaCost)) {
            mc.f_91074_.m_5661_(Component.m_237115_("message.epicclassmod.cast.no_mana"), true);
            return;
        }
        ModNetwork.sendToServer(new CastSpellPacket(id));
    }
}
