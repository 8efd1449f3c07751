// Stand-in for Minecraft's ShearsItem: shears; only its kind matters here.
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) {
        super(properties);
    }
}
