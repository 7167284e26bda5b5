package com.example.epicclassmod.spell;

import com.example.epicclassmod.data.PlayerMana;
import com.example.epicclassmod.data.PlayerSpellCooldowns;
import com.example.epicclassmod.integration.epicfight.EfCasting;
import com.example.epicclassmod.network.CastStatePacket;
import com.example.epicclassmod.network.ModNetwork;
import com.example.epicclassmod.network.SyncManaPacket;
import com.example.epicclassmod.network.ZoldrakChargePacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * ☉ مدير إطلاق التعاويذ — يدعم الرنّة الفورية كما التعاويذ المُلقاة. ☉
 *
 *   • الرنّة الفورية (castTimeTicks <= 0): تُنفَّذ مباشرةً مع خصم المانا والكولداون
 *     ومتانة الشماعة ومزامنة المانا.
 *   • الرنّة الملقاة (castTimeTicks > 0): تُخصَم المانا فوراً وتُطلَق التعويذة بعد انقضاء
 *     وقت الرنّة، وتُلغى إن لم يعد اللاعب يحمل الشماعة.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpellCastingManager
{
    private SpellCastingManager() {}

    /** نسبة الشحن المرسلة لهالة الدائرة أثناء الإلقاء. */
    private static final float CIRCLE_RATIO = 0.12f;

    /**
     * Each record tracks one active cast per player. The remaining count goes down by one every
     * server tick until the spell fires.
     */
    private static final class Cast
    {
        final String spellId;
        final int total;
        int remaining;
        Cast(String id, int total) { this.spellId = id; this.total = total; this.remaining = total; }
    }

    /**
     * The map is concurrent, but every read and write of it shown here happens on the server tick
     * and event handlers.
     */
    private static final Map<UUID, Cast> CASTS = new ConcurrentHashMap<>();

    public static boolean isCasting(ServerPlayer sp) { return CASTS.containsKey(sp.m_20148_()); }

    /** يبدأ الإطلاق بعد مرور كل فحوص SpellCaster. فوري ⇒ تنفيذ مباشر. */
    public static void start(ServerPlayer sp, String spellId)
    {
        // Only one cast at a time is allowed per player. A second request while casting is ignored
        // silently, and no mana is spent.
        if (isCasting(sp)) return; // رنّة ملقاة جارية

        EcmSpell spell = EcmSpell.byId(spellId);
        if (spell == null) return;
        // ⚔ التعويذات المشحونة بالشماعة لا تمرّ من هنا.
        if (spell.charge && spell.requiresStaff) return;
        if (!SpellCaster.canCast(sp, spellId)) return; // الرسائل والفحوص بالكامل هناك

        if (spell.castTimeTicks <= 0)
        {
            PlayerMana.consume(sp, spell.manaCost);
            spell.cast((ServerLevel) sp.m_9236_(), sp);
            // ⏳ مهارة الكولداون تؤثر على الرنّة الفورية أيضاً.
            PlayerSpellCooldowns.setCooldown(sp, spell.id,
                SpellCaster.effectiveCooldown(sp, spell.cooldownTicks));
            SpellCaster.damageCastingStaff(sp); // ⚔ كل رنّة تستهلك شيئاً من الشماعة
            syncMana(sp);
            return;
        }

        // الرنّة الملقاة — نخصم المانا فوراً وتُطلَق التعويذة بعد انقضاء وقت الرنّة
        PlayerMana.consume(sp, spell.manaCost);
        syncMana(sp);

        CASTS.put(sp.m_20148_(), new Cast(spellId, spell.castTimeTicks));
        // 🎵 تشغيل أنيميشن الإلقاء
        EfCasting.playLoop(sp);
        // إعلام العميل ببدء الإلقاء
        ModNetwork.sendTo(sp, new CastStatePacket(spellId, spell.castTimeTicks, true));
    }

    /** يقطع الإلقاء الجاري. المانا المخصومة لا تُسترجَع. */
    public static void cancel(ServerPlayer sp)
    {
        if (CASTS.remove(sp.m_20148_()) != null)
        {
            EfCasting.stop(sp);
            // An empty id with zero length and false clears the cast state on the client.
            ModNetwork.sendTo(sp, new CastStatePacket("", 0, false)); // إفراغ حالة الإلقاء عند العميل
        }
    }

    /** يُسقَط الإلقاء تلقائياً عند نزع الشماعة مهما كان السبب، وإلا تُطلَق التعويذة عند انتهاء الوقت. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // The handler runs once per tick, in the END phase, and only on the server, where the cast
        // map is kept.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;

        Cast cast = CASTS.get(sp.m_20148_());
        if (cast == null) return;

        // The staff is checked every tick, so dropping or switching it at any point during the
        // cast interrupts it.
        if (!SpellCaster.holdingStaff(sp))
        {
            cancel(sp);
            return;
        }

        sp.m_5618_(sp.m_6080_()); // مزامنة دوران الجسد مع الرأس خلال الإلقاء

        // هالة الدائرة حول اللاعب تُبثّ له ولمن يتتبّعه
        int style = "celestial_descent".equals(cast.spellId) ? 1 : 0; // 0=زولدرك• 1=الهبوط السماوي
        ModNetwork.sendToTrackingEntityAndSelf(sp,
            new ZoldrakChargePacket(sp.m_19879_(), CIRCLE_RATIO, style));

        // The count goes down before it is compared. For example, a cast of 20 ticks fires on the
        // 20th tick after it starts.
        if (--cast.remaining > 0) return;

        // The record is removed before the spell fires, so a cast that triggers another cast does
        // not see the old entry.
        CASTS.remove(sp.m_20148_());
        EfCasting.stop(sp); // إيقاف أنيميشن الإلقاء
        EcmSpell spell = EcmSpell.byId(cast.spellId);
        if (spell != null)
        {
            spell.cast((ServerLevel) sp.m_9236_(), sp);
            PlayerSpellCooldowns.setCooldown(sp, spell.id,
                SpellCaster.effectiveCooldown(sp, spell.cooldownTicks));
            SpellCaster.damageCastingStaff(sp); // ⚔ إطلاق الرنّة يستهلك الشماعة كالفوري (الإلغاء بنزعها لا يصل هنا)
        }
        // إعلام العميل بانتهاء الإلقاء
        ModNetwork.sendTo(sp, new CastStatePacket("", 0, false));
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event)
    {
        // Clearing the entry on logout keeps an unfinished cast from continuing for a player who
        // has left. Any mana already taken is not returned.
        CASTS.remove(event.getEntity().m_20148_());
    }

    private static void syncMana(ServerPlayer sp)
    {
        ModNetwork.sendTo(sp, new SyncManaPacket(PlayerMana.getMana(sp), PlayerMana.getMaxMana(sp)));
    }
}
