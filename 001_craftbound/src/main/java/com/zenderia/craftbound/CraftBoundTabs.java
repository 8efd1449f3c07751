/*
 * Defines the mod's single creative inventory tab. The tab is titled through a translation key,
 * uses the iron hammer as its icon, and lists every entry of the block-item register followed by
 * every entry of the item register. register must be called with the mod bus for the tab to exist.
 */
package com.zenderia.craftbound;

import com.zenderia.craftbound.blocks.CraftBoundBlocks;
import com.zenderia.craftbound.item.CraftBoundItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CraftBoundTabs {
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, CraftBound.MODID);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CRAFTBOUND = TABS.register("craftbound", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.craftbound"))
                    .icon(() -> new ItemStack(CraftBoundItems.IRON_HAMMER.get()))
                    .displayItems((parameters, output) -> {
                        // Block items are listed before plain items, and any entry added to either
                        // register shows up here without editing this list.
                        CraftBoundBlocks.ITEMS.getEntries().forEach(entry -> output.accept(entry.get()));
                        CraftBoundItems.ITEMS.getEntries().forEach(entry -> output.accept(entry.get()));
                    })
                    .build()
    );

    /**
     * Holds only static registration state, so it is never instantiated.
     */
    private CraftBoundTabs() {
    }

    public static void register(IEventBus eventBus) {
        TABS.register(eventBus);
    }
}
