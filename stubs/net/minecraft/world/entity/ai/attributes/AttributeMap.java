// Stand-in for Minecraft's AttributeMap: only what this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraftforge.registries.ForgeRegistries;

/** An entity's attribute instances, created from its type's supplier on first use. */
public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /**
     * This does nothing here; the game records changed client-syncable instances so they get sent
     * to clients.
     */
    private void onDirty(AttributeInstance inst) {}

    /** getInstance: null when this entity has no such attribute. */
    public AttributeInstance m_22146_(Attribute a) {
        AttributeInstance inst = instances.get(a);
        if (inst == null) {
            inst = supplier.m_22250_(this::onDirty, a);
            if (inst != null) instances.put(a, inst);
        }
        return inst;
    }

    public double m_22181_(Attribute a) {                                   // getValue
        AttributeInstance inst = m_22146_(a);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + a.m_22087_());
        return inst.m_22135_();
    }

    /** getSyncableAttributes: the client-synced attributes in use. */
    public Collection<AttributeInstance> m_22170_() {
        return instances.values().stream().filter(i -> i.m_22099_().m_22086_()).toList();
    }

    /** save: every instance keyed by its registry id. */
    public ListTag m_22180_() {
        ListTag list = new ListTag();
        for (AttributeInstance inst : instances.values()) {
            var key = ForgeRegistries.ATTRIBUTES.getKey(inst.m_22099_());
            if (key == null) continue;
            CompoundTag t = inst.m_22136_();
            t.m_128359_("Name", key.toString());
            list.add(t);
        }
        return list;
    }

    /** load: the reverse of m_22180_, for attributes this entity has. */
    public void m_22168_(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            var key = net.minecraft.resources.ResourceLocation.m_135820_(t.m_128461_("Name"));
            Attribute a = key == null ? null : ForgeRegistries.ATTRIBUTES.getValue(key);
            AttributeInstance inst = a == null ? null : m_22146_(a);
            if (inst != null) inst.m_22138_(t);
        }
    }
}
