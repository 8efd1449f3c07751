// Stand-in for Minecraft's StringRepresentable: a value (usually an enum constant) with a lower-case serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
