// Stand-in for Minecraft's I18n: only what this mod calls.
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public class I18n {
    // get(key, args): the translated text (the key itself when there is no language file)
    public static String m_118938_(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }
}
