// Stand-in for Minecraft's EquipmentSlotGroup: which equipment slots an attribute modifier applies in.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    MAINHAND
}
