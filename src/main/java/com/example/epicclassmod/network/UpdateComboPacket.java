/*
 * Holds a combo count and a damage value. The buffer constructor reads them in the order encode
 * writes them, combo first and then damage, and the getters expose them.
 */
package com.example.epicclassmod.network;

import net.minecraft.network.FriendlyByteBuf;

public class UpdateComboPacket {
    private final int combo;
    private final float damage;

    public UpdateComboPacket(int combo, float damage) {
        this.combo = combo;
        this.damage = damage;
    }

    /**
     * Must stay in step with encode, since both fields are read by position.
     */
    public UpdateComboPacket(FriendlyByteBuf buf) {
        this.combo = buf.m_130242_();
        this.damage = buf.readFloat();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(combo);
        buf.writeFloat(damage);
    }

    public int getCombo() {
        return combo;
    }

    public float getDamage() {
        return damage;
    }
}
