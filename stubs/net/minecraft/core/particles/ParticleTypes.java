// Stand-in for Minecraft's ParticleTypes: only what this mod calls.
package net.minecraft.core.particles;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistry;

/** The vanilla particle types the mod spawns, registered under their vanilla ids. */
public class ParticleTypes {
    /**
     * Every type here is built with the bare constructor, whereas vanilla's SimpleParticleType
     * also takes a flag that lets it bypass the client's particle limit.
     */
    public static final SimpleParticleType f_123744_ = register("flame", new SimpleParticleType());
    public static final SimpleParticleType f_123745_ = register("soul_fire_flame", new SimpleParticleType());
    public static final SimpleParticleType f_123746_ = register("soul", new SimpleParticleType());
    public static final SimpleParticleType f_123747_ = register("flash", new SimpleParticleType());
    public static final SimpleParticleType f_123748_ = register("happy_villager", new SimpleParticleType());
    public static final SimpleParticleType f_123749_ = register("composter", new SimpleParticleType());
    public static final SimpleParticleType f_123750_ = register("heart", new SimpleParticleType());
    public static final SimpleParticleType f_123753_ = register("item_slime", new SimpleParticleType());
    public static final SimpleParticleType f_123755_ = register("large_smoke", new SimpleParticleType());
    public static final SimpleParticleType f_123756_ = register("lava", new SimpleParticleType());
    public static final SimpleParticleType f_123759_ = register("poof", new SimpleParticleType());
    public static final SimpleParticleType f_123760_ = register("portal", new SimpleParticleType());
    public static final SimpleParticleType f_123762_ = register("smoke", new SimpleParticleType());
    public static final SimpleParticleType f_123765_ = register("squid_ink", new SimpleParticleType());
    public static final SimpleParticleType f_123766_ = register("sweep_attack", new SimpleParticleType());
    public static final SimpleParticleType f_123767_ = register("totem_of_undying", new SimpleParticleType());
    public static final SimpleParticleType f_123769_ = register("splash", new SimpleParticleType());
    public static final SimpleParticleType f_123771_ = register("witch", new SimpleParticleType());
    public static final SimpleParticleType f_123789_ = register("reverse_portal", new SimpleParticleType());
    public static final SimpleParticleType f_123792_ = register("angry_villager", new SimpleParticleType());
    public static final SimpleParticleType f_123795_ = register("bubble", new SimpleParticleType());
    public static final SimpleParticleType f_123796_ = register("cloud", new SimpleParticleType());
    public static final SimpleParticleType f_123797_ = register("crit", new SimpleParticleType());
    public static final SimpleParticleType f_123798_ = register("damage_indicator", new SimpleParticleType());
    public static final SimpleParticleType f_123799_ = register("dragon_breath", new SimpleParticleType());
    public static final SimpleParticleType f_123804_ = register("falling_water", new SimpleParticleType());
    public static final SimpleParticleType f_123808_ = register("enchanted_hit", new SimpleParticleType());
    public static final SimpleParticleType f_123809_ = register("enchant", new SimpleParticleType());
    public static final SimpleParticleType f_123810_ = register("end_rod", new SimpleParticleType());
    public static final SimpleParticleType f_123812_ = register("explosion_emitter", new SimpleParticleType());
    public static final SimpleParticleType f_123813_ = register("explosion", new SimpleParticleType());
    public static final SimpleParticleType f_123815_ = register("firework", new SimpleParticleType());
    public static final SimpleParticleType f_175821_ = register("snowflake", new SimpleParticleType());
    public static final SimpleParticleType f_175827_ = register("glow", new SimpleParticleType());
    public static final SimpleParticleType f_175828_ = register("wax_on", new SimpleParticleType());
    public static final SimpleParticleType f_175830_ = register("electric_spark", new SimpleParticleType());
    public static final SimpleParticleType f_175834_ = register("small_flame", new SimpleParticleType());
    public static final SimpleParticleType f_235898_ = register("sculk_soul", new SimpleParticleType());
    /** BLOCK */
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<>());

    /**
     * Takes the type ready-made, so nothing here supplies the codec or deserializer that vanilla
     * attaches to each type, block included, for sending and parsing its options.
     */
    private static <T extends ParticleType<?>> T register(String id, T type) {
        ForgeRegistry.byKey(Registries.f_256890_).register(new ResourceLocation("minecraft", id), type);
        return type;
    }
}
