// Stand-in for Minecraft's MultiBufferSource: only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.HashMap;
import java.util.Map;

public interface MultiBufferSource {
    // getBuffer
    VertexConsumer m_6299_(RenderType type);

    // immediate
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder);
    }

    // A buffer per render type; ending a batch draws it (nothing here).
    public static class BufferSource implements MultiBufferSource {
        private final BufferBuilder fallback;
        private final Map<RenderType, BufferBuilder> building = new HashMap<>();

        protected BufferSource(BufferBuilder fallback) {
            this.fallback = fallback;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Each render type gets its own new builder and the fallback builder is never used,
            // unlike Minecraft, whose BufferSource shares the fallback among types without a fixed
            // buffer.
            BufferBuilder b = building.computeIfAbsent(type, t -> new BufferBuilder());
            if (!b.building()) b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            return b;
        }

        // endBatch
        public void m_109911_() {
            for (BufferBuilder b : building.values()) if (b.building()) b.m_231175_();
            building.clear();
        }
    }
}
