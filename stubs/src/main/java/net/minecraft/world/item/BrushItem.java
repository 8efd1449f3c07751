// Stand-in for Minecraft's BrushItem: a brush; only its kind matters here.
package net.minecraft.world.item;

public class BrushItem extends Item {
    public BrushItem(Item.Properties properties) {
        super(properties);
    }
}
