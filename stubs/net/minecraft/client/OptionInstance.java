// Stand-in for Minecraft's OptionInstance: only what this mod calls.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    OptionInstance(T value) {
        this.value = value;
    }

    // get
    public T m_231551_() {
        return value;
    }
}
