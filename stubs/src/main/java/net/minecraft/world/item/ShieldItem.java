// Stand-in for Minecraft's ShieldItem: a shield; only its kind matters here.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }
}
