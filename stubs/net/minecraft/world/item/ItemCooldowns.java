// Stand-in for Minecraft's ItemCooldowns: only what this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-item use cooldowns of a player, counted in its ticks. */
public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>(); // item -> {start, end}
    private int tickCount;

    public void m_41524_(Item item, int ticks) { cooldowns.put(item, new int[] {tickCount, tickCount + ticks}); } // addCooldown

    /** host: isOnCooldown - the client checks it before using an item. */
    public boolean m_41519_(Item item) { return m_41521_(item, 0f) > 0f; }

    /** getCooldownPercent: 1 at the start, 0 when over. */
    public float m_41521_(Item item, float partial) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0f;
        float total = c[1] - c[0];
        float left = c[1] - (tickCount + partial);
        return total <= 0 ? 0f : Math.max(0f, Math.min(1f, left / total));
    }

    /** tick */
    public void m_41518_() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }
}
