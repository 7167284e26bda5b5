// Stand-in for Minecraft's Stat: only what this mod calls.
package net.minecraft.stats;

/** One counted statistic: a kind (e.g. item used) and its value (the item). */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() { return type + ":" + value; }
}
