// Stand-in for Minecraft's ConfirmLinkScreen: only what this mod calls.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.network.chat.Component;

// Asks before opening a web link; yes hands true to the callback.
public class ConfirmLinkScreen extends ConfirmScreen {
    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        // Only open and cancel are offered here. Vanilla also has a button that copies the link.
        super(callback,
                Component.m_237115_(trusted ? "chat.link.confirmTrusted" : "chat.link.confirm"),
                Component.m_237113_(url),
                Component.m_237115_("chat.link.open"),
                Component.m_237115_("gui.cancel"));
    }
}
