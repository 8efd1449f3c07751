// Stand-in for Minecraft's FlintAndSteelItem: flint and steel; only its kind matters here.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) {
        super(properties);
    }
}
