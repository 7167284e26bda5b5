package com.example.epicclassmod.event;

import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.PlayerSpellCooldowns;
import com.example.epicclassmod.item.armor.MageSetBonus;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncManaPacket;
import com.example.epicclassmod.network.SyncSpellsPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-tick server handler for spell cooldowns and mana regeneration, plus periodic client sync.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ManaEvents {
    private ManaEvents() {}

    /**
     * Also sets how often the mage-set extra cooldown tick runs.
     */
    private static final int SYNC_INTERVAL = 5; // ticks

    /* ---------- Regenerace ---------- */
    // Základ pro bez Many investic
    public static final double REGEN_BASE_PER_SEC = 3.0;
    // Kolik many/s přidá 1 alokovaný bod
    public static final double REGEN_PER_PT = 0.9;
    // Strop bonusu z alokací (cap) — base + bonus max
    public static final double REGEN_BONUS_CAP = 36.0;
    /** Many/s z alokace (bonus je omezen capem). */
    public static double manaRegenPerSec(int allocManaRegen) {
        // Negative allocations count as zero; the bonus caps at 36 from 40 points on (40 * 0.9 =
        // 36), so the total never exceeds 39 mana/s.
        double bonus = Math.min(Math.max(0, allocManaRegen) * REGEN_PER_PT, REGEN_BONUS_CAP);
        return REGEN_BASE_PER_SEC + bonus;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per tick, at the end phase, and only server-side.
        if (e.phase != TickEvent.Phase.END) return;
        if (!(e.player instanceof ServerPlayer sp)) return;

        boolean mageSet = MageSetBonus.hasAnyFullSet(sp);

        // 1) Cooldowny
        PlayerSpellCooldowns.tick(sp);
        // With the mage set, cooldowns advance one extra tick every 5 ticks, about 20 % faster.
        if (mageSet && (sp.f_19797_ % SYNC_INTERVAL == 0 )) {
            // s mage setem se každý 5. tick odečte cooldown ještě jednou
            // Pozn.: tick() se volá i bez mage setu; zde to děláme jen pro mage set, ne každý tick
            PlayerSpellCooldowns.tick(sp);
        }

        // 2) REGENERACE MANA – posiluj jen pokud nejsi na stropu
        final float maxMana = PlayerMana.getMaxMana(sp);

        // Regen is skipped at full mana; one tick's regen may still overshoot the maximum unless
        // addMana limits it.
        if (PlayerMana.getMana(sp) < maxMana) {
            // The regen allocation is read from the ASPD stat.
            int allocRegen = PlayerLevelData.getAlloc(sp, PlayerLevelData.Stat.ASPD);
            double perSec = manaRegenPerSec(allocRegen);
            // Converts per-second to per-tick at 20 ticks per second; base 3.0/s gives 0.15 per
            // tick.
            double perTick = perSec / 20.0;

            // Example: 0.15 per tick becomes 0.1575.
            if (mageSet) perTick *= (1 + 0.05f); // + 5 % regen pro mage set

            PlayerMana.addMana(sp, (float) perTick);
        }

        // 3) Periodický sync many do klienta
        if (sp.f_19797_ % SYNC_INTERVAL == 0)
            ModNetwork.sendTo(sp, new SyncManaPacket(PlayerMana.getMana(sp), maxMana));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // Sends state right away rather than waiting up to 5 ticks for the periodic sync.
        ModNetwork.sendTo(sp, new SyncManaPacket(PlayerMana.getMana(sp), PlayerMana.getMaxMana(sp)));
        ModNetwork.sendTo(sp, SyncSpellsPacket.of(sp));
    }
}
