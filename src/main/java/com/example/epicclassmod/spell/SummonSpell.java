package com.example.epicclassmod.spell;

import com.example.epicclassmod.init.ModEntities;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncSummonGaugePacket;
import com.example.epicclassmod.world.entity.SummonCircleEntity;
import com.example.epicclassmod.world.entity.SummonSpellTags;
import com.example.epicclassmod.world.entity.SummonedArcherEntity;
import com.example.epicclassmod.world.entity.SummonedKnightEntity;
import com.example.epicclassmod.world.entity.SummonedWardenEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 💀 تعويذة الاستدعاء — فارس منفرد أو فرقة أو جيش عند النقطة التي ينظر إليها اللاعب.
 * إعادة الإطلاق والاستدعاءات حيّة تصرفها بدل استدعاء جديد.
 */
public class SummonSpell
{
    private static final String K_SUMMONS = "ecm_summons";
    private static final double RANGE = 32.0;

    /** ▸ أوضاع الاستدعاء: فارس منفرد ─ فرقة (قوسي + فارسان حديديان) ─ جيش (حارس + 3 فرسان + قوسان). */
    private static final int MODE_SINGLE = 0, MODE_SQUAD = 1, MODE_LEGION = 2;

    /**
     * ▸ تشكيلة الفرقة: واحد في الأمام (2.6) واثنان خلفه على الجانبين.
     */
    private static final Vec3[] SQUAD_OFFSETS = {
        new Vec3(0.0, 0.0, 2.6), new Vec3(-2.4, 0.0, -1.3), new Vec3(2.4, 0.0, -1.3)
    };

    /** ▸ المُناداة الفردية (MODE_SINGLE). */
    public static void castEffect(ServerLevel level, LivingEntity caster) { cast(level, caster, MODE_SINGLE); }

    /** ▸ الفرقة — قوسي في الأمام وفارسان حديديان خلفه. */
    public static void castSquad(ServerLevel level, LivingEntity caster) { cast(level, caster, MODE_SQUAD); }

    /** ▸ الجيش — حارس في المركز + ثلاثة فرسان + قوسان حوله. */
    public static void castLegion(ServerLevel level, LivingEntity caster) { cast(level, caster, MODE_LEGION); }

    /** ▸ النواة: إن وُجدت استدعاءات حيّة تُصرَف، وإلا يُستدعى الوضع المطلوب. */
    private static void cast(ServerLevel level, LivingEntity caster, int mode)
    {
        if (!(caster instanceof Player owner)) return;

        CompoundTag data = owner.getPersistentData();
        // ▸ 9 = قائمة، 11 = مصفوفة أعداد (UUID).
        if (data.m_128425_(K_SUMMONS, 9))
        {
            // List type 9 is checked first; element type 11 is integer arrays, the format NbtUtils
            // uses to store UUIDs.
            ListTag old = data.m_128437_(K_SUMMONS, 11);
            boolean anyAlive = false;
            for (Tag t : old)
            {
                // Only entities loaded in this same level can be found. Summons that are in
                // another level or not loaded cannot be dismissed and are dropped from the list.
                Entity e = level.m_8791_(NbtUtils.m_129233_(t));
                // Checking the summon tag means a stored UUID that now points to an unrelated
                // entity cannot be removed by mistake.
                if (isOurSummon(e) && e.m_6084_())
                {
                    // ▸ كل استدعاء مصروف يتبدد بمؤثرات.
                    dismissVfx(level, e.m_20182_());
                    e.m_146870_();
                    anyAlive = true;
                }
            }
            // The list is cleared even when none of the summons were alive, so stale UUIDs never
            // pile up.
            data.m_128473_(K_SUMMONS);
            if (anyAlive)
            {
                sendGauge(owner, 0L); // إفراغ عدّاد الاستدعاء عند العميل
                // Any summon still alive means this cast only dismisses, so the player has to cast
                // again to summon a new group.
                return; // إطلاقان متتاليان: الأول يصرف، والثاني يستدعي الجديد
            }
        }

        // ▸ الأرض المختارة = ما ينظر إليه اللاعب ضمن المدى.
        Vec3 center = groundTarget(level, caster);

        ListTag summonIds = new ListTag();
        if (mode == MODE_LEGION)
        {
            spawnWarden(level, owner, center, summonIds);
            double r = 4.0; // نصف قطر التطويق للفرسان والقوسين
            // ▸ الجيش: صحة 16 ودرع 8 لكل فارس وقوسي.
            spawnKnight(level, owner, ring(center, r, 90), summonIds, true, 16, 8);
            spawnKnight(level, owner, ring(center, r, 210), summonIds, true, 16, 8);
            spawnKnight(level, owner, ring(center, r, 330), summonIds, true, 16, 8);
            spawnArcher(level, owner, ring(center, r, 30), summonIds, 16, 8);
            spawnArcher(level, owner, ring(center, r, 150), summonIds, 16, 8);
        }
        else if (mode == MODE_SQUAD)
        {
            // ▸ القوسي في الأمام والفارسان خلفه.
            spawnArcher(level, owner, center.m_82549_(SQUAD_OFFSETS[0]), summonIds, 12, 8);
            spawnKnight(level, owner, center.m_82549_(SQUAD_OFFSETS[1]), summonIds, true, 12, 8);
            spawnKnight(level, owner, center.m_82549_(SQUAD_OFFSETS[2]), summonIds, true, 12, 8);
        }
        else
        {
            spawnKnight(level, owner, center, summonIds, false, 8, 2);
        }
        // The new list replaces the old one entirely, so only the latest group is tracked.
        data.m_128365_(K_SUMMONS, summonIds);

        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
            SoundEvents.f_11862_, SoundSource.HOSTILE, 1.4f, 0.6f);

        // ▸ عدّاد مدة الاستدعاء عند العميل (1200 تك).
        sendGauge(owner, level.m_46467_() + 1200L);
    }

    /** ◔ يرسل للمالك وقت نهاية عدّاد الاستدعاء. */
    private static void sendGauge(Player owner, long endGameTime)
    {
        if (owner instanceof ServerPlayer sp)
            ModNetwork.sendTo(sp, new SyncSummonGaugePacket(endGameTime));
    }

    /** 📍 نقطة على محيط الدائرة تحت زاوية معلومة (درجات) — لتطويق الجيش. */
    private static Vec3 ring(Vec3 center, double radius, double degrees)
    {
        double rad = Math.toRadians(degrees);
        // An angle of zero degrees points along +X and the angles grow toward +Z. With a radius of
        // 4 at 90 degrees, the point is offset by (0, 0, 4).
        return center.m_82520_(radius * Math.cos(rad), 0.0, radius * Math.sin(rad));
    }

    private static void spawnWarden(ServerLevel level, Player owner, Vec3 pos, ListTag out)
    {
        SummonedWardenEntity w = ModEntities.SUMMONED_WARDEN.get().m_20615_(level);
        // If the entity type fails to create an instance, the spawn is skipped without being added
        // to the list.
        if (w == null) return;
        w.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, owner.m_146908_(), 0.0f);
        w.setOwnerUUID(owner.m_20148_());
        w.m_21530_();
        // Health is set to the maximum after creation so the summon starts at full health.
        w.m_21153_(w.m_21233_());
        w.m_6593_(Component.m_237110_("entity.epicclassmod.summon.warden",
            owner.m_7755_().getString()));
        w.m_20340_(true);
        level.m_7967_(w);
        // The UUID is recorded only after the entity has been added, so the list holds only
        // summons that exist.
        out.add(NbtUtils.m_129226_(w.m_20148_()));
        spawnCircleAndVfx(level, pos); // ▸ دائرة ومؤثرات كبقية الاستدعاءات
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
            SoundEvents.f_215781_, SoundSource.HOSTILE, 1.5f, 1.0f);
    }

    private static void spawnKnight(ServerLevel level, Player owner, Vec3 pos, ListTag out,
                                    boolean iron, double healthHp, double armorHp)
    {
        SummonedKnightEntity k = ModEntities.SUMMONED_KNIGHT.get().m_20615_(level);
        if (k == null) return;
        k.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, owner.m_146908_(), 0.0f);
        k.setOwnerUUID(owner.m_20148_());
        k.equip(iron, healthHp, armorHp);
        k.m_6593_(Component.m_237110_("entity.epicclassmod.summon.knight",
            owner.m_7755_().getString()));
        k.m_20340_(true);
        level.m_7967_(k);
        out.add(NbtUtils.m_129226_(k.m_20148_()));
        spawnCircleAndVfx(level, pos);
    }

    /** ▸ قوسي مستدعى بالصحة والدرع المعطَيين. */
    private static void spawnArcher(ServerLevel level, Player owner, Vec3 pos, ListTag out,
                                    double healthHp, double armorHp)
    {
        SummonedArcherEntity a = ModEntities.SUMMONED_ARCHER.get().m_20615_(level);
        if (a == null) return;
        a.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, owner.m_146908_(), 0.0f);
        a.setOwnerUUID(owner.m_20148_());
        a.equipAsArcher(healthHp, armorHp); // ▸ تجهيز القوسي
        a.m_6593_(Component.m_237110_("entity.epicclassmod.summon.archer",
            owner.m_7755_().getString()));
        a.m_20340_(true);
        level.m_7967_(a);
        out.add(NbtUtils.m_129226_(a.m_20148_()));
        spawnCircleAndVfx(level, pos);
    }

    private static void spawnCircleAndVfx(ServerLevel level, Vec3 pos)
    {
        SummonCircleEntity circle = ModEntities.SUMMON_CIRCLE.get().m_20615_(level);
        if (circle != null)
        {
            // The circle is raised by 0.02 so it does not overlap the ground surface.
            circle.m_7678_(pos.f_82479_, pos.f_82480_ + 0.02, pos.f_82481_, 0.0f, 0.0f);
            level.m_7967_(circle);
        }
        // 🎆 مؤثرات الاستدعاء: جسيمات عند القاعدة وعمود صاعد من مركز الدائرة
        level.m_8767_(ParticleTypes.f_123746_,
            pos.f_82479_, pos.f_82480_ + 0.1, pos.f_82481_, 30, 0.5, 0.2, 0.5, 0.02);
        level.m_8767_(ParticleTypes.f_123809_,
            pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 40, 0.4, 1.0, 0.4, 0.6);
        level.m_8767_(ParticleTypes.f_235898_,
            pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_, 15, 0.4, 0.3, 0.4, 0.02);
    }

    /** ▸ هل الكيان استدعاءً من هذه التعويذة؟ */
    public static boolean isOurSummon(Entity e)
    {
        return e != null && SummonSpellTags.isSummon(e);
    }

    /** ▸ نقطة الاستهداف: ما ينظر إليه اللاعب ضمن {@value #RANGE}، وإلا نهاية المدى في الهواء. */
    private static Vec3 groundTarget(ServerLevel level, LivingEntity caster)
    {
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(RANGE));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, caster));
        // On a miss the point is the end of the range in the air, so a summon may appear floating
        // 32 blocks away.
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /** ▸ مؤثرات صرف الاستدعاء: جسيمات وصوت خافت. */
    private static void dismissVfx(ServerLevel level, Vec3 pos)
    {
        level.m_8767_(ParticleTypes.f_123746_,
            pos.f_82479_, pos.f_82480_ + 0.8, pos.f_82481_, 20, 0.4, 0.6, 0.4, 0.03);
        level.m_8767_(ParticleTypes.f_123762_,
            pos.f_82479_, pos.f_82480_ + 0.8, pos.f_82481_, 18, 0.4, 0.6, 0.4, 0.02);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
            SoundEvents.f_11862_, SoundSource.HOSTILE, 0.7f, 1.3f);
    }
}
