// Stand-in for Minecraft's Tag: the common type of NBT values, with the type ids used by contains/getList.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_LONG_ARRAY = 12;

    byte getId();

    Tag copy();

    /** The text of a string tag; the SNBT form of any other tag. */
    default String getAsString() {
        return toString();
    }
}
