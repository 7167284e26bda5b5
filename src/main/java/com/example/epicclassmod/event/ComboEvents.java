/*
 * Counts the consecutive damaging hits a server player deals, keeping the last hit tick and the
 * count in the attacker's persistent data, and sends the count with the hit's damage to that
 * player after each hit.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.UpdateComboPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public final class ComboEvents {
    private ComboEvents() {}

    private static final String NBT_LAST_TICK = "ecm.combo.last_tick";
    private static final String NBT_COUNT     = "ecm.combo.count";

    private static final int WINDOW_TICKS = 40;
    private static final int MAX_COMBO    = 15;

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent e) {
        if (e.getEntity().m_9236_().m_5776_()) return;

        if (!(e.getSource().m_7639_() instanceof ServerPlayer sp)) return;

        float dmg = e.getAmount();
        // Zero or negative damage returns before the stored tick and count are touched, so such a
        // hit neither extends nor breaks a combo.
        if (dmg <= 0) return;

        long now = sp.m_9236_().m_46467_();
        long last = sp.getPersistentData().m_128454_(NBT_LAST_TICK);
        int cnt   = sp.getPersistentData().m_128451_(NBT_COUNT);

        // A hit within 40 ticks of the previous one extends the combo, otherwise it restarts at 1:
        // with the last hit at 100, a hit at 130 adds one and a hit at 141 resets; the count is
        // capped at 15.
        if (now - last <= WINDOW_TICKS) cnt++;
        else                            cnt = 1;

        if (cnt > MAX_COMBO) cnt = MAX_COMBO;

        sp.getPersistentData().m_128356_(NBT_LAST_TICK, now);
        sp.getPersistentData().m_128405_(NBT_COUNT,  cnt);

        ModNetwork.sendTo(sp, new UpdateComboPacket(cnt, dmg));
    }
}
