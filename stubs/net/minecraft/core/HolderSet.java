// Stand-in for Minecraft's HolderSet: only what this mod calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

/** An ordered set of holders. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    /** direct: a set of exactly the given holders. */
    @SafeVarargs
    static <T> HolderSet<T> m_205809_(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return new HolderSet<T>() {
            @Override public Iterator<Holder<T>> iterator() { return list.iterator(); }
        };
    }
}
