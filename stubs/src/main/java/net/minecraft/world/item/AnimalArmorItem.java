// Stand-in for Minecraft's AnimalArmorItem: armor for animals; only its kind matters here.
package net.minecraft.world.item;

public class AnimalArmorItem extends Item {
    public AnimalArmorItem(Item.Properties properties) {
        super(properties);
    }
}
