// Stand-in for Minecraft's DamageType: only what this mod calls.
package net.minecraft.world.damagesource;

/** A kind of damage, named by its message id. */
public record DamageType(String f_268677_) {} // msgId
