// Stand-in for Minecraft's FishingRodItem: a fishing rod; only its kind matters here.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) {
        super(properties);
    }
}
