// Stand-in for DataFixerUpper's Codec: encodes and decodes a value through any DynamicOps.
package com.mojang.serialization;

import com.mojang.serialization.codecs.UnboundedMapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer v) {
            return DataResult.success(ops.createInt(v));
        }

        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };

    Codec<Long> LONG = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long v) {
            return DataResult.success(ops.createLong(v));
        }

        public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }
    };

    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String v) {
            return DataResult.success(ops.createString(v));
        }

        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    static <K, V> UnboundedMapCodec<K, V> unboundedMap(Codec<K> keys, Codec<V> values) {
        return new UnboundedMapCodec<>(keys, values);
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> list) {
                List<T> out = new ArrayList<>();
                for (A a : list) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (r.result().isEmpty()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }

            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> out = new ArrayList<>();
                    for (T t : items) {
                        DataResult<A> r = element.parse(ops, t);
                        // Stops at the first element that fails. DataFixerUpper's list codec goes
                        // on through the rest and returns the good elements as a partial result
                        // alongside the error.
                        if (r.result().isEmpty()) return r.map(List::of);
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        };
    }

    /** A field that may be absent: it decodes to dflt when missing, and is always written. */
    default MapCodec<A> optionalFieldOf(String name, A dflt) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            // DataFixerUpper leaves the field out when the value equals the default; this stub
            // writes it whatever the value.
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return codec.encodeStart(ops, input).map(t -> {
                    out.put(name, t);
                    return out;
                });
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T t = input.get(name);
                if (t == null) return DataResult.success(dflt);
                DataResult<A> r = codec.parse(ops, t);
                return r.result().isPresent() ? r : DataResult.error(() -> name + ": " + r.error().get());
            }
        };
    }
}
