// Stand-in for Minecraft's TieredItem: a tool made of a tier (pickaxes, swords...); only its kind matters here.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Item.Properties properties) {
        super(properties);
    }
}
