/*
 * Registers the mod's two menu types under the craftbound namespace. Each factory reads a block
 * position from the extra data sent when the menu opens and wraps the block entity found there in
 * the matching menu. Nothing is registered until register is called with an event bus.
 */
package com.zenderia.craftbound.blocks;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CraftBoundMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "craftbound");

    public static final Supplier<MenuType<ForgingAnvilMenu>> FORGING_ANVIL = MENUS.register("forging_anvil",
            () -> IMenuTypeExtension.create((windowId, playerInventory, data) -> {
                var level = playerInventory.player.level();
                // The position is the only value read from the buffer, so whatever opens this menu
                // must write the anvil's BlockPos as its extra data.
                BlockPos pos = data.readBlockPos();

                BlockEntity be = level.getBlockEntity(pos);

                if (be instanceof ForgingAnvilBlockEntity anvil) {
                    return new ForgingAnvilMenu(windowId, playerInventory, anvil);
                }

                // A missing or mismatched block entity, for example one removed before the packet
                // arrived, throws instead of producing a menu with no backing entity.
                throw new IllegalStateException("Forging anvil not found at " + pos);
            })
    );

    public static final Supplier<MenuType<CraftBenchMenu>> CRAFTBENCH = MENUS.register("craftbench",
            () -> IMenuTypeExtension.create((windowId, playerInventory, data) -> {
                BlockPos pos = data.readBlockPos();
                var level = playerInventory.player.level();

                BlockEntity be = level.getBlockEntity(pos);

                if (be instanceof CraftBenchBlockEntity bench) {
                    return new CraftBenchMenu(windowId, playerInventory, bench);
                }

                throw new IllegalStateException("Craft bench not found at " + pos);
            })
    );

    /**
     * Attaches the deferred register to the given bus; without this call neither menu type exists.
     */
    public static void register(IEventBus event_bus) { MENUS.register(event_bus); }
}
