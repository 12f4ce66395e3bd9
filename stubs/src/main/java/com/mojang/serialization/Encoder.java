// Stand-in for DataFixerUpper's Encoder: turns a value into data of some format.
package com.mojang.serialization;

public interface Encoder<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
