// Stand-in for Minecraft's GoalSelector: only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Goals by priority (lower runs first). Each tick: running goals that can no longer continue stop;
 * then each idle goal that can be used starts, unless a running goal of better or equal priority
 * holds one of its flags; running goals of worse priority holding a shared flag are stopped for it.
 * Running goals then tick.
 */
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;
        Entry(int priority, Goal goal) { this.priority = priority; this.goal = goal; }
    }

    public void m_25352_(int priority, Goal goal) { // addGoal
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void m_25363_(Goal goal) { // removeGoal
        goals.removeIf(e -> {
            if (e.goal != goal) return false;
            if (e.running) e.goal.m_8041_();
            return true;
        });
    }

    /** tick */
    public void m_25373_() {
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running && !e.goal.m_8045_()) { e.running = false; e.goal.m_8041_(); }
        }
        for (Entry e : new ArrayList<>(goals)) {
            if (e.running || !goals.contains(e) || !e.goal.m_8036_()) continue;
            boolean blocked = false;
            for (Entry o : goals) {
                // Unlike the game, no flag can be disabled, and every running goal can be
                // displaced.
                if (o.running && o.priority <= e.priority && shares(o.goal, e.goal)) { blocked = true; break; }
            }
            if (blocked) continue;
            for (Entry o : goals) {
                if (o.running && shares(o.goal, e.goal)) { o.running = false; o.goal.m_8041_(); }
            }
            e.running = true;
            e.goal.m_8056_();
        }
        for (Entry e : new ArrayList<>(goals)) if (e.running) e.goal.m_8037_();
    }

    private static boolean shares(Goal a, Goal b) {
        for (Goal.Flag f : a.m_7684_()) if (b.m_7684_().contains(f)) return true;
        return false;
    }
}
