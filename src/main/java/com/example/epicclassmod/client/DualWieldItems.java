/*
 * Decides which held stacks get dual-wield treatment: only non-empty stacks whose item is a
 * WesternRevolverItem.
 */
package com.example.epicclassmod.client;

import com.example.epicclassmod.item.WesternRevolverItem;

import net.minecraft.world.item.ItemStack;

public final class DualWieldItems {
  private DualWieldItems() {}
  /** 双持效果白名单：西部手枪是唯一双持对象 */
  public static boolean isDualWield(ItemStack stack) {
    return !stack.m_41619_() && stack.m_41720_() instanceof WesternRevolverItem;
  }
}
