// Stand-in for Minecraft's FoodData: only what this mod calls.
package net.minecraft.world.food;

/** A player's hunger: the food level 0..20 (hunger does not drain in the stand-in). */
public class FoodData {
    /**
     * No saturation or exhaustion, unlike Minecraft.
     */
    private int foodLevel = 20;

    public int m_38702_() { return foodLevel; } // getFoodLevel
}
