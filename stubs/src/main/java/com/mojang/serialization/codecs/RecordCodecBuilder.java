// Stand-in for DataFixerUpper's RecordCodecBuilder: a plain host stand-in, not the real library.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.Function;

/**
 * One field of a record codec: the field's map codec and the getter that reads it from the
 * record O. create(instance -> instance.group(...).apply(instance, constructor)) builds the codec.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).standinCodec().codec();
    }

    public MapCodec<F> standinCodec() {
        return codec;
    }

    /** Writes this field of input into prefix. */
    public <T> DataResult<Map<String, T>> standinEncode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
        return codec.encode(getter.apply(input), ops, prefix);
    }

    /** The messages of the failed results joined with "; ", or null when all succeeded. */
    public static String standinErrors(DataResult<?>... results) {
        StringBuilder errors = null;
        for (DataResult<?> result : results) {
            if (result.isError()) {
                if (errors == null) {
                    errors = new StringBuilder();
                } else {
                    errors.append("; ");
                }
                errors.append(result.error().orElseThrow().message());
            }
        }
        return errors == null ? null : errors.toString();
    }

    public static final class Instance<O> {
        public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }
    }
}
