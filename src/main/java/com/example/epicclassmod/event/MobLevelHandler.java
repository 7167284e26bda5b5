/*
 * Gives hostile mobs a level on the server and scales their max health and attack damage by it,
 * then reuses that level for the hit display, kill XP and ore drops. onEntityJoin picks the level
 * from the nearest player's level, or from a configured probability table, and stores it in the
 * mob's persistent NBT with the pre-scaling base stats and a scaled flag. The hurt, drops and
 * death handlers read that same NBT level back. syncAllMobsAfterToggle restores the stored bases
 * when the feature is switched off. Tuning values come from ModSettings, queried on each call.
 */
package com.example.epicclassmod.event;

import com.example.epicclassmod.data.ModSettings;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.data.XpBoostData;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.ShowMobLevelPacket;
import com.example.epicclassmod.network.SyncLevelPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MobLevelHandler {

    private MobLevelHandler() {}

    // NBT keys
    private static final String NBT_LEVEL = "ecm_mob_level";
    /**
     * The base keys hold attribute base values from before scaling, so syncAllMobsAfterToggle can
     * put them back; NBT_SCALED marks mobs whose attributes were actually changed.
     */
    private static final String NBT_BASE_HP = "ecm_base_hp";
    private static final String NBT_BASE_AD = "ecm_base_ad";
    private static final String NBT_SCALED  = "ecm_scaled";

    // XP clamps (no config): 1..3000
    private static final int XP_MIN_HARD = 1;
    /**
     * Both XP paths clamp to this range, so a rolled or multiplied value never leaves 1..3000
     * unless it was 0 first.
     */
    private static final int XP_MAX_HARD = 3000;

    /**
     * Search radius in blocks around a newly joined mob when looking for the player whose level
     * sets the mob's level.
     */
    private static final double NEAREST_PLAYER_RADIUS = 96.0;
    // Balance: weaker early AD, steeper post-L20
    private static final double AD_MUL_L20 = 1.6;
    /**
     * Multiplier reached at the configured maximum mob level, not at a fixed level 55;
     * adMulForLevel interpolates from AD_MUL_L20 up to it.
     */
    private static final double AD_MUL_L55 = 3.0;
    /**
     * Caps the final attack damage in points, not the multiplier: a base of 12 at multiplier 3.0
     * gives 36, which becomes 28.
     */
    private static final double AD_HARD_CAP = 28.0;

    // ---------- Optional currency ether drops ----------
    private static volatile net.minecraft.world.item.Item ETHER_1   = null;
    /**
     * Lazily looked-up items from another mod's registry ids; volatile so a lookup written on one
     * thread is seen by others. Callers reject both null and AIR before dropping.
     */
    private static volatile net.minecraft.world.item.Item ETHER_100 = null;
    private static volatile net.minecraft.world.item.Item ETHER_500 = null;

    private static void ensureEtherItemsResolved() {
        // All three are looked up again whenever any one is still null, so an id that never
        // resolves is retried on every drop event.
        if (ETHER_1 != null && ETHER_100 != null && ETHER_500 != null) return;

        ETHER_1 = net.minecraftforge.registries.ForgeRegistries.ITEMS
                .getValue(new net.minecraft.resources.ResourceLocation("rohcurrency", "ether_1"));
        ETHER_100 = net.minecraftforge.registries.ForgeRegistries.ITEMS
                .getValue(new net.minecraft.resources.ResourceLocation("rohcurrency", "ether_100"));
        ETHER_500 = net.minecraftforge.registries.ForgeRegistries.ITEMS
                .getValue(new net.minecraft.resources.ResourceLocation("rohcurrency", "ether_500"));
    }

    /** Only scale hostile mobs (Enemy) whose entity id passes ModSettings.isMobIdAllowed. */
    private static boolean isLevelScalingTarget(Entity ent) {
        // Accepts only living entities that implement Enemy and whose registry id string, such as
        // "minecraft:zombie", passes the configured allow check.
        if (ent instanceof LivingEntity le) {
            if (!(le instanceof Enemy)) return false;
            net.minecraft.resources.ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(ent.getType());
            if (key == null) return false;
            return ModSettings.isMobIdAllowed(key.toString());
        }
        return false;
    }

    /**
     * Queued with server.execute so attribute and NBT changes run on the server thread. Only the
     * disabled path does any work: it restores every flagged mob and clears its keys.
     */
    public static void syncAllMobsAfterToggle(MinecraftServer server, boolean enabled) {
        // Run on server thread soon (avoid concurrent mod access)
        server.execute(() -> {
            for (ServerLevel level : server.getAllLevels()) {
                if (!enabled) {
                    // מכבים: סורקים את כל העולם ומשחזרים בסיס לכל מפלצת שסובסקייל בעבר
                    net.minecraft.world.level.border.WorldBorder wb = level.getWorldBorder();
                    // The box spans the world border square at full build height, so entities
                    // outside the border are not visited.
                    double half = wb.getSize() / 2.0;
                    net.minecraft.world.phys.AABB all = new net.minecraft.world.phys.AABB(
                            wb.getCenterX() - half, level.getMinBuildHeight(), wb.getCenterZ() - half,
                            wb.getCenterX() + half, level.getMaxBuildHeight(), wb.getCenterZ() + half
                    );

                    for (net.minecraft.world.entity.LivingEntity le : level.getEntitiesOfClass(
                            net.minecraft.world.entity.LivingEntity.class, all,
                            e -> e instanceof net.minecraft.world.entity.monster.Enemy)) {

                        // The query predicate only tests Enemy; this also applies the id allow
                        // check.
                        if (!isLevelScalingTarget(le)) continue;

                        var tag = le.getPersistentData();
                        // Mobs never scaled have no stored bases to restore and are left alone.
                        if (!tag.getBoolean(NBT_SCALED)) continue;

                        // HP base
                        var maxHp = le.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
                        if (maxHp != null && tag.contains(NBT_BASE_HP)) {
                            maxHp.setBaseValue(tag.getDouble(NBT_BASE_HP));
                            // Lowering max health can leave current health above it; this pulls it
                            // back down to the restored maximum.
                            if (le.getHealth() > le.getMaxHealth()) le.setHealth(le.getMaxHealth());
                        }
                        // AD base
                        var atk = le.getAttribute(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
                        if (atk != null && tag.contains(NBT_BASE_AD)) {
                            atk.setBaseValue(tag.getDouble(NBT_BASE_AD));
                        }

                        // מסירים את כל שרשרת ה-Scaling
                        tag.remove(NBT_LEVEL);
                        // With every key gone, the next onEntityJoin treats the mob as unleveled
                        // and scales it again from its restored base.
                        tag.remove(NBT_BASE_HP);
                        tag.remove(NBT_BASE_AD);
                        tag.remove(NBT_SCALED);
                    }
                }
            }
        });
    }

    /* ================= Scaling at spawn ================= */

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent e) {
        // Runs for every entity joining a level, including mobs reloaded from saved chunks; the
        // NBT_LEVEL check below stops those from being scaled twice.
        if (!ModSettings.isMobLevelEnabled()) return;
        if (e.getLevel().isClientSide()) return;

        Entity ent = e.getEntity();
        if (!isLevelScalingTarget(ent)) return;
        if (ent instanceof LivingEntity mob) {
            var tag = mob.getPersistentData();
            if (tag.contains(NBT_LEVEL)) return; // keep existing level
            // The cast holds because client-side levels returned above.
            int mobLv = pickLevelByNearestPlayer(mob, (ServerLevel) e.getLevel());
            tag.putInt(NBT_LEVEL, mobLv);

            // ==== HP =========================================================
            var maxHp = mob.getAttribute(Attributes.MAX_HEALTH);
            if (maxHp != null) {
                double baseHp = maxHp.getBaseValue();
                // The base is written only if absent, so a stored base is never overwritten by an
                // already scaled value.
                if (!tag.contains(NBT_BASE_HP)) tag.putDouble(NBT_BASE_HP, baseHp);

                // Example: 20 base HP at level 10 gives 20 × (1 + 1.8 × 9/19) ≈ 37.05.
                double hpScale = hpScaleFor(mobLv, ModSettings.getMobMaxLevel());
                double finalHp = baseHp * hpScale;
                maxHp.setBaseValue(finalHp);
                // Refills current health to the new maximum so the mob spawns at full scaled
                // health.
                mob.setHealth(mob.getMaxHealth());
            }

            // ==== ATK ========================================================
            var atk = mob.getAttribute(Attributes.ATTACK_DAMAGE);
            if (atk != null) {
                double baseAd = atk.getBaseValue();
                if (!tag.contains(NBT_BASE_AD)) tag.putDouble(NBT_BASE_AD, baseAd);

                double adMul  = adMulForLevel(mobLv);
                double finalAd = baseAd * adMul;
                // Example: base 3 at level 10 gives 3 × 1.268 ≈ 3.8, well under the cap.
                finalAd = Math.min(finalAd, AD_HARD_CAP); // safety hard cap
                atk.setBaseValue(finalAd);
            }

            // Set after both attributes are handled; syncAllMobsAfterToggle restores only mobs
            // carrying this flag.
            tag.putBoolean(NBT_SCALED, true);
            return;
        }
    }

    @SubscribeEvent
    public static void onMobHurt(LivingHurtEvent e) {
        // Sends the level only to the player who caused the damage, each time they hit a leveled
        // mob.
        if (!ModSettings.isMobLevelEnabled()) return;
        if (e.getEntity().level().isClientSide()) return;
        LivingEntity mob = e.getEntity();
        if (!isLevelScalingTarget(mob)) return;
        DamageSource src = e.getSource();
        if (src.getEntity() instanceof ServerPlayer sp) {
            int lv = mob.getPersistentData().getInt(NBT_LEVEL);
            // getInt returns 0 for a missing key, so unleveled mobs send nothing.
            if (lv <= 0) return;
            ModNetwork.sendTo(sp, new ShowMobLevelPacket(mob.getId(), lv, 60));
        }
    }

    /* ================= Drops ================= */

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent e) {
        // The ether drops do not check the mob-level setting or the allow list; they need only a
        // direct kill by a player. Kills by summons do not count here, unlike in onLivingDeath.
        if (e.getEntity().level().isClientSide()) return;

        LivingEntity mob = e.getEntity();
        if (!(e.getSource().getEntity() instanceof ServerPlayer)) return;
        if (mob instanceof net.minecraft.world.entity.player.Player) return;

        // --- villagers: always 1× ether_1 ---
        if (mob instanceof net.minecraft.world.entity.npc.AbstractVillager) {
            ensureEtherItemsResolved();
            if (ETHER_1 != null && ETHER_1 != net.minecraft.world.item.Items.AIR) {
                e.getDrops().add(new net.minecraft.world.entity.item.ItemEntity(
                        mob.level(), mob.getX(), mob.getY() + 0.5, mob.getZ(),
                        new net.minecraft.world.item.ItemStack(ETHER_1, 1)));
            }
            return;
        }

        // --- other mobs: random ether drop (2% ether_500, 5% ether_100, 88% ether_1) ---
        ensureEtherItemsResolved();
        // Bands of r: below 0.02 gives ether_500, 0.02 to 0.07 ether_100, 0.07 to 0.95 ether_1,
        // and 0.95 or more gives nothing, about 5%. If any of the three items is unresolved, no
        // random ether drops at all.
        if (ETHER_1 != null && ETHER_100 != null && ETHER_500 != null) {
            var rng = mob.getRandom();
            double r = rng.nextDouble();
            net.minecraft.world.item.Item drop = null;
            if (r < 0.02) drop = ETHER_500;
            else if (r < 0.07) drop = ETHER_100;
            else if (r < 0.95) drop = ETHER_1;

            if (drop != null && drop != net.minecraft.world.item.Items.AIR) {
                e.getDrops().add(new net.minecraft.world.entity.item.ItemEntity(
                        mob.level(), mob.getX(), mob.getY() + 0.5, mob.getZ(),
                        new net.minecraft.world.item.ItemStack(drop, 1)));
            }
        }


        // ==== ore drops by level ====
        if (!ModSettings.isMobLevelEnabled()) return;
        // Ore drops need both the feature switch and a scaling target, unlike the ether drops
        // above.
        if (!isLevelScalingTarget(mob)) return;

        int lv = mob.getPersistentData().getInt(NBT_LEVEL);
        if (lv <= 0) return;

        RandomSource rng = mob.getRandom();

        // Example: dropMin 0.05, dropMax 0.25 and max level 55 give level 28 a 0.15 chance.
        double chance = dropChanceFor(lv);
        // A chance of 0 or below never drops; 1 or above always drops.
        if (rng.nextDouble() >= chance) return;

        net.minecraft.world.item.Item ore = pickOreForLevel(lv, rng);
        if (ore == null || ore == net.minecraft.world.item.Items.AIR) return;

        e.getDrops().add(new net.minecraft.world.entity.item.ItemEntity(
                mob.level(), mob.getX(), mob.getY() + 0.5, mob.getZ(),
                new net.minecraft.world.item.ItemStack(ore, 1)));
    }
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent e) {
        if (!ModSettings.isMobLevelEnabled()) return;
        if (e.getEntity().level().isClientSide()) return;
        LivingEntity mob = e.getEntity();
        if (!isLevelScalingTarget(mob)) return;
        Entity killer = e.getSource().getEntity();
        // Kills by these three summon types are credited to their owner when the owner is a server
        // player; any other killer must itself be a ServerPlayer.
        if (killer instanceof com.example.epicclassmod.world.entity.SummonedKnightEntity k && k.getOwner() instanceof ServerPlayer) killer = k.getOwner();
        else if (killer instanceof com.example.epicclassmod.world.entity.SummonedArcherEntity a && a.getOwner() instanceof ServerPlayer) killer = a.getOwner();
        else if (killer instanceof com.example.epicclassmod.world.entity.SummonedWardenEntity w && w.getOwner() instanceof ServerPlayer) killer = w.getOwner();
        if (!(killer instanceof ServerPlayer sp)) return;

        int base = calcXpForMob(mob);
        if (base <= 0) return;

        // The boosted amount is both added to the player and sent in the sync packet, so the
        // client sees the same number.
        int xp = XpBoostData.boost(sp, base);
        PlayerLevelData.addXp(sp, xp, null);

        // sync via the server executor
        sp.server.execute(() -> ModNetwork.sendTo(sp, SyncLevelPacket.of(sp, xp)));
    }

    /* ================= XP helpers ================= */

    /** XP per mob (clamped 1..3000, or 0 if no base XP). Prefers the mob level; otherwise by HP bands. */
    private static int calcXpForMob(LivingEntity mob) {
        // Leveled mobs roll within their level's XP range; mobs with no level fall back to HP
        // bands. Example: level 10 gives a range of about 158..182, which is then multiplied by
        // xpMult and clamped.
        int mobLv = mob.getPersistentData().getInt(NBT_LEVEL);
        int base;
        if (mobLv > 0) {
            int[] range = xpRangeForMobLevel(mobLv);
            int min = range[0], max = range[1];
            // nextInt(max - min + 1) makes both ends reachable.
            base = (max > min) ? (min + mob.getRandom().nextInt(max - min + 1)) : min;
        } else {
            base = calcXpForMobByHp(mob);
        }
        // Returning before the clamp keeps 0 as 0, so a mob with no base XP gives nothing instead
        // of the minimum of 1.
        if (base <= 0) return 0;
        int scaled = (int) Math.round(base * ModSettings.xpMult());
        return Mth.clamp(scaled, XP_MIN_HARD, XP_MAX_HARD);
    }

    private static int calcXpForMobByHp(LivingEntity mob) {
        var maxHpAttr = mob.getAttribute(Attributes.MAX_HEALTH);
        // getValue includes attribute modifiers, so scaled or buffed health counts toward the
        // band.
        double hp = (maxHpAttr != null) ? maxHpAttr.getValue() : mob.getMaxHealth();
        if (hp <= 0) return 0;
        XpBand band = xpBandForHp(hp);
        int min = band.min, max = band.max;
        int rolled = (max > min) ? (min + mob.getRandom().nextInt(max - min + 1)) : min;
        // This clamp applies before xpMult; the caller multiplies and clamps again.
        return Mth.clamp(rolled, XP_MIN_HARD, XP_MAX_HARD);
    }

    /** XP range per mob level: eased curve up to L20, power growth above. */
    private static int[] xpRangeForMobLevel(int mobLv) {
        // The level is clamped to the configured maximum, so XP stops growing past it.
        int maxMob = Math.max(1, ModSettings.getMobMaxLevel());
        int lv = Mth.clamp(mobLv, 1, maxMob);

        if (lv <= 20) {
            // Level 1 gives 10..25 and level 20 gives 400..440; the exponent 1.3 keeps early
            // levels low.
            double t = (lv - 1) / 19.0;
            double p = 1.30; // flatter early
            t = Math.pow(t, p);
            int min = (int)Math.round(10.0  + (400.0 - 10.0)  * t); // 10..400
            int max = (int)Math.round(25.0  + (440.0 - 25.0)  * t); // 25..440
            return new int[]{ min, max };
        } else {
            int d = lv - 20;
            // Example: level 40 gives d = 20, 20^1.12 × 7 ≈ 200.6, range about 601..645. Level 21
            // continues from L20 at 407..447.
            double add = Math.pow(d, 1.12) * 7.0; // gradual growth
            int min = (int)Math.round(400.0 + add);
            int max = (int)Math.round(440.0 + add * 1.02);
            return new int[]{ min, max };
        }
    }

    /**
     * Upper bounds are inclusive: 20 HP falls in the 10..25 band.
     */
    private static XpBand xpBandForHp(double hp) {
        if (hp <= 15)  return new XpBand(  7,  15);
        if (hp <= 30)  return new XpBand( 10,  25);
        if (hp <= 50)  return new XpBand( 15,  35);
        if (hp <= 80)  return new XpBand( 22,  50);
        if (hp <= 120) return new XpBand( 30,  70);
        if (hp <= 180) return new XpBand( 45, 100);
        if (hp <= 250) return new XpBand( 65, 150);
        if (hp <= 350) return new XpBand( 90, 220);
        if (hp <= 500) return new XpBand( 500, 700);
        return new XpBand(700, 900);
    }

    private record XpBand(int min, int max) {}

    /* ================= Levels/Scaling ================= */

    private static int pickLevelByNearestPlayer(LivingEntity mob, ServerLevel level) {
        // Only a ServerPlayer within 96 blocks counts; otherwise the level comes from the
        // configured probability table.
        Player p = level.getNearestPlayer(mob, NEAREST_PLAYER_RADIUS);
        RandomSource rng = mob.getRandom();

        int maxMob = Math.max(1, ModSettings.getMobMaxLevel());

        if (p instanceof ServerPlayer sp) {
            int plv = PlayerLevelData.getLevel(sp);
            int[] range = mobRangeForPlayerLevel(plv);
            // Both ends are clamped to the maximum, so with max level 10 a player level of 25
            // (range 14..20) always yields 10.
            int min = Mth.clamp(range[0], 1, maxMob);
            int max = Mth.clamp(range[1], 1, maxMob);
            if (max < min) max = min;
            return min + rng.nextInt(max - min + 1);
        }
        return pickLevel(rng, maxMob);
    }

    private static int[] mobRangeForPlayerLevel(int playerLv) {
        // Levels of 0 or below count as 1. Adjacent bands share their edge levels, such as 7 and
        // 14, so those can come from either band.
        int lv = Math.max(1, playerLv);
        if (lv <= 9)   return new int[]{ 1,  7 };
        if (lv <= 19)  return new int[]{ 7,  14 };
        if (lv <= 29)  return new int[]{ 14,  20 };
        if (lv <= 39)  return new int[]{ 20,  27 };
        if (lv <= 49)  return new int[]{ 27,  34 };
        if (lv <= 59)  return new int[]{ 34,  40 };
        if (lv <= 69)  return new int[]{ 40,  50 };
        return new int[]{ 50,  55 };
    }

    /**
     * Linear from 1.0 at L1 to 2.8 at L20, then linear up to 10.0 at the configured maximum.
     * Example: max 55 and level 40 give 2.8 + 7.2 × 20/35 ≈ 6.91.
     */
    private static double hpScaleFor(int mobLv, int maxMobLevel) {
        int lv = Mth.clamp(mobLv, 1, Math.max(1, maxMobLevel));

        if (lv <= 20) {
            return 1.0 + (1.8 * (lv - 1) / 19.0); // 1..2.8
        }

        if (maxMobLevel <= 20) return 2.8; // no levels above 20

        double t = (double)(lv - 20) / (double)(maxMobLevel - 20); // 0..1
        double start = 2.8;
        double end   = 10.0; // tweak if you want more/less HP inflation at the top
        return start + (end - start) * t;
    }

    private static double adMulForLevel(int mobLv) {
        int maxMob = Math.max(1, ModSettings.getMobMaxLevel());
        int lv = Mth.clamp(mobLv, 1, maxMob);

        double mul;
        if (lv <= 20) {
            // Example: level 10 gives t = (9/19)^1.08 ≈ 0.446, so mul ≈ 1 + 0.6 × 0.446 ≈ 1.268
            // before the config factor.
            double t = (lv - 1) / 19.0;
            t = Math.pow(t, 1.08); // gentle early growth
            mul = 1.0 + (AD_MUL_L20 - 1.0) * t; // 1 -> AD_MUL_L20
        } else {
            if (maxMob <= 20) return AD_MUL_L20;
            double t = (double)(lv - 20) / (double)(maxMob - 20); // 0..1
            t = Math.pow(t, 1.12); // steeper after L20
            mul = AD_MUL_L20 + (AD_MUL_L55 - AD_MUL_L20) * t;
        }

        // משקל פר-רמה מהקונפיג (v[ecm_lvl-1]) — ללא Clamp עליון
        double[] arr = ModSettings.adMult();
        // Entry lv - 1 of the configured array; levels past its end reuse the last entry.
        int idx = Mth.clamp(lv - 1, 0, arr.length - 1);
        double cfg = arr[idx]; // 1.0 = אין שינוי
        // The factor applies only when finite, positive and not effectively 1.0.
        if (Double.isFinite(cfg) && cfg > 0.0 && Math.abs(cfg - 1.0) > 1e-9) {
            mul *= cfg;
        }
        // A non-finite or non-positive result falls back to 1.0, leaving attack damage unscaled.
        if (!Double.isFinite(mul) || mul <= 0.0) mul = 1.0;
        return mul;
    }

    private static double dropChanceFor(int lv) {
        int maxMob = Math.max(1, ModSettings.getMobMaxLevel());
        int cl = Mth.clamp(lv, 1, maxMob);
        double min = ModSettings.dropMin();
        double max = ModSettings.dropMax();
        if (maxMob <= 1) return min;
        // Linear from dropMin at level 1 to dropMax at the maximum level; with a maximum of 1 only
        // dropMin is used.
        return min + (max - min) * (double)(cl - 1) / (double)(maxMob - 1);
    }

    private record WeightedItem(net.minecraft.world.item.Item item, int weight) {}

    private static int tierForLevel(int lv) {
        // Tiers select the configured loot list: levels up to 14, 15 to 27, 28 to 41, and 42 or
        // above.
        if (lv <= 14) return 1;
        if (lv <= 27) return 2;
        if (lv <= 41) return 3;
        return 4;
    }

    private static net.minecraft.world.item.Item pickOreForLevel(int lv, RandomSource rng) {
        int tier = tierForLevel(lv);

        // The tier's specs are parsed again on every call, so config edits take effect on the next
        // drop.
        List<String> raw = ModSettings.lootTier(tier);
        List<WeightedItem> pool = new ArrayList<>();

        for (String spec : raw) {
            WeightedItem w = parseWeighted(spec);
            if (w != null && w.item != null) pool.add(w);
        }
        if (pool.isEmpty()) return null;

        int total = 0;
        for (WeightedItem w : pool) total += Math.max(0, w.weight);
        if (total <= 0) return null;

        // Example: weights 10 and 30 give total 40; a pick of 0 to 9 chooses the first item, 10 to
        // 39 the second.
        int pick = rng.nextInt(total);
        int acc = 0;
        for (WeightedItem w : pool) {
            acc += Math.max(0, w.weight);
            if (pick < acc) return w.item;
        }
        return pool.get(pool.size() - 1).item;
    }

    private static WeightedItem parseWeighted(String spec) {
        if (spec == null || spec.isBlank()) return null;
        // A spec like "minecraft:iron_ore*10" splits at the last '*' into id and weight; with no
        // '*' the weight is 1.
        String s = spec.trim();

        // "modid:name*10"
        int star = s.lastIndexOf('*');
        String id = (star >= 0) ? s.substring(0, star) : s;
        String wStr = (star >= 0) ? s.substring(star + 1) : "1";

        int weight = 1;
        // An unparsable weight keeps 1, and values below 1 are raised to 1.
        try { weight = Math.max(1, Integer.parseInt(wStr)); } catch (Exception ignored) {}

        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return null;

        var it = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(rl);
        // Returns null if the id cannot be parsed or the registry lookup gives null.
        return (it == null) ? null : new WeightedItem(it, weight);
    }
    private static int pickLevel(RandomSource rng, int maxMobLevel) {
        // Walks the cumulative probabilities: with {0.5, 0.3, 0.2}, r = 0.6 passes 0.5 and stops
        // at 0.8, giving level 2.
        double r = rng.nextDouble();
        double acc = 0.0;
        double[] prob = ModSettings.levelProb();
        // Only the first min(table length, max level) entries are used, so levels above the
        // maximum are never chosen.
        int len = Math.min(prob.length, Math.max(1, maxMobLevel));
        for (int i = 0; i < len; i++) {
            acc += prob[i];
            if (r < acc) return i + 1;
        }
        // If those entries sum to r or less, the highest level considered is returned.
        return len; // fall back to the highest level considered
    }
}
