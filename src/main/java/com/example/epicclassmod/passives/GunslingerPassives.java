/*
 * Implements the gunslinger passives for players of the ARCHER class, plus a Deadeye gauge kept in
 * the player's persistent NBT. Gauge changes pass through syncStack or syncOff. These push a
 * SyncDashStackPacket only when a stored signature shows the client's last-seen state differs, so
 * repeated calls with unchanged values send nothing. applyOrCleanup resets that signature or the
 * gauge when the class is refreshed. A LivingHurtEvent subscriber applies the Gunsmoke damage cut.
 */
package com.example.epicclassmod.passives;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.item.WesternRevolverItem;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.dash.SyncDashStackPacket;
import com.example.epicclassmod.passives.common.ClassTypeUtil;
import com.example.epicclassmod.passives.common.PassiveUnlocks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GunslingerPassives {
    /**
     * Slot numbers are PassiveUnlocks indices under the ARCHER class type; Deadeye uses slot 3.
     */
    public static final int SLOT_QUICK_DRAW = 0;
    private static final int SLOT_GUNSMOKE = 1;
    public static final int SLOT_LAST_CHAMBER = 2;
    public static final float QUICK_DRAW_SPEED = 1.15f;
    private static final float GUNSMOKE_CUT = 0.20f;
    public static final float LAST_CHAMBER_BONUS = 1.15f;
    public static final int DEADEYE_COST = 30;
    private static final int DEADEYE_MAX_CAP = 90;

    private static final int SLOT_DEADEYE = 3;

    private static final String NBT_DE_STACK = "ecm_gs_deadeye_stack";
    private static final String NBT_DE_SIG = "ecm_gs_deadeye_sig";
    /**
     * Marker for "HUD off". Real signatures are at most 90 << 16 plus a small max, always
     * positive, so they can never equal this.
     */
    private static final int HUD_OFF_SIG = Integer.MIN_VALUE;

    /**
     * Gauge capacity is 0 unless the player is ARCHER with slot 3 unlocked. Otherwise it is 30 ×
     * tier: level 35 gives tier 2, so 60, and level 40 or above gives 90, which the cap also
     * limits.
     */
    public static int deadeyeMax(ServerPlayer sp) {
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.ARCHER) return 0;
        if (!PassiveUnlocks.isUnlocked(sp, PlayerClassData.ClassType.ARCHER, SLOT_DEADEYE)) return 0;

        int lvl = PlayerLevelData.getLevel(sp);
        int mult = (lvl >= 40 ? 3 : (lvl >= 30 ? 2 : 1));
        return Math.min(DEADEYE_MAX_CAP, DEADEYE_COST * mult);
    }

    public static int deadeyeStack(ServerPlayer sp) {
        int v = sp.getPersistentData().m_128451_(NBT_DE_STACK);
        // The stored value is clamped to the current max, so it reads as 0 whenever max is 0, even
        // if old NBT holds more.
        return Mth.m_14045_(v, 0, Math.max(0, deadeyeMax(sp)));
    }

    /**
     * Adds to the gauge, clamped to [0, max]. For example, 50 plus 20 with max 60 stores 60, and a
     * negative add cannot go below 0. If the player lacks the gauge, the stored value is zeroed
     * and the HUD is turned off instead.
     */
    public static void addDeadeyeStack(ServerPlayer sp, int add) {
        int max = deadeyeMax(sp);
        if (max <= 0) {
            sp.getPersistentData().m_128405_(NBT_DE_STACK, 0);
            syncOff(sp);
            return;
        }
        int cur = deadeyeStack(sp);
        int next = Mth.m_14045_(cur + add, 0, max);
        sp.getPersistentData().m_128405_(NBT_DE_STACK, next);
        syncStack(sp);
    }

    /**
     * Costs a flat 30. Because deadeyeStack clamps to max, a player without the gauge always reads
     * 0 and gets false.
     */
    public static boolean spendDeadeye(ServerPlayer sp) {
        int cur = deadeyeStack(sp);
        if (cur < DEADEYE_COST) return false;
        sp.getPersistentData().m_128405_(NBT_DE_STACK, cur - DEADEYE_COST);
        syncStack(sp);
        return true;
    }

    private static void syncStack(ServerPlayer sp) {
        int max = deadeyeMax(sp);
        if (max <= 0) { syncOff(sp); return; }

        int stack = deadeyeStack(sp);
        // Packs both values into one int for change detection. For example, stack 30 and max 60
        // give (30 << 16) ^ 60 = 1966140.
        int sig = ((stack << 16) ^ (max & 0xFFFF));

        CompoundTag data = sp.getPersistentData();
        // Same signature as the last send means the client is already current, so nothing is sent.
        if (data.m_128441_(NBT_DE_SIG) && data.m_128451_(NBT_DE_SIG) == sig) return;

        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                new SyncDashStackPacket(PlayerClassData.ClassType.ARCHER, stack, max)
        );
        // Stored only after sending, so the next identical call is suppressed.
        data.m_128405_(NBT_DE_SIG, sig);
    }

    /**
     * Sends stack -1 and max 0 once and records HUD_OFF_SIG so that later calls are skipped.
     */
    private static void syncOff(ServerPlayer sp) {
        CompoundTag data = sp.getPersistentData();
        if (data.m_128441_(NBT_DE_SIG) && data.m_128451_(NBT_DE_SIG) == HUD_OFF_SIG) return;
        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                new SyncDashStackPacket(PlayerClassData.ClassType.ARCHER, -1, 0)
        );
        data.m_128405_(NBT_DE_SIG, HUD_OFF_SIG);
    }

    private GunslingerPassives() {}

    /**
     * Requires a ServerPlayer, so on a client-side Player it is always false. It also requires
     * ARCHER, a WesternRevolverItem from m_21205_(), and the slot unlocked.
     */
    public static boolean has(Player player, int slot) {
        if (!(player instanceof ServerPlayer sp)) return false;
        if (ClassTypeUtil.getType(sp) != PlayerClassData.ClassType.ARCHER) return false;
        if (!(sp.m_21205_().m_41720_() instanceof WesternRevolverItem)) return false;
        return PassiveUnlocks.isUnlocked(sp, PlayerClassData.ClassType.ARCHER, slot);
    }

    public static void applyOrCleanup(ServerPlayer sp) {
        if (ClassTypeUtil.getType(sp) == PlayerClassData.ClassType.ARCHER) {
            // Dropping the signature makes the following syncStack always send, so a freshly
            // logged-in client gets the current gauge.
            sp.getPersistentData().m_128473_(NBT_DE_SIG);
            syncStack(sp);
        } else {
            // Non-archers lose their stored gauge and get the off packet unless it was already
            // recorded as sent.
            sp.getPersistentData().m_128473_(NBT_DE_STACK);
            syncOff(sp);
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        // Applies only while sp.m_20142_() is true and Gunsmoke is active; the damage is then cut
        // by 20%, so 10 becomes 8.
        if (!sp.m_20142_()) return;
        if (!has(sp, SLOT_GUNSMOKE)) return;

        e.setAmount(e.getAmount() * (1f - GUNSMOKE_CUT));
    }

    public static boolean isLastRound(Player player, int ammoBeforeShot) {
        // True only when exactly one round is left before the shot and Last Chamber is active.
        return ammoBeforeShot == 1 && has(player, SLOT_LAST_CHAMBER);
    }

    /**
     * Checks only the item from m_21205_(), with no class, unlock or side check, unlike has.
     */
    public static boolean holdingRevolver(Player player) {
        ItemStack it = player.m_21205_();
        return it.m_41720_() instanceof WesternRevolverItem;
    }
}
