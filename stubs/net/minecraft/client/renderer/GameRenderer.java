// Stand-in for Minecraft's GameRenderer: only what this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private final Camera mainCamera = new Camera();
    private ResourceLocation effect; // post-processing effect in use, null when none

    // getMainCamera
    public Camera m_109153_() {
        return mainCamera;
    }

    // loadEffect
    public void m_109128_(ResourceLocation effect) {
        // Only records it; vanilla loads and applies the post chain.
        this.effect = effect;
    }

    // shutdownEffect
    public void m_109086_() {
        this.effect = null;
    }

    // getPositionTexColorShader
    public static ShaderInstance m_172820_() {
        return POSITION_TEX_COLOR;
    }

    // getPositionColorShader
    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }
}
