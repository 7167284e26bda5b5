// Stand-in for Minecraft's MobEffectInstance: only what this mod calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** An effect on an entity: its level (amplifier) and the ticks left (-1 is infinite). */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_() { return effect; }      // getEffect
    public int m_19557_() { return duration; }          // getDuration
    public int m_19564_() { return amplifier; }         // getAmplifier
    public boolean m_19571_() { return ambient; }       // isAmbient
    public boolean m_19572_() { return visible; }       // isVisible
    public boolean m_19575_() { return showIcon; }      // showIcon
    public boolean m_267633_() { return duration == INFINITE_DURATION; } // isInfiniteDuration

    /** update: a higher level replaces this one; at the same level a longer duration does. */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        // No hidden effect is kept, so a weaker but longer instance is dropped; Minecraft stores
        // it to resume after the stronger one ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && longer(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        // Copies ambient whenever it differs, while Minecraft takes it only from a non-ambient
        // newcomer or when level or duration changed.
        if (other.ambient != ambient) { ambient = other.ambient; changed = true; }
        if (other.visible != visible) { visible = other.visible; changed = true; }
        if (other.showIcon != showIcon) { showIcon = other.showIcon; changed = true; }
        return changed;
    }

    private static boolean longer(int a, int b) {
        if (a == INFINITE_DURATION) return b != INFINITE_DURATION;
        return b != INFINITE_DURATION && a > b;
    }

    /** tick: applies the effect on its pulse ticks and counts down; false once it has run out. */
    public boolean m_19552_(LivingEntity entity) {
        if (m_267633_() || duration > 0) {
            // Infinite effects pass 1 here, where Minecraft passes the entity's tick count, so
            // poison and wither pulse only when their interval is 0 or 1.
            if (effect.m_6584_(m_267633_() ? 1 : duration, amplifier)) effect.m_6742_(entity, amplifier);
            if (!m_267633_()) duration--;
        }
        return m_267633_() || duration > 0;
    }

    @Override
    public int compareTo(MobEffectInstance o) {
        // The short-duration branch ignores the ambient flag, and no tie is broken by effect
        // color, unlike Minecraft.
        if (duration > 32147 && o.duration > 32147 || ambient && o.ambient)
            return Boolean.compare(ambient, o.ambient);
        return Integer.compare(duration, o.duration);
    }

    @Override
    public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
