// Stand-in for DataFixerUpper's RecordCodecBuilder: only what this mod calls.
package com.mojang.serialization.codecs;

import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

/** Builds a codec for a record O from its field codecs: create(inst -> inst.group(...).apply(inst, O::new)). */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {}

    private final MapCodec<F> decoder;

    private RecordCodecBuilder(MapCodec<F> decoder) { this.decoder = decoder; }

    /**
     * The getter is dropped in this stub, unlike DataFixerUpper, which keeps it to encode the
     * record, so records built here can only be decoded.
     */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec);
    }

    /** Maps the decoded field value (used by Products.P1.apply). */
    @SuppressWarnings("unchecked")
    public static <F extends K1, T, R> App<F, R> map(App<F, T> field, Function<T, R> function) {
        RecordCodecBuilder<Object, T> b = (RecordCodecBuilder<Object, T>) (Object) field;
        return (App<F, R>) (Object) new RecordCodecBuilder<Object, R>(obj -> b.decoder.decode(obj).map(function));
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        @SuppressWarnings("unchecked")
        RecordCodecBuilder<O, O> b = (RecordCodecBuilder<O, O>) builder.apply(new Instance<>());
        // Only decodes, while DataFixerUpper's codec from create also encodes.
        return (ops, input) -> {
            if (!input.isJsonObject()) return DataResult.error(() -> "Not a JSON object: " + input);
            return b.decoder.decode((JsonObject) input);
        };
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements Applicative.Mu {}

        public <T1> Products.P1<RecordCodecBuilder.Mu<O>, T1> group(App<RecordCodecBuilder.Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }
    }
}
