// Stand-in for Minecraft's MultiPackResourceManager: only what this mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * The resources of one pack type: each classpath root that holds the type's folder ("data" or
 * "assets") is one pack (the mod's), then each given pack folder on top, the last one highest;
 * a file's id is namespace:path under the type's folder.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final String root;
    private final List<Path> packs;

    /**
     * Unlike Minecraft's MultiPackResourceManager, which reads only the packs it is given, this
     * stub also treats each classpath root that holds the type's folder as a pack, placed beneath
     * the given folders.
     */
    public MultiPackResourceManager(PackType type, List<Path> packs) {
        this.root = type.m_10305_();
        this.packs = List.copyOf(packs);
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : MultiPackResourceManager.class.getClassLoader();
    }

    @Override
    public List<Resource> m_213829_(ResourceLocation id) {
        String path = root + "/" + id.m_135827_() + "/" + id.m_135815_();
        List<Resource> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader().getResources(path);
            while (urls.hasMoreElements()) {
                URL u = urls.nextElement();
                out.add(new Resource(u));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Collections.reverse(out); // the first classpath root wins, so it goes on top
        for (Path pack : packs) {
            Path file = pack.resolve(path);
            if (Files.isRegularFile(file)) out.add(new Resource(toUrl(file)));
        }
        return out;
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        try {
            List<URL> roots = Collections.list(loader().getResources(root));
            Collections.reverse(roots); // later roots first, so earlier ones overwrite them
            for (Path pack : packs) if (Files.isDirectory(pack.resolve(root))) roots.add(toUrl(pack.resolve(root)));
            for (URL r : roots) {
                for (String rel : listFiles(r)) { // rel = namespace/path...
                    int slash = rel.indexOf('/');
                    if (slash <= 0) continue;
                    String ns = rel.substring(0, slash), path = rel.substring(slash + 1);
                    if (!path.startsWith(folder + "/")) continue;
                    ResourceLocation id = ResourceLocation.m_135820_(ns + ":" + path);
                    if (id == null || !filter.test(id)) continue;
                    URL file = new URL(r.toString().endsWith("/") ? r + rel : r + "/" + rel);
                    out.put(id, new Resource(file));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static URL toUrl(Path p) {
        try { return p.toUri().toURL(); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Every file below a root folder URL, as paths relative to it. */
    private static List<String> listFiles(URL folder) throws IOException {
        List<String> out = new ArrayList<>();
        if ("file".equals(folder.getProtocol())) {
            Path base;
            try { base = Paths.get(folder.toURI()); } catch (java.net.URISyntaxException e) { throw new IOException(e); }
            try (Stream<Path> s = Files.walk(base)) {
                s.filter(Files::isRegularFile).forEach(p -> out.add(base.relativize(p).toString().replace('\\', '/')));
            }
        } else if ("jar".equals(folder.getProtocol())) {
            URLConnection c = folder.openConnection();
            if (c instanceof JarURLConnection jc) {
                String prefix = jc.getEntryName() == null ? "" : jc.getEntryName().replaceAll("/?$", "/");
                JarFile jar = jc.getJarFile();
                for (JarEntry e : Collections.list(jar.entries())) {
                    if (!e.isDirectory() && e.getName().startsWith(prefix)) out.add(e.getName().substring(prefix.length()));
                }
            }
        }
        return out;
    }
}
