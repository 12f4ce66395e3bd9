// Stand-in for DataFixerUpper's Applicative: joins several F-values into one built from their results.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends K1> {
    /** One F-value whose result is build applied to the results of parts, in order. */
    <R> App<F, R> combine(List<App<F, ?>> parts, Function<Object[], R> build);
}
