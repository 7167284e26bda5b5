// Stand-in for Minecraft's KeyboardInput: only what this mod calls.
package net.minecraft.client.player;

import net.minecraft.client.Options;

// Movement read from the movement key mappings.
public class KeyboardInput extends Input {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    @Override
    public void m_214106_(boolean isSneaking, float sneakingSpeedMultiplier) {
        f_108568_ = options.f_92085_.m_90857_();
        f_108569_ = options.f_92087_.m_90857_();
        f_108570_ = options.f_92086_.m_90857_();
        f_108571_ = options.f_92088_.m_90857_();
        f_108567_ = f_108568_ == f_108569_ ? 0f : (f_108568_ ? 1f : -1f);
        f_108566_ = f_108570_ == f_108571_ ? 0f : (f_108570_ ? 1f : -1f);
        f_108572_ = options.f_92089_.m_90857_();
        f_108573_ = options.f_92090_.m_90857_();
        if (isSneaking) {
            f_108566_ *= sneakingSpeedMultiplier;
            f_108567_ *= sneakingSpeedMultiplier;
        }
    }
}
