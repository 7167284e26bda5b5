/*
 * Computes the world position where a revolver shot should start, returning null as soon as any
 * step has nothing to work with. of picks the bore point for the held item through boreOf. It then
 * rebuilds the item transform from the shooter's Epic Fight patch: interpolated entity position,
 * model matrix, the item renderer's correction matrix for the current pose, and the baked model's
 * third-person display transform. The bore and forward vectors are pushed through the result. Each
 * call builds a fresh PoseStack and copies the bore constant, so the static vectors are never
 * modified.
 */
package com.example.epicclassmod.client.render;

import com.example.epicclassmod.init.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import yesman.epicfight.api.animation.Pose;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.QuaternionUtils;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * 리볼버 총구의 월드 좌표를 Epic Fight 본 트랜스폼으로부터 직접 구한다.
 * 엔티티 위치 × 모델 행렬 × 아이템 교정 행렬 × 3인칭 display 변환으로
 * 총구 로컬 좌표를 월드로 보낸 뒤,
 * 총구의 "전방"(모델 로컬 -X축)으로 살짝 나가 놓는다.
 */
public final class RevolverMuzzle {
    private RevolverMuzzle() {}

    // 아이템 모델 좌표계 기준의 총구 위치.
    private static final Vector3f BORE_WESTERN = new Vector3f(-0.045F, 0.705F, 0.5F);
    /**
     * Each revolver model has its own bore point in the item model's 0 to 1 space, which the −0.5
     * shift later centres.
     */
    private static final Vector3f BORE_NAVY = new Vector3f(-0.098F, 0.721F, 0.496F);
    private static final Vector3f BORE_FANG = new Vector3f(-0.196F, 0.795F, 0.501F);
    private static final Vector3f BORE_ROSETHORN = new Vector3f(-0.195F, 0.691F, 0.501F);
    // 총구 위치에서 전방으로 더 나가 놓는 거리.
    private static final float AHEAD = 0.15f;

    /** shooter가 주 손에 든 리볼버의 총구 월드 좌표. 리볼버가 아니거나 구할 수 없으면 null. */
    public static Vec3 of(LivingEntity shooter, boolean leftHand, float partialTicks) {
        Minecraft mc = Minecraft.m_91087_();
        if (shooter == null || mc.f_91073_ == null) return null;
        // The gun always comes from m_21205_; leftHand only chooses the hand for the correction
        // matrix and the display context.
        ItemStack gun = shooter.m_21205_();
        Vector3f bore = boreOf(gun.m_41720_());
        // Items without a bore entry return null before any Epic Fight lookup.
        if (bore == null) return null;

        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(shooter, LivingEntityPatch.class);
        if (patch == null) return null;
        Armature armature = patch.getArmature();
        if (armature == null) return null;
        Pose pose = patch.getAnimator().getPose(partialTicks);
        if (pose == null) return null;

        RenderItemBase renderItem = ClientEngine.getInstance().renderEngine.getItemRenderer(gun);
        if (renderItem == null) return null;
        // Maps the flag to the hand used when asking for the item's correction matrix.
        InteractionHand hand = leftHand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;

        PoseStack modelStack = new PoseStack();
        // 보간된 엔티티 위치에서 시작한다.
        modelStack.m_85837_(Mth.m_14139_(partialTicks, shooter.f_19790_, shooter.m_20185_()),
                Mth.m_14139_(partialTicks, shooter.f_19791_, shooter.m_20186_()),
                Mth.m_14139_(partialTicks, shooter.f_19792_, shooter.m_20189_()));
        // Each multiplication applies on the right, so the bore point is transformed by the last
        // step first, and the entity translation is applied to it last.
        modelStack.m_252781_(QuaternionUtils.YP.rotationDegrees(180.0F));
        MathUtils.mulStack(modelStack, patch.getModelMatrix(partialTicks));
        MathUtils.mulStack(modelStack, renderItem.getCorrectionMatrix(patch, hand,
                armature.getPoseAsTransformMatrix(pose, false)));

        // 아이템 모델의 3인칭 display 변환을 적용한 뒤 모델 중심 기준으로 옮긴다.
        BakedModel bakedModel = mc.m_91291_().m_174264_(gun, shooter.m_9236_(), shooter, shooter.m_19879_());
        bakedModel.applyTransform(leftHand ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, modelStack, leftHand);
        // Moves the origin from the model's corner to its centre, matching the 0 to 1 coordinates
        // of the bore points.
        modelStack.m_252880_(-0.5F, -0.5F, -0.5F);

        Matrix4f m = modelStack.m_85850_().m_252922_();
        Vector3f muzzle = new Vector3f(bore).mulPosition(m);
        // mulDirection ignores translation. After normalizing, the muzzle moves exactly 0.15 world
        // units along the transformed −X axis whatever the matrix scale is, and a near-zero
        // direction skips the push.
        Vector3f forward = new Vector3f(-1.0F, 0.0F, 0.0F).mulDirection(m);
        if (forward.lengthSquared() > 1e-06F) {
            muzzle.add(forward.normalize().mul(AHEAD));
        }
        return new Vec3(muzzle.x, muzzle.y, muzzle.z);
    }

    /**
     * Compares by identity against the registered revolver items; any other item returns null.
     */
    private static Vector3f boreOf(Item item) {
        if (item == ModItems.WESTERN_REVOLVER.get()) return BORE_WESTERN;
        if (item == ModItems.NAVY_REVOLVER.get()) return BORE_NAVY;
        if (item == ModItems.FANG_REVOLVER.get()) return BORE_FANG;
        if (item == ModItems.ROSETHORN_REVOLVER.get()) return BORE_ROSETHORN;
        return null;
    }
}
