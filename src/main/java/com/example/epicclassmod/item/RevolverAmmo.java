package com.example.epicclassmod.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Western-revolver magazine state, persisted as an int in the stack's
 * "ecm_ammo". Every write is clamped to [0, {@link #capacity}].
 */
public final class RevolverAmmo {

    public static final int DEFAULT_MAX = 12;
    private static final String TAG_AMMO = "ecm_ammo";
    /** Set while a reload is in progress. */
    private static final String TAG_RELOADING = "ecm_reloading";
    /** Set while the player is aiming. */
    private static final String TAG_AIMING = "ecm_aiming";
    /** Set while Deadeye mode is active. */
    private static final String TAG_DEADEYE = "ecm_deadeye";
    /** Set while a Fan the Hammer is in progress. */
    private static final String TAG_FANNING = "EcmFanning";
    /** Slide-window bounds (server gameTime): SLIDE_OPEN opens it, SLIDE_UNTIL closes it. */
    private static final String TAG_SLIDE_OPEN = "ecm_slide_open";
    private static final String TAG_SLIDE_UNTIL = "ecm_slide_until";

    private RevolverAmmo() {}

    /** This gun's magazine size ({@link #DEFAULT_MAX} for items that aren't revolvers). */
    public static int capacity(ItemStack stack) {
        return stack.m_41720_() instanceof WesternRevolverItem gun ? gun.capacity() : DEFAULT_MAX;
    }

    /** Current rounds loaded. Uninitialised stacks read as full (new/unauthored guns). */
    public static int get(ItemStack stack) {
        int max = capacity(stack);
        CompoundTag tag = stack.m_41783_();
        // A missing tag reads as full, so a fresh stack can fire before any write; an explicit 0
        // still reads as empty.
        if (tag == null || !tag.m_128441_(TAG_AMMO)) return max;
        // The stored value is clamped again on read, because capacity can differ from the one in
        // force when it was written.
        return Mth.m_14045_(tag.m_128451_(TAG_AMMO), 0, max);
    }

    /** Writes the ammo count, clamped to [0, capacity(stack)]. */
    public static void set(ItemStack stack, int count) {
        // Creates the tag if absent. For example, set(stack, -3) stores 0 and set(stack, 99) on a
        // 12-round gun stores 12.
        stack.m_41784_().m_128405_(TAG_AMMO, Mth.m_14045_(count, 0, capacity(stack)));
    }

    /** Spend one round. Returns true if a round was available. */
    public static boolean consume(ItemStack stack) {
        int ammo = get(stack);
        // An empty gun is left untouched, so a failed consume never writes a tag.
        if (ammo <= 0) return false;
        set(stack, ammo - 1);
        return true;
    }

    public static void refill(ItemStack stack) {
        set(stack, capacity(stack));
    }

    /** @return true while a reload is in progress (gun is locked/busy). */
    public static boolean isReloading(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(TAG_RELOADING);
    }

    /** @return true while the player is aiming. */
    public static boolean isAiming(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(TAG_AIMING);
    }

    public static void setAiming(ItemStack stack, boolean aiming) {
        // An empty stack is skipped so that no tag is ever created on it.
        if (stack.m_41619_()) return;
        if (aiming) stack.m_41784_().m_128379_(TAG_AIMING, true);
        else {
            // Clearing removes the key rather than writing false, and never creates a tag on a
            // stack that has none.
            CompoundTag tag = stack.m_41783_();
            if (tag != null) tag.m_128473_(TAG_AIMING);
        }
    }

    /** @return true while a Fan the Hammer is in progress. */
    public static boolean isFanning(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(TAG_FANNING);
    }

    public static void setFanning(ItemStack stack, boolean on) {
        if (stack.m_41619_()) return;
        if (on) stack.m_41784_().m_128379_(TAG_FANNING, true);
        else {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) tag.m_128473_(TAG_FANNING);
        }
    }

    /** @return true while Deadeye mode is active. */
    public static boolean isDeadeye(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(TAG_DEADEYE);
    }

    public static void setDeadeye(ItemStack stack, boolean on) {
        if (stack.m_41619_()) return;
        if (on) stack.m_41784_().m_128379_(TAG_DEADEYE, true);
        else {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) tag.m_128473_(TAG_DEADEYE);
        }
    }

    /** Stores the slide window as game times; both bounds are inclusive. */
    public static void setSlideWindow(ItemStack stack, long openAt, long until) {
        // Both bounds are overwritten together, so a stale pair is never left half-replaced.
        if (stack.m_41619_()) return;
        CompoundTag tag = stack.m_41784_();
        tag.m_128356_(TAG_SLIDE_OPEN, openAt);
        tag.m_128356_(TAG_SLIDE_UNTIL, until);
    }

    /** Clears the slide window. */
    public static void clearSlide(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_(TAG_SLIDE_OPEN);
            tag.m_128473_(TAG_SLIDE_UNTIL);
        }
    }

    /** @return true only while gameTime lies inside the stored slide window. */
    public static boolean inSlideWindow(ItemStack stack, long gameTime) {
        CompoundTag tag = stack.m_41783_();
        // Only the closing bound is checked for presence; a missing opening bound reads as 0, so
        // the window counts as already open.
        if (tag == null || !tag.m_128441_(TAG_SLIDE_UNTIL)) return false;
        return gameTime >= tag.m_128454_(TAG_SLIDE_OPEN) && gameTime <= tag.m_128454_(TAG_SLIDE_UNTIL);
    }

    /** @return true while a slide window is stored but has not opened yet. */
    public static boolean slidePending(ItemStack stack, long gameTime) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TAG_SLIDE_OPEN)) return false;
        // Once gameTime reaches openAt this is false, and inSlideWindow takes over until `until`.
        return gameTime < tag.m_128454_(TAG_SLIDE_OPEN);
    }

    public static void setReloading(ItemStack stack, boolean reloading) {
        if (stack.m_41619_()) return;
        if (reloading) stack.m_41784_().m_128379_(TAG_RELOADING, true);
        else {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) tag.m_128473_(TAG_RELOADING);
        }
    }
}
