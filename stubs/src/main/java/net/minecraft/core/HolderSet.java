// Stand-in for Minecraft's HolderSet: an ordered set of holders; Named is a tag's contents.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> holders();

    @Override
    default Iterator<Holder<T>> iterator() {
        return holders().iterator();
    }

    final class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> holders;

        public Named(List<Holder<T>> holders) {
            this.holders = List.copyOf(holders);
        }

        @Override
        public List<Holder<T>> holders() {
            return holders;
        }
    }
}
