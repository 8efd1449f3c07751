// Stand-in for Minecraft's BowItem: a bow; only its kind matters here.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}
