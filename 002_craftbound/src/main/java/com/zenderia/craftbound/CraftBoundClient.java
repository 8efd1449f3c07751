/*
 * Client-only entry point. The CLIENT dist setting means it loads only on the physical client,
 * which keeps the screen and renderer classes off a dedicated server. The constructor registers a
 * config screen factory and four listeners on the mod bus. The loader then calls each listener
 * when its event fires, binding menu types to screens, block entity types to renderers, an extra
 * standalone model and a HUD layer.
 */
package com.zenderia.craftbound;

import com.zenderia.craftbound.blocks.ClayTableRenderer;
import com.zenderia.craftbound.blocks.CraftBenchMenu;
import com.zenderia.craftbound.blocks.CraftBenchRenderer;
import com.zenderia.craftbound.blocks.CraftBenchScreen;
import com.zenderia.craftbound.blocks.CraftBoundBlockEntity;
import com.zenderia.craftbound.blocks.CraftBoundMenus;
import com.zenderia.craftbound.blocks.ForgingAnvilMenu;
import com.zenderia.craftbound.blocks.ForgingAnvilRenderer;
import com.zenderia.craftbound.blocks.ForgingAnvilScreen;
import com.zenderia.craftbound.forge.ForgingHud;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = CraftBound.MODID, dist = Dist.CLIENT)
public class CraftBoundClient {
    public CraftBoundClient(IEventBus modEventBus, ModContainer container) {
        // Lets the mod list open a configuration screen generated from the mod's registered config
        // specs.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modEventBus.addListener(this::registerScreens);
        modEventBus.addListener(this::registerRenderers);
        modEventBus.addListener(this::registerAdditionalModels);
        modEventBus.addListener(this::registerGuiLayers);
    }

    private void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Registered above all other layers, so ForgingHud::render draws after the vanilla HUD
        // elements each frame.
        event.registerAboveAll(ForgingHud.ID, ForgingHud::render);
    }

    private void registerScreens(RegisterMenuScreensEvent event) {
        // The casts assume each menu type creates its matching menu class. Any other class would
        // throw ClassCastException when the screen opens.
        event.register(CraftBoundMenus.FORGING_ANVIL.get(),
                (menu, inventory, title) -> new ForgingAnvilScreen((ForgingAnvilMenu) menu, inventory, title));
        event.register(CraftBoundMenus.CRAFTBENCH.get(),
                (menu, inventory, title) -> new CraftBenchScreen((CraftBenchMenu) menu, inventory, title));
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Renderers are keyed by block entity type, so each of these three types draws through its
        // own renderer.
        event.registerBlockEntityRenderer(CraftBoundBlockEntity.FORGING_ANVIL.get(), ForgingAnvilRenderer::new);
        event.registerBlockEntityRenderer(CraftBoundBlockEntity.CRAFTBENCH.get(), CraftBenchRenderer::new);
        event.registerBlockEntityRenderer(CraftBoundBlockEntity.CLAY_TABLE.get(), ClayTableRenderer::new);
    }

    private void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // The standalone variant makes this model get baked even though no block state or item
        // refers to it, so it can be looked up by this location at render time.
        event.register(new ModelResourceLocation(
                ResourceLocation.fromNamespaceAndPath(CraftBound.MODID, "item/bli"), "standalone"));
    }
}
