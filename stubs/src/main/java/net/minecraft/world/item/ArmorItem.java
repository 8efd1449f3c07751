// Stand-in for Minecraft's ArmorItem: a wearable armor piece; only its kind matters here.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(Item.Properties properties) {
        super(properties);
    }
}
