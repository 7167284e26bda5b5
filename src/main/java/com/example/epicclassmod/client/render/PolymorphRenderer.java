/*
 * Replaces the drawing of a disguised player with a mob of the disguise type. For any player that
 * ClientDisguiseState returns info for, the pre-render event is cancelled. A dummy mob, fetched or
 * built by dummy, is then given the player's position, rotation, tick and movement values. It is
 * drawn through the entity render dispatcher with the event's pose stack, buffers and packed
 * light. Dummies are shared in a map keyed by mob ID, so every player with the same disguise
 * reuses one entity.
 */
package com.example.epicclassmod.client.render;

import com.example.epicclassmod.client.ClientDisguiseState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 변신(Polymorph) 중인 플레이어를 대상 몹 모습으로 렌더링한다.
 * 플레이어 본체 렌더는 취소하고, 캐시된 대상 몹 더미를
 * 같은 자리/포즈로 대신 그린다.
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PolymorphRenderer {

    private PolymorphRenderer() {}

    /** 타입 ID → 더미 몹 (렌더 전용, 월드에는 없음). */
    private static final Map<String, LivingEntity> CACHE = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre e) {
        Player player = e.getEntity();
        var info = ClientDisguiseState.get(player.m_19879_());
        // Players without disguise info return here, before the cancel, and render normally.
        if (info == null) return;

        // 플레이어 본체 렌더 취소 → 대신 대상 몹 더미를 같은 자리/포즈로 그린다.
        e.setCanceled(true);

        // The cancel comes first, so if dummy returns null the player is drawn as nothing at all
        // for this frame.
        LivingEntity mob = dummy(info.mobId(), player.m_9236_());
        if (mob == null) return;

        // One dummy per mob ID is shared by every player with that disguise, so all of these
        // values are overwritten before each draw.
        mob.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        mob.f_19854_ = player.f_19854_;
        mob.f_19855_ = player.f_19855_;
        mob.f_19856_ = player.f_19856_;
        mob.m_146922_(player.m_146908_());
        mob.f_19859_ = player.f_19859_;
        mob.m_146926_(player.m_146909_());
        mob.f_19860_ = player.f_19860_;
        mob.f_20883_ = player.f_20883_;
        mob.f_20884_ = player.f_20884_;
        mob.f_20885_ = player.f_20885_;
        mob.f_20886_ = player.f_20886_;
        mob.f_19797_ = player.f_19797_;
        mob.m_6853_(player.m_20096_());

        // 플레이어의 이동 애니메이션을 그대로 전달 (걸음/팔 진폭).
        float speed = player.f_267362_.m_267731_();
        // The delta is taken against the dummy's own current value, because the cached dummy keeps
        // that value from earlier frames and from other players it was drawn for.
        float positionDelta = player.f_267362_.m_267756_()
                - mob.f_267362_.m_267756_(); // 위상 보정
        mob.f_267362_.m_267566_(positionDelta, 1.0F);
        mob.f_267362_.m_267771_(speed);

        EntityRenderDispatcher disp = Minecraft.m_91087_().m_91290_();
        int packed = e.getPackedLight();
        // Offsets are zero and the event's own pose stack is used, so the dummy lands where the
        // player would have been drawn; the yaw argument interpolates f_20884_ toward f_20883_ by
        // the partial tick.
        disp.m_114384_(mob,
                0.0D, 0.0D, 0.0D,
                Mth.m_14189_(e.getPartialTick(),
                        player.f_20884_, player.f_20883_),
                e.getPartialTick(),
                e.getPoseStack(),
                e.getMultiBufferSource(),
                packed);
    }

    /**
     * Reuses the cached dummy only if it belongs to the same level instance; otherwise it resolves
     * mobId under the "minecraft" namespace and creates a new entity. A null type or non-living
     * entity returns null and is not cached, so the lookup repeats every frame for such IDs.
     */
    private static LivingEntity dummy(String mobId, Level level) {
        LivingEntity cached = CACHE.get(mobId);
        if (cached != null && cached.m_9236_() == level) return cached;

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES
                .getValue(ResourceLocation.fromNamespaceAndPath(
                        "minecraft", mobId));
        if (type == null) return null;
        var ent = type.m_20615_(level);
        if (!(ent instanceof LivingEntity le)) return null;
        // Only Mob subclasses get m_21557_(true); other living entities skip it.
        if (le instanceof Mob m) {
            m.m_21557_(true);
        }
        le.m_20225_(true);
        // Overwrites any dummy built for a previous level.
        CACHE.put(mobId, le);
        return le;
    }
}
