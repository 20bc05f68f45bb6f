// Stand-in for DataFixerUpper's Codec: a plain host stand-in, not the real library.
package com.mojang.serialization;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/** Encodes values of A into any format T (through its DynamicOps) and decodes them back. */
public interface Codec<A> {
    Codec<Integer> INT = number("int", Number::intValue);
    Codec<Long> LONG = number("long", Number::longValue);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /**
     * A map field that may be absent: a missing field decodes to defaultValue, and a value equal to
     * defaultValue is not written. A present field that does not decode is an error.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(defaultValue);
                }
                return codec.parse(ops, value).mapError(message -> name + ": " + message);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> prefix) {
                if (Objects.equals(value, defaultValue)) {
                    return DataResult.success(prefix);
                }
                return codec.encodeStart(ops, value).map(encoded -> {
                    prefix.put(name, encoded);
                    return prefix;
                });
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + codec + "]";
            }
        };
    }

    private static <N extends Number> Codec<N> number(String name, Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N input) {
                return DataResult.success(ops.createNumeric(input));
            }

            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
