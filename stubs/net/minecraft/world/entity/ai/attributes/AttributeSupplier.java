// Stand-in for Minecraft's AttributeSupplier: only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The default attribute set of an entity type: which attributes it has and their base values. */
public class AttributeSupplier {
    private final Map<Attribute, Double> baseValues;

    AttributeSupplier(Map<Attribute, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    /** createInstance: null when the type does not have this attribute. */
    AttributeInstance m_22250_(java.util.function.Consumer<AttributeInstance> onDirty, Attribute a) {
        Double base = baseValues.get(a);
        if (base == null) return null;
        AttributeInstance inst = new AttributeInstance(a, onDirty);
        inst.m_22100_(base);
        return inst;
    }

    public static Builder m_22244_() { return new Builder(); } // builder

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder m_22266_(Attribute a) { values.put(a, a.m_22082_()); return this; } // add
        public Builder m_22268_(Attribute a, double base) { values.put(a, base); return this; } // add with base
        /**
         * This builder stays usable after build; the game's refuses further changes once built.
         */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); } // build
    }
}
