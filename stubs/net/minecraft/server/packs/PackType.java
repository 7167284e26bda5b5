// Stand-in for Minecraft's PackType: only what this mod calls.
package net.minecraft.server.packs;

/** Client assets or server data: the root folder their files live under. */
public enum PackType {
    CLIENT_RESOURCES("assets"), SERVER_DATA("data");

    private final String directory;

    PackType(String directory) { this.directory = directory; }

    public String m_10305_() { return directory; } // getDirectory
}
