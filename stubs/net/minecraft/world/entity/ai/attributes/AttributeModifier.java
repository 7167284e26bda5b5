// Stand-in for Minecraft's AttributeModifier: only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID m_22209_() { return id; }              // getId
    public String m_22214_() { return name; }          // getName
    public double m_22218_() { return amount; }        // getAmount
    public Operation m_22217_() { return operation; }  // getOperation

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof AttributeModifier m && id.equals(m.id));
    }

    @Override
    public int hashCode() { return id.hashCode(); }

    @Override
    public String toString() { return "AttributeModifier{" + amount + ", " + operation + ", " + name + ", " + id + "}"; }

    public enum Operation {
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL;

        public int m_22235_() { return ordinal(); } // toValue
        /**
         * Out-of-range ids throw ArrayIndexOutOfBoundsException here, where Minecraft throws
         * IllegalArgumentException.
         */
        public static Operation m_22236_(int id) { return values()[id]; } // fromValue
    }
}
