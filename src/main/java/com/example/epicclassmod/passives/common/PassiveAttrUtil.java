/*
 * Static helpers that keep at most one modifier per UUID on an AttributeInstance and do nothing
 * when the instance is null.
 */
package com.example.epicclassmod.passives.common;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Helpers de atributos com modificadores transitórios seguros. */
public final class PassiveAttrUtil {
    private PassiveAttrUtil() {}

    /**
     * Replaces the existing modifier only when its amount or operation differs, so a changed name
     * alone keeps the old modifier.
     */
    public static void ensurePermanent(AttributeInstance inst, UUID id, String name,
                                       double value, AttributeModifier.Operation op) {
        if (inst == null) return;
        AttributeModifier cur = inst.m_22111_(id);
        if (cur != null) {
            if (cur.m_22218_() != value || cur.m_22217_() != op) {
                inst.m_22120_(id);
                inst.m_22125_(new AttributeModifier(id, name, value, op));
            }
        } else {
            inst.m_22125_(new AttributeModifier(id, name, value, op));
        }
    }

    /**
     * Adds only when the id is absent, and an existing modifier keeps its old value and operation
     * even when different arguments are passed.
     */
    public static void ensureTransient(AttributeInstance inst, UUID id, String name,
                                       double value, AttributeModifier.Operation op) {
        if (inst == null) return;
        if (inst.m_22111_(id) == null) {
            inst.m_22118_(new AttributeModifier(id, name, value, op));
        }
    }

    /**
     * Removes by id, and an absent id or a null instance makes it a no-op, so repeated calls are
     * harmless.
     */
    public static void remove(AttributeInstance inst, UUID id) {
        if (inst == null) return;
        if (inst.m_22111_(id) != null) {
            inst.m_22120_(id);
        }
    }
}
