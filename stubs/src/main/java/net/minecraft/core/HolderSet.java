// Stand-in for Minecraft's HolderSet: an ordered set of holders; Named is a tag's contents.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> holders();

    default Stream<Holder<T>> stream() {
        return holders().stream();
    }

    default int size() {
        return holders().size();
    }

    default Holder<T> get(int index) {
        return holders().get(index);
    }

    @Override
    default Iterator<Holder<T>> iterator() {
        return holders().iterator();
    }

    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> holders;

        public Named(TagKey<T> key, List<Holder<T>> holders) {
            this.key = key;
            this.holders = List.copyOf(holders);
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public List<Holder<T>> holders() {
            return holders;
        }
    }
}
