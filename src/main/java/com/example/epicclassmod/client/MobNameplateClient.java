/*
 * Keeps temporary nameplate overrides in two maps keyed by entity id. showFor stores a coloured
 * level-and-name label with an expiry in world game time, onClientTick removes expired entries
 * from both maps after each client tick, and onRenderNameTag swaps in the stored label and forces
 * the tag to show while an entry exists. With no level loaded, nothing is added or pruned.
 */
package com.example.epicclassmod.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shows a level + name nameplate above a mob for a limited number of ticks.
 * State is client-local and purely cosmetic.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobNameplateClient {
    private MobNameplateClient() {}

    /**
     * Expiry game time per entity id; presence here alone decides whether onRenderNameTag
     * overrides the tag.
     */
    private static final Map<Integer, Long> SHOW_UNTIL = new HashMap<>();
    private static final Map<Integer, Component> LABELS = new HashMap<>();

    /** Show `Lv. <level> · <name>` above the mob for `durationTicks`. */
    public static void showFor(int entityId, int level, int durationTicks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Duration is clamped to at least 1 tick; for example, time 1000 with duration 40 expires
        // at 1040.
        long until = mc.f_91073_.m_46467_() + Math.max(1, durationTicks);
        // If the id is not found in the client level, the label falls back to the name "Mob".
        Entity ent = mc.f_91073_.m_6815_(entityId);
        ChatFormatting lvColor = levelColor(level);
        ChatFormatting nameColor = ChatFormatting.GRAY;
        Component label = Component.m_237113_("Lv. " + level).m_130940_(lvColor)
            .m_7220_(Component.m_237113_(" \u00b7 ").m_130940_(ChatFormatting.DARK_GRAY))
            .m_7220_(ent != null ? ent.m_5446_().m_6881_().m_130940_(nameColor)
                                 : Component.m_237113_("Mob").m_130940_(nameColor));
        // A repeat call for the same id replaces both label and expiry rather than extending the
        // old one.
        SHOW_UNTIL.put(entityId, until);
        LABELS.put(entityId, label);
    }

    /**
     * Example: level 45 gives dark red, 25 gives red, 19 gives gold.
     */
    private static ChatFormatting levelColor(int level) {
        if (level >= 40) return ChatFormatting.DARK_RED;
        if (level >= 20) return ChatFormatting.RED;
        return ChatFormatting.GOLD;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long now = mc.f_91073_.m_46467_();
        Iterator<Map.Entry<Integer, Long>> it = SHOW_UNTIL.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Long> en = it.next();
            // With an expiry of 1040, the entry is dropped on the first tick whose game time
            // reaches 1040.
            if (en.getValue() <= now) {
                LABELS.remove(en.getKey());
                it.remove();
            }
        }
    }

    // While a label is active, replace the mob's nametag with it and force
    // the tag to render.
    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent e) {
        Entity ent = e.getEntity();
        if (ent == null) return;
        Long until = SHOW_UNTIL.get(ent.m_19879_());
        if (until == null) return;
        // If LABELS lacks the id, the entity's own display name is shown, still forced visible.
        e.setContent(LABELS.getOrDefault(ent.m_19879_(), ent.m_5446_()));
        e.setResult(Event.Result.ALLOW);
    }
}
