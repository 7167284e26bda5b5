package com.example.epicclassmod.item.armor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** A {@link HumanoidModel} that renders armor from a custom mesh. Each group is drawn relative
 *  to the humanoid part it tracks, so it follows that part's animation. */
public class ObjArmorModel extends HumanoidModel<LivingEntity> {

    private ObjArmorConfig cfg;
    private EquipmentSlot slot = EquipmentSlot.HEAD;

    public ObjArmorModel(ModelPart root) {
        super(root);
    }

    public void setup(ObjArmorConfig cfg, EquipmentSlot slot) {
        this.cfg = cfg;
        this.slot = slot;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer ignored, int light, int overlay,
                        float r, float g, float b, float a) {
        // Nothing is drawn until setup has supplied a config.
        if (cfg == null) return;
        Map<String, ObjArmorMesh.Vtx[][]> mesh = ObjArmorMesh.groups(cfg);
        MultiBufferSource.BufferSource buf = Minecraft.m_91087_().m_91269_().m_110104_();
        // Draws into its own buffer with the set's texture instead of the one passed in.
        VertexConsumer vc = buf.m_6299_(RenderType.m_110458_(cfg.texture()));

        switch (slot) {
            case HEAD -> { part(poseStack, vc, light, overlay, this.f_102808_, mesh, "head"); }
            case CHEST -> {
                part(poseStack, vc, light, overlay, this.f_102810_, mesh, "body");
                part(poseStack, vc, light, overlay, this.f_102811_, mesh, "rightArm");
                part(poseStack, vc, light, overlay, this.f_102812_, mesh, "leftArm");
            }
            case LEGS -> {
                part(poseStack, vc, light, overlay, this.f_102813_, mesh, "rightLeg");
                part(poseStack, vc, light, overlay, this.f_102814_, mesh, "leftLeg");
            }
            case FEET -> {
                // Boots follow the leg bones, so they animate with the legs like the leggings.
                part(poseStack, vc, light, overlay, this.f_102813_, mesh, "rightBoot");
                part(poseStack, vc, light, overlay, this.f_102814_, mesh, "leftBoot");
            }
            // Other slots such as hands draw nothing.
            default -> {}
        }
    }

    /** Draw one armor part's mesh plus its optional glow companion ("{@code key}+Glow").
     *  The companion is drawn at the configured glow level when one is set, else with normal light. */
    private void part(PoseStack ps, VertexConsumer vc, int light, int overlay, ModelPart bone,
                      Map<String, ObjArmorMesh.Vtx[][]> mesh, String key) {
        // A missing group yields null, which draw ignores, so a mesh may omit any part.
        draw(ps, vc, light, overlay, bone, mesh.get(key));
        ObjArmorMesh.Vtx[][] glow = mesh.get(key + "Glow");
        if (glow != null) {
            // Glow is applied only when the set's level is above 0.
            int gl = cfg.glow() > 0 ? emissive(light, cfg.glow()) : light;
            draw(ps, vc, gl, overlay, bone, glow);
        }
    }

    /** Packed light with both block and sky light raised to at least {@code lvl}. */
    private static int emissive(int packedLight, int lvl) {
        // Packed light stores block light in bits 4-7 and sky light in bits 20-23; each level is
        // 0-15.
        int block = (packedLight >> 4) & 0xF;
        int sky = (packedLight >> 20) & 0xF;
        // Only raises light: with block 5 and level 11 the result is 11, but block 14 stays 14.
        return LightTexture.m_109885_(Math.max(block, lvl), Math.max(sky, lvl));
    }

    private void draw(PoseStack ps, VertexConsumer vc, int light, int overlay,
                      ModelPart part, ObjArmorMesh.Vtx[][] quads) {
        if (quads == null || quads.length == 0) return;
        // Push and pop bracket the part transform so later parts start from the caller's pose.
        ps.m_85836_();
        // Follow the part's current (animated) transform, then render in pivot-local space.
        part.m_104299_(ps);
        Matrix4f pose = ps.m_85850_().m_252922_();
        Matrix3f nm = ps.m_85850_().m_252943_();
        // Mesh coordinates are in model units relative to the part's pivot; subtracting the pivot
        // undoes the translation applied by the part.
        float px = part.f_104200_, py = part.f_104201_, pz = part.f_104202_;

        for (ObjArmorMesh.Vtx[] q : quads) {
            // Every face is emitted as a quad; a triangle repeats its third corner.
            ObjArmorMesh.Vtx a = q[0], b = q[1], c = q[2], d = q.length > 3 ? q[3] : q[2];
            emit(vc, pose, nm, light, overlay, a, px, py, pz);
            emit(vc, pose, nm, light, overlay, b, px, py, pz);
            emit(vc, pose, nm, light, overlay, c, px, py, pz);
            emit(vc, pose, nm, light, overlay, d, px, py, pz);
        }
        ps.m_85849_();
    }

    private static void emit(VertexConsumer vc, Matrix4f pose, Matrix3f nm, int light, int overlay,
                             ObjArmorMesh.Vtx v, float px, float py, float pz) {
        // The division by 16 turns model pixels into block units after the pivot offset is
        // removed.
        vc.m_252986_(pose, (v.x - px) / 16f, (v.y - py) / 16f, (v.z - pz) / 16f)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(v.u, v.v)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(nm, v.nx, v.ny, v.nz)
                .m_5752_();
    }
}
