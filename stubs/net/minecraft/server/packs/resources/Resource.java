// Stand-in for Minecraft's Resource: only what this mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** One file of one pack (a classpath root or a data pack folder). */
public class Resource {
    private final URL url;

    public Resource(URL url) { this.url = url; }

    /** open: a fresh stream over the file's bytes. */
    public InputStream m_215507_() throws IOException { return url.openStream(); }

    @Override public String toString() { return url.toString(); }
}
