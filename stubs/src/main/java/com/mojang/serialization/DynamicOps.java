// Stand-in for DataFixerUpper's DynamicOps: how a codec builds and reads values of one data format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createNumeric(Number n);

    T createString(String s);

    T createList(List<T> items);

    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);

    default T createInt(int v) {
        return createNumeric(v);
    }

    default T createLong(long v) {
        return createNumeric(v);
    }

    /** The same data rebuilt in another format. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        // DataFixerUpper leaves convertTo to each format, but this default tries map, list,
        // number, then string, and throws IllegalStateException when none of them reads.
        Map<String, T> map = getMap(input).result().orElse(null);
        if (map != null) {
            Map<String, U> m = new LinkedHashMap<>();
            map.forEach((k, v) -> m.put(k, convertTo(out, v)));
            return out.createMap(m);
        }
        List<T> list = getList(input).result().orElse(null);
        if (list != null) {
            List<U> l = new ArrayList<>();
            for (T v : list) l.add(convertTo(out, v));
            return out.createList(l);
        }
        Number n = getNumberValue(input).result().orElse(null);
        if (n != null) return out.createNumeric(n);
        return out.createString(getStringValue(input).getOrThrow());
    }
}
