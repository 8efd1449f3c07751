/*
 * Registers the mod's items under the "craftbound" namespace through one NeoForge deferred
 * register. Tools are built as IronHammerItem with a durability and main-hand attack damage and
 * attack speed modifiers, while parts, kits and the iron tool items are plain Items with default
 * properties. Each static field only holds a supplier until register(IEventBus) hooks ITEMS onto
 * the mod event bus, so that call has to happen during mod construction before any
 * DeferredItem.get() is used.
 */
package com.zenderia.craftbound.item;

import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CraftBoundItems {

    /**
     * Every field below registers through this one register, so each registry name must be unique
     * within the "craftbound" namespace or registration fails.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("craftbound");

    /**
     * Seven hundred uses before breaking. Both modifiers use ADD_VALUE on top of the player's base
     * stats (1.0 damage, 4.0 attack speed), so this hammer hits for 8.0 and swings at 4.0 - 3.5 =
     * 0.5 times per second while held in the main hand.
     */
    public static final DeferredItem<Item> IRON_HAMMER = ITEMS.register("iron_hammer",
            () -> new IronHammerItem(new Item.Properties().durability(700)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE,
                                    new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 7.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED,
                                    new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -3.5, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .build())));

    /**
     * Also constructed as IronHammerItem. With 300 durability, it deals 1.0 + 2.0 = 3.0 damage at
     * 4.0 - 1.5 = 2.5 attacks per second.
     */
    public static final DeferredItem<Item> TONGS = ITEMS.register("tongs",
            () -> new IronHammerItem(new Item.Properties().durability(300)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE,
                                    new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 2.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED,
                                    new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -1.5, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .build())));

    /**
     * Same speed modifier as the iron hammer, so it swings at 0.5 per second, but it deals 1.0 +
     * 5.0 = 6.0 damage and breaks after only 64 uses.
     */
    public static final DeferredItem<Item> STONE_HAMMER = ITEMS.register("stone_hammer",
            () -> new IronHammerItem(new Item.Properties().durability(64)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE,
                                    new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 5.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED,
                                    new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -3.5, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .build())));
    
    /**
     * The JEI plugin shows this item as the tool for wood working recipes: 3.0 damage, 3.0 attacks
     * per second, 500 durability.
     */
    public static final DeferredItem<Item> HANDSAW = ITEMS.register("handsaw",
            () -> new IronHammerItem(new Item.Properties().durability(500)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE,
                                    new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 2.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED,
                                    new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -1.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .build())));
    /**
     * The JEI plugin uses this as the leather cutting tool. It is the only tool here with a
     * positive speed modifier: 4.0 + 1.2 = 5.2 attacks per second, with 3.5 damage.
     */
    public static final DeferredItem<Item> IRON_KNIFE = ITEMS.register("iron_knife",
            () -> new IronHammerItem(new Item.Properties().durability(700)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE,
                                    new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 2.5, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED,
                                    new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, 1.2, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .build())));
    
    /**
     * A plain Item with default properties. The JEI plugin uses it as the assembly category icon.
     */
    public static final DeferredItem<Item> BI = ITEMS.register("bi",
    		() -> new Item(new Item.Properties()));

    /**
     * The JEI plugin shows this as the stone knapping tool. Its stats match the handsaw apart from
     * 600 durability.
     */
    public static final DeferredItem<Item> CHISEL = ITEMS.register("chisel",
            () -> new IronHammerItem(new Item.Properties().durability(600)
                    .attributes(ItemAttributeModifiers.builder()
                            .add(Attributes.ATTACK_DAMAGE,
                                    new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, 2.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .add(Attributes.ATTACK_SPEED,
                                    new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, -1.0, AttributeModifier.Operation.ADD_VALUE),
                                    EquipmentSlotGroup.MAINHAND)
                            .build())));

    /**
     * From here on, each item is a plain Item with no durability or attribute modifiers, so each
     * stacks like an ordinary material.
     */
    public static final DeferredItem<Item> CHISEL_HANDLE = ITEMS.register("chiselhandle",
    		() -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> CHISEL_HEAD = ITEMS.register("chiselhead",
    		() -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> ANVIL_BASE = ITEMS.register("anvil_base",
    		() -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> ANVIL_FACE = ITEMS.register("anvil_face",
    		() -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> ANVIL_FINISHED_HEAD = ITEMS.register("anvil_finished_head",
    		() -> new Item(new Item.Properties()));

    /**
     * These iron tool names register craftbound items with no tool behaviour of their own. They
     * sit in the mod namespace, separate from vanilla items with the same paths.
     */
    public static final DeferredItem<Item> IRON_HOE = ITEMS.register("iron_hoe",
    		() -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> IRON_SWORD = ITEMS.register("iron_sword",
    		() -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> IRON_PICKAXE = ITEMS.register("iron_pickaxe",
    		() -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> IRON_SHOVEL = ITEMS.register("iron_shovel",
    		() -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> IRON_AXE = ITEMS.register("iron_axe",
    		() -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> SAW_HEAD = ITEMS.register("saw_head",
    		() -> new Item(new Item.Properties()));
    /**
     * The field name and the registry path are both spelled "assmebly". Any model, language or
     * recipe file must use that registry path exactly.
     */
    public static final DeferredItem<Item> KNIFE_ASSMEBLY_KIT = ITEMS.register("knife_assmebly_kit",
    		() -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> ANVIL_HEAD = ITEMS.register("anvil_head",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> UNITED_CHISEL = ITEMS.register("unitedchisel",
            () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> HAMMER_HANDLE = ITEMS.register("hammerhandle",
    		() -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> HAMMER_HANDLE_FITTING = ITEMS.register("hammerhandlefitting",
    		() -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> HAMMER_HEAD = ITEMS.register("hammerhead",
    		() -> new Item(new Item.Properties()));
    /**
     * One pixel of clay for the clay table; it stacks to 64.
     */
    public static final DeferredItem<Item> CLAY_PIXEL = ITEMS.register("clay_pixel",
            () -> new Item(new Item.Properties()));
    /**
     * Must be given the mod event bus, because the deferred entries are only created when that bus
     * fires the registry event.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
