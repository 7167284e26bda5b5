package com.example.epicclassmod.spell;

import com.example.epicclassmod.data.PlayerClassData;
import com.example.epicclassmod.data.PlayerLevelData;
import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.PlayerSpellCooldowns;
import com.example.epicclassmod.data.PlayerSpells;
import com.example.epicclassmod.data.StatBalance;
import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncManaPacket;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * ☉ مركز التعاويذ: التحقّق من المتطلبات (سلاح • تعلّم • كولداون • مانا) مع رسالة بالسبب، ثم الإطلاق. ☉
 */
public final class SpellCaster
{
    private SpellCaster() {}

    /** ⏳ كولداون مؤثر للسحر بعد مهارة COOLDOWN للساحر؛ بقية الأصناف تأخذ الكولداون الأساسي. */
    public static int effectiveCooldown(ServerPlayer sp, int baseTicks)
    {
        // Only the sorcerer gets a reduction; every other class keeps the base value, floored at
        // zero so a negative base can never produce a negative cooldown.
        if (PlayerClassData.get(sp) != PlayerClassData.ClassType.SORCERER) return Math.max(0, baseTicks);
        double cooldownReduction = StatBalance.cooldownMul(PlayerLevelData.getAlloc(sp, PlayerLevelData.Stat.COOLDOWN));
        // The reduction is a fraction of the base, rounded to the nearest tick. For example, a
        // base of 200 ticks with cooldownReduction = 0.25 gives round(150.0) = 150; if
        // cooldownReduction reaches 1.0 or more, the result is clamped to 0.
        return Math.max(0, (int) Math.round(baseTicks * (1.0 - cooldownReduction)));
    }

    public static final int ZOLDRAK_MIN_MANA     = 60;
    /**
     * The span between the two bounds is 150, and a charge ratio scales across exactly that span.
     */
    public static final int ZOLDRAK_MAX_MANA     = 210;   // الشحن الكامل: +150 ماناً فوق الحد الأدنى.
    public static final int STAFF_DURABILITY_PER_CAST = 5; // ⚔ كل رنّة تخصم من متانة شماعة الساحر.

    /** ⚔ يفحص ما في اليد الرئيسية والثانوية. */
    public static boolean holdingStaff(ServerPlayer sp)
    {
        // The staff check accepts either hand, so a staff held only in the offhand still counts.
        return ModItems.isStaff(sp.m_21205_().m_41720_())
            || ModItems.isStaff(sp.m_21206_().m_41720_());
    }

    /**
     * ⚔ يخصم من متانة أول شماعة قابلة للتلف في اليدين، ويتجاهل الشماعة التي لا تتلف.
     */
    public static void damageCastingStaff(ServerPlayer sp)
    {
        for (InteractionHand hand : InteractionHand.values())
        {
            ItemStack held = sp.m_21120_(hand);
            // A staff that cannot be damaged is skipped so the loop moves on to the other hand
            // instead of stopping on it.
            if (!ModItems.isStaff(held.m_41720_()) || !held.m_41763_()) continue;
            // The break callback tells clients which hand lost its item, so the correct hand shows
            // the break animation.
            held.m_41622_(STAFF_DURABILITY_PER_CAST, sp, p -> p.m_21190_(hand));
            // Returning here keeps wear to one staff per cast even when both hands hold one.
            return; // شماعة واحدة لكل رنّة
        }
    }

    /** ▸ يفحص شروط الرنّة ويُظهر للاعب سبب الرفض. */
    public static boolean canCast(ServerPlayer sp, String spellId)
    {
        EcmSpell spell = EcmSpell.byId(spellId);
        if (spell == null) return false;
        if (spell.requiresStaff && !holdingStaff(sp))
        {
            sp.m_5661_(Component.m_237115_("message.epicclassmod.cast.need_staff"), true);
            return false;
        }
        // ▸ الدرع السحري: يلزم درع في اليد الثانوية، ولا يُعاد إطلاقه وهو فعّال.
        if ("magic_shield".equals(spell.id))
        {
            if (!MagicShieldSpell.hasOffhandShield(sp))
            {
                sp.m_5661_(Component.m_237115_("message.epicclassmod.magic_shield.need_shield"), true);
                return false;
            }
            // There is no message here because the shield being already active is not treated as
            // an error the player needs to see.
            if (MagicShieldSpell.isActive(sp)) return false; // إعادة الإطلاق أثناء التفعيل صامتة
        }
        if (!PlayerSpells.isKnown(sp, spell.id))
        {
            sp.m_5661_(Component.m_237115_("message.epicclassmod.cast.not_learned"), true);
            return false;
        }
        // ▸ الربط: يلزم هدف، وألا يكون حجمه كبيراً جداً.
        if ("bind".equals(spell.id))
        {
            // The bind target is chosen here only to validate the cast; the spell does its own
            // targeting again when it actually fires.
            LivingEntity tgt = BindSpell.pickTarget(sp.m_9236_(), sp);
            if (tgt == null)
            {
                sp.m_5661_(Component.m_237115_("message.epicclassmod.bind.no_target"), true);
                return false;
            }
            if (BindSpell.tooBig(tgt))
            {
                sp.m_5661_(Component.m_237115_("message.epicclassmod.bind.too_big"), true);
                return false;
            }
        }
        if (PlayerSpellCooldowns.isOnCooldown(sp, spell.id))
        {
            // Remaining ticks are converted to whole seconds, rounded up. For example, 21 ticks
            // shows as 2 seconds, and a single tick shows as 1 rather than 0.
            int sec = (PlayerSpellCooldowns.getCooldown(sp, spell.id) + 19) / 20;
            sp.m_5661_(Component.m_237110_("message.epicclassmod.cast.cooldown", sec), true);
            return false;
        }
        // ▸ المانا مقارنةً بالتكلفة بعد تعديلها (effectiveCost).
        if (PlayerMana.getMana(sp) + 0.001f < PlayerMana.effectiveCost(sp, spell.manaCost))
        {
            sp.m_5661_(Component.m_237115_("message.epicclassmod.cast.no_mana"), true);
            return false;
        }
        return true;
    }

    /**
     * This method checks and casts immediately, without any cast time and without staff wear. The
     * check and the charge are separate calls, so canCast is what gates the consume.
     */
    public static boolean tryCast(ServerPlayer sp, String spellId)
    {
        if (!canCast(sp, spellId)) return false;
        EcmSpell spell = EcmSpell.byId(spellId);

        // The raw manaCost is passed to consume while canCast compared against the adjusted cost,
        // so consume is assumed to apply the same adjustment.
        PlayerMana.consume(sp, spell.manaCost);
        spell.cast((ServerLevel) sp.m_9236_(), sp);
        PlayerSpellCooldowns.setCooldown(sp, spell.id, effectiveCooldown(sp, spell.cooldownTicks));

        ModNetwork.sendTo(sp, new SyncManaPacket(PlayerMana.getMana(sp), PlayerMana.getMaxMana(sp)));
        return true;
    }

    // ─────────────────────────────────────────────
    //  ▸ زولدرك المشحون: التكلفة من 60 حتى 210 ماناً بحسب مقدار الشحن.
    //  تُفحَص المانا عند بداية الشحن، ثم تُخصَم عند الإطلاق بحسب المقدار المشحون وما يسمح به الرصيد.
    // ─────────────────────────────────────────────

    /** ▸ فحص بداية الشحن: الشماعة + التعلّم + تكلفة العتبة بعد تعديلها. */
    public static boolean canStartZoldrakCharge(ServerPlayer sp)
    {
        if (!holdingStaff(sp))
        {
            sp.m_5661_(Component.m_237115_("message.epicclassmod.cast.need_staff"), true);
            return false;
        }
        if (!PlayerSpells.isKnown(sp, "zoldrak"))
        {
            sp.m_5661_(Component.m_237115_("message.epicclassmod.cast.not_learned"), true);
            return false;
        }
        if (PlayerMana.getMana(sp) + 0.001f < PlayerMana.effectiveCost(sp, ZOLDRAK_MIN_MANA))
        {
            sp.m_5661_(Component.m_237115_("message.epicclassmod.cast.no_mana"), true);
            return false;
        }
        return true;
    }

    /**
     * يُطلق زولدرك المشحون — ‎ratio ∈[0,1] مقدار الشحن.
     * ‎التكلفة = ZOLDRAK_MIN_MANA + ratio·(الأقصى−الأدنى)، وتُقصّ إلى ما يسمح به رصيد المانا.
     */
    public static void tryCastZoldrakCharge(ServerPlayer sp, float ratio)
    {
        if (!holdingStaff(sp))
        {
            sp.m_5661_(Component.m_237115_("message.epicclassmod.cast.need_staff"), true);
            return;
        }
        if (!PlayerSpells.isKnown(sp, "zoldrak"))
        {
            sp.m_5661_(Component.m_237115_("message.epicclassmod.cast.not_learned"), true);
            return;
        }
        float mana = PlayerMana.getMana(sp);
        // Mana is checked again at release, because it may have dropped since
        // canStartZoldrakCharge ran.
        if (mana + 0.001f < PlayerMana.effectiveCost(sp, ZOLDRAK_MIN_MANA))
        {
            sp.m_5661_(Component.m_237115_("message.epicclassmod.cast.no_mana"), true);
            return;
        }
        // ▸ التكلفة الأساسية بحسب نسبة الشحن.
        int cost = Math.round(ZOLDRAK_MIN_MANA + Mth.m_14036_(ratio, 0f, 1f)
            * (ZOLDRAK_MAX_MANA - ZOLDRAK_MIN_MANA));
        // أقصى تكلفة أساسية يسمح بها الرصيد بعد تعديل التكلفة.
        int affordable = (int) Math.floor(mana / (PlayerMana.effectiveCost(sp, 1000f) / 1000.0));
        // Trimming the cost to what is affordable can never drop it below the minimum, because the
        // 60-mana check above has already passed.
        if (cost > affordable) cost = affordable; // لا نخصم فوق الرصيد
        // التأثير يتبع المقدار المصروف فعلاً.
        float effRatio = (cost - ZOLDRAK_MIN_MANA) / (float) (ZOLDRAK_MAX_MANA - ZOLDRAK_MIN_MANA);
        effRatio = Mth.m_14036_(effRatio, 0f, 1f);
        PlayerMana.consume(sp, cost);
        ZoldrakSpell.fireStaffBeam((ServerLevel) sp.m_9236_(), sp, effRatio);
        damageCastingStaff(sp);
        ModNetwork.sendTo(sp, new SyncManaPacket(PlayerMana.getMana(sp), PlayerMana.getMaxMana(sp)));
    }
}
