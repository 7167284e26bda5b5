package com.example.epicclassmod.client;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.item.WesternRevolverItem;
import com.example.epicclassmod.network.DashKeyPacket;
import com.example.epicclassmod.network.FanStatePacket;
import com.example.epicclassmod.network.HeadshotKeyPacket;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.PolymorphSoundPacket;
import com.example.epicclassmod.network.ReloadKeyPacket;
import com.example.epicclassmod.network.RevertDisguisePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT)
public final class ClientKeyHandler {
    /** Whether fanning was wanted last tick, so the release is sent once. */
    private static boolean fanHeldLast = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Runs once per tick at END so each key press is consumed once.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no player or level, per-session deadeye state is dropped and no key is processed,
        // so presses queued on menus are ignored.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            ClientDeadeyeState.clear();
            return;
        }

        ClientDeadeyeState.updateEffect();

        if (ModKeys.OPEN_CLASSBOOK != null && ModKeys.OPEN_CLASSBOOK.m_90859_()) {
            mc.m_91152_(new ClassBookScreen());
        }

        // Polymorph keys only act while disguised.
        boolean disguised = ClientDisguiseState.self() != null;
        // The press is consumed even when not disguised, so it does not fire later once a disguise
        // starts.
        if (ModKeys.POLYMORPH_SOUND != null && ModKeys.POLYMORPH_SOUND.m_90859_() && disguised) {
            ModNetwork.sendToServer(new PolymorphSoundPacket());
        }
        if (ModKeys.POLYMORPH_REVERT != null && ModKeys.POLYMORPH_REVERT.m_90859_() && disguised) {
            ModNetwork.sendToServer(new RevertDisguisePacket());
        }

        // Main-hand item only; an off-hand revolver does not enable reload, headshot or fanning.
        boolean holdingRevolver = mc.f_91074_.m_21205_().m_41720_() instanceof WesternRevolverItem;
        if (ModKeys.RELOAD != null && ModKeys.RELOAD.m_90859_() && holdingRevolver) {
            ModNetwork.sendToServer(new ReloadKeyPacket());
        }
        // Headshot-mode toggle.
        if (ModKeys.HEADSHOT != null && ModKeys.HEADSHOT.m_90859_() && holdingRevolver) {
            ModNetwork.sendToServer(new HeadshotKeyPacket());
        }
        // Fan the Hammer while the use key is held with a revolver, no screen is
        // open and no interactable block is targeted. The state is sent every
        // held tick and once more on release.
        boolean wantFan = holdingRevolver && mc.f_91066_.f_92095_.m_90857_()
                && mc.f_91080_ == null
                && !com.example.epicclassmod.spell.SpellInteractGuard
                        .lookingAtInteractableBlock(mc.f_91073_, mc.f_91074_);
        // Sends true every held tick and a single false on the first tick after release; nothing
        // is sent while idle.
        if (wantFan || fanHeldLast) {
            ModNetwork.sendToServer(new FanStatePacket(wantFan));
        }
        fanHeldLast = wantFan;

        // Spell Book — open the radial spell wheel if any of the 8 slots is filled.
        if (ModKeys.CAST_SPELL != null && ModKeys.CAST_SPELL.m_90859_()) {
            boolean anyFilled = false;
            // The wheel has eight slots, indices 0 to 7.
            for (int i = 0; i < ClientSpells.SLOTS; i++) if (ClientSpells.slotFilled(i)) { anyFilled = true; break; }
            if (!anyFilled) {
                mc.f_91074_.m_5661_(Component.m_237115_("spell.epicclassmod.no_slot"), true);
            } else {
                // The raw key code is passed so the wheel can watch the same key.
                int keyCode = ModKeys.CAST_SPELL.getKey().m_84873_();
                mc.m_91152_(new RadialSpellScreen(keyCode));
            }
        }
        // Cast the active spell: charge spells start a client-side charge
        // (unless they need a staff), everything else is a cast request to the
        // server.
        if (ModKeys.CAST_ACTIVE_SPELL != null && ModKeys.CAST_ACTIVE_SPELL.m_90859_()
                && !com.example.epicclassmod.spell.SpellInteractGuard
                .lookingAtInteractableBlock(mc.f_91073_, mc.f_91074_)) {
            String id = ClientSpells.activeId();
            if (id == null) {
                mc.f_91074_.m_5661_(Component.m_237115_("spell.epicclassmod.no_slot"), true);
            } else {
                com.example.epicclassmod.spell.EcmSpell active =
                        com.example.epicclassmod.spell.EcmSpell.byId(id);
                // A null spell from an unknown id falls through to a server cast request with that
                // id.
                if (active != null && active.charge && active.requiresStaff) {
                    // Staff-only charge spells can't be cast from this key.
                    mc.f_91074_.m_5661_(Component.m_237115_(
                            "message.epicclassmod.cast.staff_charge_only"), true);
                } else if (active != null && active.charge) {
                    SkywardLeapClientCharge.begin();
                } else {
                    ModNetwork.sendToServer(new com.example.epicclassmod.network.CastSpellPacket(id));
                }
            }
        }

        // Cycle to the next spell and tell the server.
        if (ModKeys.CYCLE_SPELL != null && ModKeys.CYCLE_SPELL.m_90859_()) {
            // Cycles locally first, then sends the resulting slot so the server matches the
            // client's choice.
            ClientActiveSpell.cycle();
            ModNetwork.sendToServer(new com.example.epicclassmod.network.SetActiveSlotPacket(
                    ClientSpells.activeSlot));
            String id = ClientActiveSpell.currentId();
            mc.f_91074_.m_5661_(id != null
                    ? Component.m_237115_("spell.epicclassmod." + id)
                    : Component.m_237115_("spell.epicclassmod.no_slot"), true);
        }

        // Dash: Archers use the Deadeye key, every other class the Sorcerer dash
        // key. The held movement keys are sent as a direction mask (forward if none).
        PlayerClassData.ClassType playerClass = com.example.epicclassmod.client.ClientClassState.getClassOf(
                mc.f_91074_.m_20148_());
        // Exactly one binding counts per class, so an Archer pressing the Sorcerer dash key does
        // nothing here.
        boolean dashBindPressed = (playerClass != PlayerClassData.ClassType.ARCHER
                && ModKeys.SORCERER_DASH != null && ModKeys.SORCERER_DASH.m_90859_())
                || (playerClass == PlayerClassData.ClassType.ARCHER
                && ModKeys.DEADEYE != null && ModKeys.DEADEYE.m_90859_());
        if (dashBindPressed) {
            net.minecraft.client.Options opts = mc.f_91066_;
            boolean up = opts.f_92085_.m_90857_();     // 1
            boolean down = opts.f_92087_.m_90857_();   // 2
            boolean left = opts.f_92086_.m_90857_();   // 4
            boolean right = opts.f_92088_.m_90857_();  // 8
            boolean jump = opts.f_92089_.m_90857_();   // 16
            // Bits combine, e.g. forward plus right plus jump gives 1|8|16 = 25.
            int mask = (up ? 1 : 0) | (down ? 2 : 0) | (left ? 4 : 0) | (right ? 8 : 0) | (jump ? 16 : 0);
            // With no movement key held the dash defaults to forward (1), so the server never
            // receives 0.
            ModNetwork.sendToServer(new DashKeyPacket(mask != 0 ? mask : 1));
        }
    }
}
