// Stand-in for Minecraft's CrossbowItem: a crossbow; only its kind matters here.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
