// Stand-in for Forge's RegisterKeyMappingsEvent: only what this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;

public class RegisterKeyMappingsEvent extends net.minecraftforge.eventbus.api.Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    // Adds the mapping to the options (the controls list).
    public void register(KeyMapping key) {
        options.keyMappings.add(key);
    }
}
