// Stand-in for Minecraft's BufferUploader: only what this mod calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    // drawWithShader: nothing is drawn
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
