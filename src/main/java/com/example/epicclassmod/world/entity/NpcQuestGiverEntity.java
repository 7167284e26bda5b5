/*
 * Quest-giving villager NPC whose string id decides both its role and its loadout; the id lives in
 * a field and in synced entity data. setNpcId is the single entry point: it normalizes the id and
 * marks ids with a sub_ prefix or _sub suffix as sub NPCs. It then re-equips the NPC and rebuilds
 * its role and combat goals, and NBT loading and spawn-data reading both route through it. Masters
 * get job weapons by exact id and open quest dialogue, while sub NPCs stroll, get melee or bow
 * goals and send no dialogue. Goal objects are built once in m_8099_ and later removed and
 * re-added by identity, so the goal methods do nothing before that.
 */
package com.example.epicclassmod.world.entity;

import com.example.epicclassmod.data.quest.PlayerQuests;
import com.example.epicclassmod.data.quest.QuestKeys;
import com.example.epicclassmod.data.quest.QuestRegistry;
import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.network.ModNetwork;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.registries.ForgeRegistries;

public class NpcQuestGiverEntity extends AbstractVillager implements IEntityAdditionalSpawnData, RangedAttackMob {
    /**
     * Synced copy of the NPC id, registered in m_8097_ as "default" and rewritten by every
     * setNpcId call, which getNpcId reads first.
     */
    private static final EntityDataAccessor<String> DATA_NPC_ID = SynchedEntityData.m_135353_(NpcQuestGiverEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Local copy of the id; getNpcId falls back to it only when the synced value is null or empty.
     */
    private String npcId = "default";

    // ==== 역할 플래그 ====
    private boolean ecmIsSubNpc = false;

    // ===== AI 필드 =====
    private WaterAvoidingRandomStrollGoal subStrollGoal;
    /**
     * Kept as fields so applyRoleGoals and updateCombatGoals can remove exactly these instances
     * before re-adding them; a fresh instance would leave the old one registered.
     */
    private MeleeAttackGoal meleeGoal;
    private RangedAttackGoal bowGoal;
    private ReturnToRestrictionCenterGoal returnHomeSubGoal;

    /**
     * Every NPC starts with m_21557_(true), the value masters keep; setNpcId switches it to false
     * once the id is recognized as a sub id.
     */
    public NpcQuestGiverEntity(EntityType<? extends NpcQuestGiverEntity> type, Level world) {
        super(type, world);
        this.m_21530_();
        this.m_20331_(true);
        this.m_21557_(true);
    }

    @Override
    protected void m_8099_() {
        // Each goal is created only if missing, so a repeated m_8099_ call reuses the same
        // instances that the role methods remove by reference.
        if (subStrollGoal == null) subStrollGoal = new WaterAvoidingRandomStrollGoal(this, 0.65D);
        if (meleeGoal == null) meleeGoal = new MeleeAttackGoal(this, 1.05D, true);
        if (bowGoal == null) bowGoal = new RangedAttackGoal(this, 1.05D, 20, 16.0F);
        if (returnHomeSubGoal == null) returnHomeSubGoal = new ReturnToRestrictionCenterGoal(this, 1.1D, 12.0D);

        // 기본 시야
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Priority 3 puts the return-home goal ahead of the stroll goal that sub NPCs get at 6 and
        // the look goals at 7 and 8.
        this.f_21345_.m_25352_(3, returnHomeSubGoal); // 제한구역 밖일 때만 복귀
        this.f_21345_.m_25352_(7, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, Player.class, 6.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // 전투 기본 타겟
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // HurtByTargetGoal at priority 1 outranks the nearest-Monster search at 2.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));

        // Applied last so both methods see the goals just built; with the initial default id
        // neither adds anything, because default is not a sub id.
        applyRoleGoals();
        updateCombatGoals();
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Player targets are refused outright; every other entity falls through to the parent
        // check.
        if (target instanceof Player) return false;
        return super.m_6779_(target);
    }

    /**
     * Trade hooks are empty, the offspring factory returns null, and m_6469_ returns false for any
     * source and amount.
     */
    @Override protected void m_7604_() {}
    @Override protected void m_8058_(net.minecraft.world.item.trading.MerchantOffer offer) {}
    @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob parent) { return null; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Same default that setNpcId substitutes for null or empty input.
        this.f_19804_.m_135372_(DATA_NPC_ID, "default");
    }

    /**
     * Null or empty becomes default, so setNpcId("") stores "default" in both the field and the
     * synced data. Equipment is applied before updateCombatGoals because the combat choice reads
     * the held item. Repeating a call with the same id does not duplicate goals, since each is
     * removed before being re-added.
     */
    public void setNpcId(String id) {
        String v = (id == null || id.isEmpty()) ? "default" : id;
        this.npcId = v;
        this.f_19804_.m_135381_(DATA_NPC_ID, v);

        this.ecmIsSubNpc = isSubId(v);
        // Masters keep m_21557_(true) from the constructor; sub ids get false.
        this.m_21557_(!ecmIsSubNpc);

        applyEquipment();
        applyRoleGoals();
        updateCombatGoals();
    }

    /** 네트워크에서 읽은 최신 NPC ID를 최우선으로 사용 */
    public String getNpcId() {
        String v = this.f_19804_.m_135370_(DATA_NPC_ID);
        return (v != null && !v.isEmpty()) ? v : this.npcId;
    }

    public boolean isSubNpc() { return ecmIsSubNpc; }

    /**
     * Case-insensitive: "Archer_SUB" and "sub_warrior" match, "subwarrior" does not, and null is
     * never a sub id.
     */
    private boolean isSubId(String id) {
        if (id == null) return false;
        String s = id.toLowerCase(Locale.ROOT);
        return s.endsWith("_sub") || s.startsWith("sub_");
    }

    /**
     * Removes the stroll goal first so repeated calls never register it twice, then re-adds it at
     * priority 6 for sub NPCs only; masters end with no stroll goal. Before m_8099_ has built the
     * goal it returns immediately.
     */
    private void applyRoleGoals() {
        if (subStrollGoal == null) return;
        this.f_21345_.m_25363_(subStrollGoal);

        if (isSubNpc()) {
            // 서브: 배회 활성
            this.f_21345_.m_25352_(6, subStrollGoal);
        }
    }

    /**
     * Both attack goals are cleared first, so masters never keep one. A sub NPC holding a BowItem,
     * as tested through m_21093_, gets the bow goal at priority 1 with melee at 2; otherwise it
     * gets only melee at 2.
     */
    private void updateCombatGoals() {
        if (bowGoal == null || meleeGoal == null) return;
        this.f_21345_.m_25363_(bowGoal);
        this.f_21345_.m_25363_(meleeGoal);

        if (!isSubNpc()) return;

        boolean hasBow = this.m_21093_(stack -> stack.m_41720_() instanceof BowItem);
        if (hasBow) {
            // 원거리 우선
            this.f_21345_.m_25352_(1, bowGoal);
            this.f_21345_.m_25352_(2, meleeGoal); // 필요 시 자동 근접
        } else {
            this.f_21345_.m_25352_(2, meleeGoal);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Saves the id as returned by getNpcId, so the synced value wins over the field.
        tag.m_128359_("NpcId", getNpcId());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing NpcId tag loads as default; setNpcId then rebuilds the sub flag, hands and
        // goals from the id alone.
        String id = tag.m_128441_("NpcId") ? tag.m_128461_("NpcId") : "default";
        setNpcId(id);
    }

    /**
     * Spawn data carries only the id string; readSpawnData feeds it through setNpcId so the
     * receiving side derives the same sub flag and goals.
     */
    @Override
    public void writeSpawnData(FriendlyByteBuf buf) { buf.m_130070_(getNpcId()); }

    @Override
    public void readSpawnData(FriendlyByteBuf buf) { setNpcId(buf.m_130277_()); }

    public void openDialogue(ServerPlayer sp) {
        // 서브 NPC는 퀘스트/대화 금지
        if (isSubNpc()) return;

        // Only the first offer is checked: wasAccepted is true when its key is among the player's
        // accepted keys, and stays false with no data, no offers or no key. The packet carries
        // this entity's m_19879_ value, the id and that flag.
        boolean wasAccepted = false;
        String key = null;
        Object npcData = getNpcData();
        if (npcData != null) {
            var offers = QuestKeys.offersFrom(npcData);
            if (!offers.isEmpty()) key = QuestKeys.keyFrom(offers.get(0));
        }
        if (key != null) {
            wasAccepted = PlayerQuests.getAcceptedKeys(sp).contains(key);
        }
        ModNetwork.sendOpenDialogue(sp, this.m_19879_(), getNpcId(), wasAccepted);
    }

    /**
     * The registry entry is returned untyped and only interpreted through QuestKeys.
     */
    public Object getNpcData() {
        return QuestRegistry.getNpc(getNpcId());
    }

    // === 직업/서브 장착 ===
    private void applyEquipment() {
        // Skipped while the level's f_46443_ flag is set. Both hands are emptied first, so an id
        // with no matching case ends up bare-handed.
        if (this.m_9236_().f_46443_) return;
        this.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        this.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);

        String id = String.valueOf(getNpcId()).toLowerCase(Locale.ROOT);
        if (!isSubNpc()) { applyMasterEquipment(id); return; }

        // Strips the suffix, then the prefix: "sub_paladin_sub" becomes "sub_paladin" and then
        // "paladin", which applySubEquipment matches.
        String base = id;
        if (base.endsWith("_sub")) base = base.substring(0, base.length() - 4);
        if (base.startsWith("sub_")) base = base.substring(4);

        applySubEquipment(base);
    }

    /**
     * Matches the full lowercased id exactly, so "job_master_archer_2" falls to default and keeps
     * the empty hands; the sorcerer case also stays empty.
     */
    private void applyMasterEquipment(String id) {
        switch (id) {
            case "job_master_sorcerer" -> { }
            case "job_master_warrior"  -> giveMain("efn:co_tachi");
            // Paladin also gets an Items.f_42740_ stack in the off hand; every other case touches
            // only the main hand.
            case "job_master_paladin"  -> { giveMain("efn:nf_shortsword");
                this.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42740_)); }
            case "job_master_berserker"-> giveMain("efn:ruinsgreatsword");
            case "job_master_reaper"   -> giveMain("efn:nf_dual_sword");
            case "job_master_archer"   -> this.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ROSETHORN_REVOLVER.get()));
            case "samurai"             -> giveMain("efn:co_tachi");
            default -> {}
        }
    }

    /**
     * Receives the id with its sub markers removed; sorcerer, like any unmatched name, leaves both
     * hands empty.
     */
    private void applySubEquipment(String base) {
        switch (base) {
            case "sorcerer" -> { /* 마법 장비 제외 */ }
            case "warrior"  -> giveMain("epicfight:uchigatana");
            case "paladin"  -> { giveMain("epicfight:diamond_longsword");
                this.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42740_)); }
            case "berserker"-> giveMain("epicfight:iron_greatsword");
            case "reaper"   -> giveMain("epicfight:golden_dagger");
            case "archer"   -> this.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, new ItemStack(ModItems.WESTERN_REVOLVER.get()));
            default -> {}
        }
    }

    /**
     * Resolves a namespaced string through the Forge item registry; when the parse or the lookup
     * gives null the main hand stays as applyEquipment left it, empty.
     */
    private void giveMain(String itemId) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        if (id == null) return;
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) return;
        this.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /**
     * Fires only for sub NPCs whose m_21205_ item is a BowItem; masters and bowless subs return
     * without spawning anything.
     */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        if (!isSubNpc()) return; // 마스터는 원거리 금지

        ItemStack held = this.m_21205_();
        if (!(held.m_41720_() instanceof BowItem)) return;

        // 단순 화살 투사
        AbstractArrow arrow = new Arrow(this.m_9236_(), this);
        // The aim adds a fifth of the horizontal distance to the vertical delta to arc the shot: a
        // target 10 blocks away gets 2.0 extra rise. The vertical delta runs from the arrow down
        // to the target's m_20188_ minus 1.1, and 1.6F and 10.0F go to m_6686_ unchanged.
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20188_() - 1.1D - arrow.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        arrow.m_6686_(dx, dy + dist * 0.2D, dz, 1.6F, 10.0F);
        this.m_9236_().m_7967_(arrow);
    }

    // ================== 내부 유틸: 제한 구역 복귀 Goal ==================
    public static class ReturnToRestrictionCenterGoal extends Goal {
        /**
         * Sends the mob back to the center of its m_21534_ area while m_21536_ holds, no target is
         * set, and it is farther than stopDist away.
         */
        private final PathfinderMob mob;
        private final double speed;
        private final double stopDist;

        public ReturnToRestrictionCenterGoal(PathfinderMob mob, double speed, double stopDist) {
            this.mob = mob;
            this.speed = speed;
            this.stopDist = stopDist;
        }

        /**
         * Compares squared distances: with stopDist 12.0 the limit is 144, so a mob 13 blocks out
         * (169) starts returning while one 12 blocks out does not.
         */
        @Override
        public boolean m_8036_() {
            if (!mob.m_21536_()) return false;
            if (mob.m_5448_() != null) return false; // 전투 중엔 타겟 우선
            Vec3 c = Vec3.m_82512_(mob.m_21534_());
            return mob.m_20182_().m_82557_(c) > stopDist * stopDist;
        }

        /**
         * The first move order toward the center is issued once on start.
         */
        @Override
        public void m_8056_() {
            Vec3 c = Vec3.m_82512_(mob.m_21534_());
            mob.m_21573_().m_26519_(c.f_82479_, c.f_82480_, c.f_82481_, speed);
        }

        /**
         * Re-issues the move on each call so the path keeps pointing at the center, and stops
         * issuing it as soon as a target appears.
         */
        @Override
        public void m_8037_() {
            if (mob.m_5448_() != null) return; // 전투 시작하면 양보
            Vec3 c = Vec3.m_82512_(mob.m_21534_());
            mob.m_21573_().m_26519_(c.f_82479_, c.f_82480_, c.f_82481_, speed);
        }

        /**
         * Same three conditions as m_8036_, so the goal ends once the mob is within stopDist,
         * loses its area, or picks a target.
         */
        @Override
        public boolean m_8045_() {
            if (!mob.m_21536_()) return false;
            if (mob.m_5448_() != null) return false;
            Vec3 c = Vec3.m_82512_(mob.m_21534_());
            return mob.m_20182_().m_82557_(c) > stopDist * stopDist;
        }
    }
}
