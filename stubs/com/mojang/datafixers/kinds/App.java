// Stand-in for DataFixerUpper's App: only what this mod calls.
package com.mojang.datafixers.kinds;

/** A value of type A inside the type constructor F (F is a marker such as RecordCodecBuilder.Mu). */
public interface App<F extends K1, A> {
}
