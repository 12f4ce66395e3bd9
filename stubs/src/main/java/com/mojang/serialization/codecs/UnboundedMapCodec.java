// Stand-in for DataFixerUpper's UnboundedMapCodec: a map of any keys, written as the format's map.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UnboundedMapCodec<K, V> implements Codec<Map<K, V>> {
    private final Codec<K> keyCodec;
    private final Codec<V> elementCodec;

    public UnboundedMapCodec(Codec<K> keyCodec, Codec<V> elementCodec) {
        this.keyCodec = keyCodec;
        this.elementCodec = elementCodec;
    }

    @Override
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
        Map<String, T> out = new LinkedHashMap<>();
        for (Map.Entry<K, V> e : input.entrySet()) {
            DataResult<String> k = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
            DataResult<T> v = elementCodec.encodeStart(ops, e.getValue());
            if (k.result().isEmpty()) return DataResult.error(() -> k.error().get());
            if (v.result().isEmpty()) return v;
            out.put(k.getOrThrow(), v.getOrThrow());
        }
        return DataResult.success(ops.createMap(out));
    }

    @Override
    public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(entries -> {
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<String, T> e : entries.entrySet()) {
                DataResult<K> k = keyCodec.parse(ops, ops.createString(e.getKey()));
                DataResult<V> v = elementCodec.parse(ops, e.getValue());
                // The first bad entry ends the parse here, while DataFixerUpper's map codec reads
                // every entry, joins the errors and keeps the good entries as a partial result.
                if (k.result().isEmpty()) return DataResult.error(() -> k.error().get());
                if (v.result().isEmpty()) return DataResult.error(() -> e.getKey() + ": " + v.error().get());
                out.put(k.getOrThrow(), v.getOrThrow());
            }
            return DataResult.<Map<K, V>>success(Collections.unmodifiableMap(out));
        });
    }
}
