// Stand-in for Minecraft's SpyglassItem: a spyglass; only its kind matters here.
package net.minecraft.world.item;

public class SpyglassItem extends Item {
    public SpyglassItem(Item.Properties properties) {
        super(properties);
    }
}
