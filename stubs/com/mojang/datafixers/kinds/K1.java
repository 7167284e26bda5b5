// Stand-in for DataFixerUpper's K1: only what this mod calls.
package com.mojang.datafixers.kinds;

/** Marker for a one-parameter type constructor. */
public interface K1 {
}
