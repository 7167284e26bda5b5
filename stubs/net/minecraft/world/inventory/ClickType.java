// Stand-in for Minecraft's ClickType: only what this mod calls.
package net.minecraft.world.inventory;

/** How a slot was clicked: plain pickup/place, or shift-click. */
public enum ClickType {
    /**
     * Minecraft's ClickType also has SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL.
     */
    PICKUP, QUICK_MOVE
}
