// Stand-in for Minecraft's AttributeInstance: only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** Base value plus modifiers: additions, then multiply-base on the sum, then multiply-total. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Consumer<AttributeInstance> onDirty;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new LinkedHashSet<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.m_22082_();
    }

    public Attribute m_22099_() { return attribute; }   // getAttribute
    public double m_22115_() { return baseValue; }      // getBaseValue

    public void m_22100_(double value) {                // setBaseValue
        if (value != baseValue) { baseValue = value; onDirty.accept(this); }
    }
    public double getBaseValue() { return m_22115_(); }
    public void setBaseValue(double value) { m_22100_(value); }

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); } // getModifier
    public Collection<AttributeModifier> m_22122_() { return java.util.List.copyOf(modifiers.values()); } // getModifiers

    private void add(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.m_22209_(), m) != null)
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        onDirty.accept(this);
    }

    public void m_22118_(AttributeModifier m) { add(m); }                           // addTransientModifier
    public void m_22125_(AttributeModifier m) { add(m); permanent.add(m.m_22209_()); } // addPermanentModifier

    public void m_22120_(UUID id) {                                                  // removeModifier(UUID)
        if (modifiers.remove(id) != null) { permanent.remove(id); onDirty.accept(this); }
    }

    public void m_22130_(AttributeModifier m) { m_22120_(m.m_22209_()); }            // removeModifier

    public double getValue() { return m_22135_(); }

    public double m_22135_() {                                                       // getValue
        double v = baseValue;
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) v += m.m_22218_();
        double out = v;
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) out += v * m.m_22218_();
        for (AttributeModifier m : modifiers.values())
            if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) out *= 1.0 + m.m_22218_();
        return attribute.m_6740_(out);
    }

    /** save: base value and the permanent modifiers. */
    CompoundTag m_22136_() {
        CompoundTag tag = new CompoundTag();
        // Vanilla also writes the attribute's registry id under Name and leaves out Modifiers when
        // there is no permanent modifier; this stub writes no id and always writes Modifiers.
        tag.m_128347_("Base", baseValue);
        ListTag list = new ListTag();
        for (UUID id : permanent) {
            AttributeModifier m = modifiers.get(id);
            CompoundTag mt = new CompoundTag();
            mt.m_128362_("UUID", id);
            mt.m_128359_("Name", m.m_22214_());
            mt.m_128347_("Amount", m.m_22218_());
            mt.m_128405_("Operation", m.m_22217_().m_22235_());
            list.add(mt);
        }
        tag.m_128365_("Modifiers", list);
        return tag;
    }

    /** load: the reverse of m_22136_; transient modifiers are dropped. */
    void m_22138_(CompoundTag tag) {
        baseValue = tag.m_128459_("Base");
        modifiers.clear();
        permanent.clear();
        ListTag list = tag.m_128437_("Modifiers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag mt = list.m_128728_(i);
            AttributeModifier m = new AttributeModifier(mt.m_128342_("UUID"), mt.m_128461_("Name"),
                    mt.m_128459_("Amount"), AttributeModifier.Operation.m_22236_(mt.m_128451_("Operation")));
            modifiers.put(m.m_22209_(), m);
            permanent.add(m.m_22209_());
        }
        onDirty.accept(this);
    }
}
