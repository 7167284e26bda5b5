package com.example.epicclassmod.client;

import com.example.epicclassmod.client.screen.DialogueScreen;
import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.network.OpenClassScreenPacket;
import com.example.epicclassmod.network.OpenDialoguePacket;
import com.example.epicclassmod.network.OpenTransformWheelPacket;
import com.example.epicclassmod.network.ShowMobLevelPacket;
import com.example.epicclassmod.network.SyncAcceptedQuestsPacket;
import com.example.epicclassmod.network.SyncClassPacket;
import com.example.epicclassmod.network.SyncLevelPacket;
import com.example.epicclassmod.network.SyncQuestDonePacket;
import com.example.epicclassmod.network.UpdateComboPacket;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Central home for client-side packet side-effects: synced state updates
 * (class, level, quests, dash display) and screen opening.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
@OnlyIn(Dist.CLIENT)
public final class ClientPacketHandlers {
    private ClientPacketHandlers() {}

    /** Deferred open of a main NPC dialogue — see
     *  {@link #scheduleMainDialogue} / {@link #onClientTick}.
     *  A null packet means nothing is pending. */
    private static long scheduledMainDlgAtMs = 0L;
    private static OpenDialoguePacket scheduledMainDlgPkt = null;

    /** Postpone a main-dialogue open by {@code delayMs}. Only one dialogue can
     *  be pending; later requests are dropped until it has opened. */
    public static void scheduleMainDialogue(OpenDialoguePacket pkt, long delayMs) {
        // A second main dialogue arriving while one is pending is dropped, not queued.
        if (scheduledMainDlgPkt != null) return; // one beat at a time
        scheduledMainDlgPkt = pkt;
        // Negative delays are clamped to 0, opening on the next tick with no screen open.
        scheduledMainDlgAtMs = Util.m_137550_() + Math.max(0L, delayMs);
    }

    /** Entry point from {@code OpenClassScreenPacket}: opens the
     *  class-select screen. */
    public static void handleOpenClassScreen(OpenClassScreenPacket pkt) {
        Minecraft mc = Minecraft.m_91087_();
        boolean ritual = pkt.ritual();
        // The field is read before posting so the lambda captures a plain boolean.
        mc.execute(() -> mc.m_91152_(new ClassSelectScreen(ritual)));
    }

    /** Entry point from {@code OpenTransformWheelPacket}: opens the
     *  transform wheel. */
    public static void handleOpenTransformWheel(OpenTransformWheelPacket pkt) {
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> mc.m_91152_(new TransformWheelScreen()));
    }

    /** Entry point from {@code SyncLevelPacket}: updates the level state
     *  and fires the overlay announcements. */
    public static void handleSyncLevel(SyncLevelPacket pkt) {
        // Sync handlers swallow every failure so a bad packet cannot disrupt the network thread.
        try {
            ClientLevelState.applySync(pkt.level, pkt.xp, pkt.xpNeeded, pkt.statPoints,
                    pkt.aAtk, pkt.aDef, pkt.aAS, pkt.aMS, pkt.aCooldown, pkt.aRegen,
                    pkt.lastGain);
        } catch (Throwable ignored) {}
    }

    /** Entry point from {@code SyncQuestDonePacket}. */
    public static void handleSyncQuestDone(SyncQuestDonePacket pkt) {
        try {
            ClassBookQuestsPage.clientSetCompleted(pkt.doneKeys);
        } catch (Throwable ignored) {}
    }

    /** Entry point from {@code SyncClassPacket}. */
    public static void handleSyncClass(SyncClassPacket pkt) {
        try {
            ClientClassState.selectedType = pkt.classType();
        } catch (Throwable ignored) {}
    }

    /** Entry point from {@code ShowMobLevelPacket}. */
    public static void handleShowMobLevel(ShowMobLevelPacket pkt) {
        try {
            MobNameplateClient.showFor(pkt.entityId, pkt.level, pkt.durationTicks);
        } catch (Throwable ignored) {}
    }

    /** Entry point from {@code OpenDialoguePacket}: opens
     *  {@link DialogueScreen} on the client main thread.
     *  Main story dialogues ({@code main__} ids) are delayed by 2.5s;
     *  all others open immediately. */
    public static void handleOpenDialogue(OpenDialoguePacket pkt) {
        Minecraft mc = Minecraft.m_91087_();
        mc.execute(() -> {
            String n = pkt.npcId();
            // Only ids starting with the literal prefix main__ are delayed; a null id opens at
            // once.
            boolean delayable = n != null && n.startsWith("main__");
            if (delayable) {
                // Runs on the main thread, as does onClientTick, so the pending fields are touched
                // from one thread only.
                scheduleMainDialogue(pkt, 2500L);
                return;
            }
            mc.m_91152_(new DialogueScreen(pkt.entityId(), n,
                    pkt.alreadyAccepted(), pkt.canTrade()));
        });
    }

    /** Entry point from {@code SyncAcceptedQuestsPacket}: updates
     *  the client-side accepted-quest cache. */
    public static void handleSyncAcceptedQuests(SyncAcceptedQuestsPacket pkt) {
        try {
            ClientQuestState.setAcceptedKeys(pkt.keys());
        } catch (Throwable ignored) {}
    }

    /** Shows the spell-learn notice on the client main thread. */
    public static void handleSpellBookOpen(String spellId, boolean learned) {
        net.minecraft.client.Minecraft.m_91087_().execute(
                () -> SpellLearnNotice.handle(spellId, learned));
    }

    /** Updates the client-side dash display state.
     *
     * A negative stack hides the display, but only if it is shown for the
     * same class.
     */
    public static void handleSyncDashStack(PlayerClassData.ClassType cls,
                                           int stack, int max) {
        // Dash packets arriving before the local player exists are discarded, not buffered.
        if (net.minecraft.client.Minecraft.m_91087_().f_91074_ == null) return;
        if (stack < 0) {
            // Ignore a hide meant for a different class's display.
            if (!com.example.epicclassmod.client.ClientDashState.showDashHud) return;
            if (com.example.epicclassmod.client.ClientDashState.dashClass != cls) return;
            com.example.epicclassmod.client.ClientDashState.showDashHud = false;
            com.example.epicclassmod.client.ClientDashState.dashStack = 0;
            com.example.epicclassmod.client.ClientDashState.dashMax = 0;
        } else {
            com.example.epicclassmod.client.ClientDashState.dashClass = cls;
            com.example.epicclassmod.client.ClientDashState.showDashHud = true;
            com.example.epicclassmod.client.ClientDashState.dashStack = stack;
            // Max is clamped to 0; the stack itself is stored as given.
            com.example.epicclassmod.client.ClientDashState.dashMax = Math.max(0, max);
        }
    }

    /** Updates the Warrior blink stack in the dash display state.
     *
     * <p>A negative stack hides the display.
     */
    public static void handleWarriorBlinkStack(int stack) {
        if (net.minecraft.client.Minecraft.m_91087_().f_91074_ == null) return;
        // The class is claimed even on hide, unlike handleSyncDashStack, which guards hides by
        // class.
        com.example.epicclassmod.client.ClientDashState.dashClass = PlayerClassData.ClassType.WARRIOR;
        if (stack < 0) {
            com.example.epicclassmod.client.ClientDashState.showDashHud = false;
            com.example.epicclassmod.client.ClientDashState.dashStack = 0;
        } else {
            com.example.epicclassmod.client.ClientDashState.showDashHud = true;
            com.example.epicclassmod.client.ClientDashState.dashStack = stack;
        }
    }

    /** Entry point from UpdateComboPacket. */
    public static void onUpdateCombo(UpdateComboPacket pkt) {
        ClientComboState.setCombo(pkt.getCombo(), pkt.getDamage());
    }

    /** Combo-only overload. */
    public static void onUpdateCombo(int combo) {
        ClientComboState.setCombo(combo);
    }

    /** Opens the scheduled main NPC dialogue once its delay has elapsed and
     *  no other screen is open. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (scheduledMainDlgPkt == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // Waits while any screen is open, so the dialogue never replaces a screen the player is
        // using.
        if (mc.f_91080_ != null) return;
        if (Util.m_137550_() < scheduledMainDlgAtMs) return;
        OpenDialoguePacket p = scheduledMainDlgPkt;
        // Cleared before opening so a new main dialogue can be scheduled right away.
        scheduledMainDlgPkt = null;
        scheduledMainDlgAtMs = 0L;
        mc.m_91152_(new DialogueScreen(p.entityId(), p.npcId(),
                p.alreadyAccepted(), p.canTrade()));
    }
}
