// Stand-in for Minecraft's Brain: only what this mod calls.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** Memories of a living entity, each with an optional time to live in ticks. */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> values = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> ttl = new HashMap<>();

    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ticks) { // setMemoryWithExpiry
        if (value == null) { m_21936_(type); return; }
        values.put(type, value);
        ttl.put(type, ticks);
    }

    public <U> void m_21936_(MemoryModuleType<U> type) { values.remove(type); ttl.remove(type); } // eraseMemory

    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) { return Optional.ofNullable((U) values.get(type)); } // getMemory

    /** tick: counts every timed memory down and forgets it when it runs out. */
    public void m_21865_() {
        ttl.replaceAll((k, v) -> v - 1);
        ttl.entrySet().removeIf(e -> {
            if (e.getValue() > 0) return false;
            values.remove(e.getKey());
            return true;
        });
    }
}
