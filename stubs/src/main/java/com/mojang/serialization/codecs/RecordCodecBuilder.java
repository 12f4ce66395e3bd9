// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record's codec from its fields' codecs and getters.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Either one field (codec + getter of O) or several builders joined by a constructor. */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {
    }

    private final MapCodec<F> field;
    private final Function<O, F> getter;
    private final List<RecordCodecBuilder<O, ?>> parts;
    private final Function<Object[], F> build;

    private RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter, List<RecordCodecBuilder<O, ?>> parts,
                               Function<Object[], F> build) {
        this.field = field;
        this.getter = getter;
        this.parts = parts;
        this.build = build;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> field) {
        return new RecordCodecBuilder<>(field, getter, List.of(), null);
    }

    private static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> app) {
        return (RecordCodecBuilder<O, F>) app;
    }

    private <T> DataResult<Map<String, T>> encode(O value, DynamicOps<T> ops, Map<String, T> out) {
        if (field != null) return field.encode(getter.apply(value), ops, out);
        for (RecordCodecBuilder<O, ?> p : parts) {
            DataResult<Map<String, T>> r = p.encode(value, ops, out);
            // Encoding stops at the first field that fails, while DataFixerUpper's record codec
            // goes on through the other fields and joins their error messages.
            if (r.result().isEmpty()) return r;
        }
        return DataResult.success(out);
    }

    private <T> DataResult<F> decode(DynamicOps<T> ops, Map<String, T> input) {
        if (field != null) return field.decode(ops, input);
        Object[] values = new Object[parts.size()];
        for (int k = 0; k < values.length; k++) {
            DataResult<?> r = parts.get(k).decode(ops, input);
            // Decoding likewise returns only the first failing field's error, with no partial
            // result, where DataFixerUpper reports the errors of all failing fields together.
            if (r.result().isEmpty()) return DataResult.error(() -> r.error().get());
            values[k] = r.getOrThrow();
        }
        return DataResult.success(build.apply(values));
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> b = unbox(builder.apply(new Instance<>()));
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, O value) {
                return b.encode(value, ops, new LinkedHashMap<>()).map(ops::createMap);
            }

            public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(m -> b.decode(ops, m));
            }
        };
    }

    public static final class Instance<O> implements Applicative<RecordCodecBuilder.Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements K1 {
        }

        @Override
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<App<RecordCodecBuilder.Mu<O>, ?>> parts,
                                                             Function<Object[], R> build) {
            List<RecordCodecBuilder<O, ?>> list = new ArrayList<>();
            for (App<RecordCodecBuilder.Mu<O>, ?> p : parts) list.add((RecordCodecBuilder<O, ?>) p);
            return new RecordCodecBuilder<>(null, null, list, build);
        }

        /**
         * Only groups of two, three, five and six fields exist here, while DataFixerUpper's
         * Instance offers group for one up to sixteen fields.
         */
        public <T1, T2> Products.P2<RecordCodecBuilder.Mu<O>, T1, T2> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<RecordCodecBuilder.Mu<O>, T1, T2, T3> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2,
                App<RecordCodecBuilder.Mu<O>, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4, T5> Products.P5<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2,
                App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4,
                App<RecordCodecBuilder.Mu<O>, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        public <T1, T2, T3, T4, T5, T6> Products.P6<RecordCodecBuilder.Mu<O>, T1, T2, T3, T4, T5, T6> group(
                App<RecordCodecBuilder.Mu<O>, T1> t1, App<RecordCodecBuilder.Mu<O>, T2> t2,
                App<RecordCodecBuilder.Mu<O>, T3> t3, App<RecordCodecBuilder.Mu<O>, T4> t4,
                App<RecordCodecBuilder.Mu<O>, T5> t5, App<RecordCodecBuilder.Mu<O>, T6> t6) {
            return new Products.P6<>(t1, t2, t3, t4, t5, t6);
        }
    }
}
