// Stand-in for Minecraft's Abilities: only what this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean f_35934_; // invulnerable
    public boolean f_35935_; // flying
    public boolean f_35936_; // mayfly
    public boolean f_35937_; // instabuild
    private float flyingSpeed = 0.05F;

    public void m_35943_(float speed) { this.flyingSpeed = speed; } // setFlyingSpeed
    public float m_35942_() { return flyingSpeed; }                 // getFlyingSpeed

    /** addSaveData */
    public void m_35945_(CompoundTag tag) {
        CompoundTag a = new CompoundTag();
        a.m_128379_("invulnerable", f_35934_);
        a.m_128379_("flying", f_35935_);
        a.m_128379_("mayfly", f_35936_);
        a.m_128379_("instabuild", f_35937_);
        // Minecraft also saves walkSpeed and mayBuild; this stub has neither, so its tag holds
        // just these five entries.
        a.m_128350_("flySpeed", flyingSpeed);
        tag.m_128365_("abilities", a);
    }

    /** loadSaveData */
    public void m_35950_(CompoundTag tag) {
        if (!tag.m_128441_("abilities")) return;
        CompoundTag a = tag.m_128469_("abilities");
        f_35934_ = a.m_128471_("invulnerable");
        f_35935_ = a.m_128471_("flying");
        f_35936_ = a.m_128471_("mayfly");
        f_35937_ = a.m_128471_("instabuild");
        if (a.m_128441_("flySpeed")) flyingSpeed = a.m_128457_("flySpeed");
    }
}
