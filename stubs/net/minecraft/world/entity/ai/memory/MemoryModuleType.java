// Stand-in for Minecraft's MemoryModuleType: only what this mod calls.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.util.Unit;
import net.minecraft.world.entity.LivingEntity;

/** A kind of brain memory; the value type is the type parameter. */
public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>("attack_target");
    public static final MemoryModuleType<java.util.UUID> f_26334_ = new MemoryModuleType<>("angry_at");
    public static final MemoryModuleType<LivingEntity> f_26370_ = new MemoryModuleType<>("nearest_attackable");
    public static final MemoryModuleType<Boolean> f_26371_ = new MemoryModuleType<>("universal_anger");
    public static final MemoryModuleType<Unit> f_217770_ = new MemoryModuleType<>("dig_cooldown");

    private final String name;

    private MemoryModuleType(String name) { this.name = name; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
