// Stand-in for Minecraft's VillagerProfession: only what this mod calls.
package net.minecraft.world.entity.npc;

public class VillagerProfession {
    public static final VillagerProfession f_35585_ = new VillagerProfession("none");      // NONE
    public static final VillagerProfession f_35594_ = new VillagerProfession("librarian"); // LIBRARIAN

    private final String name;

    private VillagerProfession(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
