// Stand-in for Minecraft's VillagerProfession: only what this mod calls.
package net.minecraft.world.entity.npc;

public class VillagerProfession {
    public static final VillagerProfession f_35585_ = new VillagerProfession("none");      // NONE
    public static final VillagerProfession f_35594_ = new VillagerProfession("librarian"); // LIBRARIAN

    private final String name;

    private VillagerProfession(String name) { this.name = name; }

    // The profession of an id such as "minecraft:librarian" (NONE when unknown), as the VillagerData tag names it.
    static VillagerProfession byId(String id) {
        // Any id but librarian gives NONE here.
        return id.replace("minecraft:", "").equals(f_35594_.name) ? f_35594_ : f_35585_;
    }

    @Override
    public String toString() { return name; }
}
