// Stand-in for Minecraft's User: only what this mod calls.
package net.minecraft.client;

public class User {
    /**
     * Only the name is kept here; Minecraft's User also holds the session's UUID and access token.
     */
    private final String name;

    User(String name) {
        this.name = name;
    }

    // getName
    public String m_92546_() {
        return name;
    }
}
