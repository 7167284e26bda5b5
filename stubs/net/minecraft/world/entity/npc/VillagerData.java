// Stand-in for Minecraft's VillagerData: only what this mod calls.
package net.minecraft.world.entity.npc;

/** A villager's profession and trade level (1..5). */
public class VillagerData {
    private final VillagerProfession profession;
    private final int level;

    public VillagerData(VillagerProfession profession, int level) {
        this.profession = profession;
        this.level = Math.max(1, level);
    }

    public VillagerProfession m_35571_() { return profession; } // getProfession
    public int m_35576_() { return level; }                     // getLevel
}
