// Stand-in for Mojang DFU's Type: a data-fixer type; only named as the (always null) argument of BlockEntityType.Builder.build.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
