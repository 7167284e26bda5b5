/*
 * At the end of each client tick, if the camera is in a third-person mode and either hand holds a
 * staff or a WesternRevolverItem, this casts a ray from the camera along its look vector. The
 * aimed point goes to the server in an AimPacket. crosshairTarget first clips against block
 * colliders to find where the view ends, then searches for a living entity only along the segment
 * up to that point, so entities behind a wall are not picked. Nothing is sent in first person,
 * without a player or world, or when the look vector is near zero.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.init.ModItems;
import com.example.epicclassmod.item.WesternRevolverItem;
import com.example.epicclassmod.network.AimPacket;
import com.example.epicclassmod.network.ModNetwork;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * クライアント側：杖／回転式拳銃を持っているとき、三人称視点でクロスヘアが指す点を毎tickサーバーへ送信する。
 */
@Mod.EventBusSubscriber(modid = "epicclassmod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientAimSync {
    private ClientAimSync() {}

    /** 視線レイの最大距離。 */
    private static final double REACH = 128.0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        // Only the END phase proceeds, so at most one packet is sent per tick.
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // 一人称では送らない
        if (mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON) return;
        ItemStack main = mc.f_91074_.m_21205_();
        ItemStack off = mc.f_91074_.m_21206_();
        boolean needsAim = ModItems.isStaff(main.m_41720_()) || ModItems.isStaff(off.m_41720_())
                || main.m_41720_() instanceof WesternRevolverItem || off.m_41720_() instanceof WesternRevolverItem;
        if (!needsAim) return;
        Vec3 target = crosshairTarget(mc);
        if (target == null) return;
        ModNetwork.sendToServer(new AimPacket(target.f_82479_, target.f_82480_, target.f_82481_));
    }

    /**
     * カメラ視線上で最初に当たる生きたエンティティの位置を返す。
     * エンティティに当たらなければブロックの命中点、何にも当たらなければ REACH 先の点を返す。
     */
    private static Vec3 crosshairTarget(Minecraft mc) {
        Camera cam = mc.f_91063_.m_109153_();
        // The ray starts at the camera, which in third person is behind the player, so it follows
        // the camera's view direction rather than the player's eyes.
        Vec3 from = cam.m_90583_();
        Vector3f lv = cam.m_253058_();
        Vec3 dir = new Vec3(lv.x(), lv.y(), lv.z());
        // A near-zero look vector cannot be normalized, so no target is produced.
        if (dir.m_82556_() < 1.0E-6) return null;
        dir = dir.m_82541_();
        Vec3 to = from.m_82549_(dir.m_82490_(REACH));
        // まずブロックに対してレイを飛ばし、エンティティ探索の終点にする
        BlockHitResult bhr = mc.f_91073_.m_45547_(new ClipContext(
                from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mc.f_91074_));
        Vec3 blockHit = bhr.m_6662_() == HitResult.Type.MISS
                ? to : bhr.m_82450_();
        // Inflating the segment's box by one block widens the search for candidate entities around
        // the ray.
        AABB box = new AABB(from, blockHit).m_82400_(1.0);
        EntityHitResult ehr = ProjectileUtil.m_37304_(mc.f_91073_, mc.f_91074_, from, blockHit, box,
                en -> en != mc.f_91074_ && en.m_6084_() && en.m_6087_() && en instanceof LivingEntity && !en.m_5833_());
        return ehr != null ? ehr.m_82450_() : blockHit;
    }
}
