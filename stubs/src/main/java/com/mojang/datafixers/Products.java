// Stand-in for DataFixerUpper's Products: a plain host stand-in, not the real library.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

/** Groups of record fields (RecordCodecBuilder.Instance.group) waiting for their constructor. */
public final class Products {
    private Products() {
    }

    public static final class P4<O, T1, T2, T3, T4> {
        private final RecordCodecBuilder<O, T1> t1;
        private final RecordCodecBuilder<O, T2> t2;
        private final RecordCodecBuilder<O, T3> t3;
        private final RecordCodecBuilder<O, T4> t4;

        public P4(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
        }

        /** The record codec: decodes the four fields (reporting every failing one) and calls function. */
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, Function4<T1, T2, T3, T4, O> function) {
            MapCodec<O> codec = new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                    DataResult<T1> r1 = t1.standinCodec().decode(ops, input);
                    DataResult<T2> r2 = t2.standinCodec().decode(ops, input);
                    DataResult<T3> r3 = t3.standinCodec().decode(ops, input);
                    DataResult<T4> r4 = t4.standinCodec().decode(ops, input);
                    String errors = RecordCodecBuilder.standinErrors(r1, r2, r3, r4);
                    if (errors != null) {
                        return DataResult.error(() -> errors);
                    }
                    return DataResult.success(function.apply(r1.getOrThrow(), r2.getOrThrow(), r3.getOrThrow(), r4.getOrThrow()));
                }

                @Override
                public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
                    return t1.standinEncode(input, ops, prefix)
                            .flatMap(map -> t2.standinEncode(input, ops, map))
                            .flatMap(map -> t3.standinEncode(input, ops, map))
                            .flatMap(map -> t4.standinEncode(input, ops, map));
                }

                @Override
                public String toString() {
                    return "RecordCodec[" + t1.standinCodec() + ", " + t2.standinCodec() + ", " + t3.standinCodec() + ", " + t4.standinCodec() + "]";
                }
            };
            // Gives the finished builder straight back, unlike DataFixerUpper, where P4 holds App
            // values and apply returns an App that the Instance unwraps into the record builder.
            return RecordCodecBuilder.of(o -> o, codec);
        }
    }
}
