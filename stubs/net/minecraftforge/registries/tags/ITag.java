// Stand-in for Forge's ITag: only what this mod calls.
package net.minecraftforge.registries.tags;

import java.util.stream.Stream;

public interface ITag<V> extends Iterable<V> {
    Stream<V> stream();
}
