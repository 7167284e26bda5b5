// Stand-in for DataFixerUpper's Applicative: only what this mod calls.
package com.mojang.datafixers.kinds;

/** Marker for the builder instance that combines App values of F. */
public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu {}
}
