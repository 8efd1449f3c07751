/*
 * Client-only companion of the mod entry point, loaded only on the physical client. It exposes
 * NeoForge's generic config screen for the mod. It also subscribes three mod-bus listeners: one
 * binds the forging anvil and craft bench menus to their screens, one attaches block entity
 * renderers to the same two block entities, and one asks for one extra standalone model to be
 * loaded.
 */
package com.zenderia.craftbound;

import com.zenderia.craftbound.blocks.CraftBenchRenderer;
import com.zenderia.craftbound.blocks.CraftBenchScreen;
import com.zenderia.craftbound.blocks.CraftBoundBlockEntity;
import com.zenderia.craftbound.blocks.CraftBoundMenus;
import com.zenderia.craftbound.blocks.ForgingAnvilRenderer;
import com.zenderia.craftbound.blocks.ForgingAnvilScreen;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = CraftBound.MODID, dist = Dist.CLIENT)
public class CraftBoundClient {
    public CraftBoundClient(IEventBus modEventBus, ModContainer container) {
        // Lets the mod list open a generated screen for editing the config registered by the
        // common entry point.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        modEventBus.addListener(this::registerScreens);
        modEventBus.addListener(this::registerRenderers);
        modEventBus.addListener(this::registerAdditionalModels);
    }

    private void registerScreens(RegisterMenuScreensEvent event) {
        // The menu types are read with get() here because the registry only holds them once
        // registration has run, and this event fires after that.
        event.register(CraftBoundMenus.FORGING_ANVIL.get(), ForgingAnvilScreen::new);
        event.register(CraftBoundMenus.CRAFTBENCH.get(), CraftBenchScreen::new);
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(CraftBoundBlockEntity.FORGING_ANVIL.get(), ForgingAnvilRenderer::new);
        event.registerBlockEntityRenderer(CraftBoundBlockEntity.CRAFTBENCH.get(), CraftBenchRenderer::new);
    }

    private void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // The item/bli model is not reached through any registered item, so it is requested
        // explicitly to get it loaded and baked. It can then be fetched by this same location.
        event.register(new ModelResourceLocation(ResourceLocation.fromNamespaceAndPath(CraftBound.MODID, "item/bli"), "standalone"));
    }
}
