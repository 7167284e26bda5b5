package com.example.epicclassmod.event;

import com.example.epicclassmod.data.JobWeaponRegistry;
import com.example.epicclassmod.data.ModSettings;
import com.example.epicclassmod.data.PlayerClassData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Central server-side restriction logic: attack speed penalty + auto-drop restricted staffs (creative exempt). */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RestrictionEvents {
    private RestrictionEvents() {}

    // Stable UUID so repeated recalcs don't stack
    private static final UUID PENALTY_UUID = UUID.fromString("a7a2f3f1-5b71-4a6e-9d9b-7b3e7b2f1a20");

    /**
     * MULTIPLY_TOTAL applies after all other modifiers: a total of 4.0 attacks/s becomes 4.0 × (1
     * − 0.65) = 1.4.
     */
    private static AttributeModifier makePenalty() {
        // Strong slowdown: -65% total attack speed
        return new AttributeModifier(PENALTY_UUID, "ecm_non_class_weapon_speed_penalty",
                -JobWeaponRegistry.NON_CLASS_WEAPON_SPEED_PENALTY, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    /** Recalculate the attack speed penalty and (server-side) enforce staff restrictions. */
    public static void recalc(Player p) {
        // Client-side players are skipped so attributes and items change only on the server.
        if (p == null || p.m_9236_().f_46443_) return;

        AttributeInstance inst = p.m_21051_(Attributes.f_22283_);
        if (inst == null) return;

        // Always remove previous penalty first
        if (inst.m_22111_(PENALTY_UUID) != null) inst.m_22120_(PENALTY_UUID);

        if (!ModSettings.isJobWeaponRestrEnabled()) return;

        // Enforce staff exclusivity (server side)
        if (p instanceof ServerPlayer sp) enforceStaffRestriction(sp);

        // Apply penalty if off-job weapon in main hand
        boolean penalize = JobWeaponRegistry.shouldPenalize(p, p.m_21205_());
        if (penalize) inst.m_22118_(makePenalty());
    }

    /** If player is not the staff job and has a staff in hands, drop it (creative exempt). */
    private static void enforceStaffRestriction(ServerPlayer sp) {
        if (sp.m_7500_() || sp.m_5833_()) return; // creative/spectator are exempt

        PlayerClassData.ClassType type = PlayerClassData.get(sp);

        boolean dropped = false;

        // Main hand
        ItemStack main = sp.m_21205_();
        if (JobWeaponRegistry.isStaffRestricted(type, main)) {
            // The slot is emptied before tossing the stack, so the item is never both held and
            // dropped.
            sp.m_150109_().m_6836_(sp.m_150109_().f_35977_, ItemStack.f_41583_);
            sp.m_36176_(main, false);
            dropped = true;
        }

        // Offhand (share same staff pool)
        ItemStack off = sp.m_21206_();
        if (JobWeaponRegistry.isStaffRestricted(type, off)) {
            // Offhand is index 0 of the offhand list.
            sp.m_150109_().f_35976_.set(0, ItemStack.f_41583_);
            sp.m_36176_(off, false);
            dropped = true;
        }

        // The container broadcast only runs when something was dropped.
        if (dropped) {
            // Sync inventory so client updates immediately
            sp.f_36095_.m_38946_();
        }
    }

    @SubscribeEvent
    public static void onEquipChange(LivingEquipmentChangeEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        // Armor slot changes are ignored; only hand items affect these rules.
        if (e.getSlot() == EquipmentSlot.MAINHAND || e.getSlot() == EquipmentSlot.OFFHAND) {
            // Re-evaluate restrictions whenever hands change
            recalc(p);
        }
    }

    @SubscribeEvent
    public static void onTick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (e.player.m_9236_().f_46443_) return;
        // Light-touch resync (about 1Hz); cheap and ensures consistency
        if (e.player.f_19797_ % 20 == 0) recalc(e.player);
    }

    /**
     * Queued on the server thread so attributes aren't changed from the thread that flipped the
     * setting.
     */
    public static void sweepAllPlayersAfterToggle(MinecraftServer server, boolean enabled) {
        server.execute(() -> {
            for (ServerLevel level : server.m_129785_()) {
                for (ServerPlayer sp : level.m_6907_()) {
                    AttributeInstance inst = sp.m_21051_(Attributes.f_22283_);
                    if (inst == null) continue;

                    // strip previous penalty
                    if (inst.m_22111_(PENALTY_UUID) != null) inst.m_22120_(PENALTY_UUID);

                    // Unlike recalc, this only touches the penalty; staffs aren't dropped here.
                    if (enabled) {
                        boolean penalize = JobWeaponRegistry.shouldPenalize(sp, sp.m_21205_());
                        if (penalize) inst.m_22118_(makePenalty());
                    }
                }
            }
        });
    }
}
