// Stand-in for DataFixerUpper's Products: the grouped fields of a record codec, ready to be applied.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;

import java.util.List;
import java.util.function.BiFunction;

@SuppressWarnings("unchecked")
public interface Products {
    record P2<F extends K1, T1, T2>(App<F, T1> t1, App<F, T2> t2) {
        public <R> App<F, R> apply(Applicative<F, ?> ap, BiFunction<T1, T2, R> f) {
            // DataFixerUpper builds this with the applicative's point and ap calls; this stub
            // hands every field to combine at once, unpacking an Object array.
            return ap.combine(List.of(t1, t2), a -> f.apply((T1) a[0], (T2) a[1]));
        }
    }

    record P3<F extends K1, T1, T2, T3>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3) {
        public <R> App<F, R> apply(Applicative<F, ?> ap, Function3<T1, T2, T3, R> f) {
            return ap.combine(List.of(t1, t2, t3), a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2]));
        }
    }

    record P5<F extends K1, T1, T2, T3, T4, T5>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4,
                                                App<F, T5> t5) {
        public <R> App<F, R> apply(Applicative<F, ?> ap, Function5<T1, T2, T3, T4, T5, R> f) {
            return ap.combine(List.of(t1, t2, t3, t4, t5),
                    a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
        }
    }

    record P6<F extends K1, T1, T2, T3, T4, T5, T6>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4,
                                                    App<F, T5> t5, App<F, T6> t6) {
        public <R> App<F, R> apply(Applicative<F, ?> ap, Function6<T1, T2, T3, T4, T5, T6, R> f) {
            return ap.combine(List.of(t1, t2, t3, t4, t5, t6),
                    a -> f.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
        }
    }
}
