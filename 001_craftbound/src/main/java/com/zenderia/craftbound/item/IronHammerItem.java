package com.zenderia.craftbound.item;

import net.minecraft.world.item.Item;

/**
 * The item class of the six tools. Durability and attack modifiers come in with the Properties.
 */
public class IronHammerItem extends Item {
    public IronHammerItem(Item.Properties properties) {
        super(properties);
    }
}
