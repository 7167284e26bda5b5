// Stand-in for DataFixerUpper's Products: only what this mod calls.
package com.mojang.datafixers;

import java.util.function.Function;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public interface Products {
    /** One grouped field; apply builds the record from it. */
    final class P1<F extends K1, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) { this.t1 = t1; }

        public <R> App<F, R> apply(Applicative<F, ?> instance, Function<T1, R> function) {
            // The instance argument is ignored here; DataFixerUpper maps through instance.map.
            return RecordCodecBuilder.map(t1, function);
        }
    }
}
