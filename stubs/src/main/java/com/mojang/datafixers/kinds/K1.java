// Stand-in for DataFixerUpper's K1: marks a type that stands for a one-argument type constructor.
package com.mojang.datafixers.kinds;

public interface K1 {
}
