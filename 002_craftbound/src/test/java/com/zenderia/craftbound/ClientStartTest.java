/*
 * Starts the game through the test host and checks what the client side of the mod sets up: the
 * config screen factory, the screens opened by using the forging anvil and the craft bench, the
 * three block entity renderers, the single GUI layer and the standalone blueprint model. A second
 * test opens the assembly HUD screen directly and inspects one rendered frame.
 */
package com.zenderia.craftbound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.blocks.AssemblyHudScreen;
import com.zenderia.craftbound.blocks.ClayTableRenderer;
import com.zenderia.craftbound.blocks.CraftBenchRenderer;
import com.zenderia.craftbound.blocks.CraftBenchScreen;
import com.zenderia.craftbound.blocks.CraftBoundBlockEntity;
import com.zenderia.craftbound.blocks.CraftBoundBlocks;
import com.zenderia.craftbound.blocks.ForgingAnvilRenderer;
import com.zenderia.craftbound.blocks.ForgingAnvilScreen;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;

class ClientStartTest {
    @Test
    void clientEntryPointRegistersConfigScreenMenuScreensRenderersGuiLayerAndBlueprintModel() {
        Game game = Launcher.start();

        // The extension point registered on the mod container must build a ConfigurationScreen,
        // and that screen must belong to the same container.
        ConfigurationScreen config = assertInstanceOf(ConfigurationScreen.class, game.mod.container()
                .getExtensionPoint(IConfigScreenFactory.class).createScreen(game.mod.container(), null));
        assertSame(game.mod.container(), config.mod);

        // The anvil sits two blocks north of the bench, and a second bench is placed directly east
        // of the first; all three face south.
        BlockPos anvil = new BlockPos(0, 0, 0), bench = new BlockPos(0, 0, 2);
        game.place(anvil, CraftBoundBlocks.FORGING_ANVIL.get(), Direction.SOUTH);
        game.place(bench, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.SOUTH);
        game.place(bench.east(), CraftBoundBlocks.CRAFTBENCH2.get(), Direction.SOUTH);
        // Each block is used with an empty hand, and the current screen must then be that block's
        // screen; using the bench replaces the anvil screen.
        game.hold(ItemStack.EMPTY);
        game.use(anvil);
        assertInstanceOf(ForgingAnvilScreen.class, game.minecraft.screen);
        game.use(bench);
        assertInstanceOf(CraftBenchScreen.class, game.minecraft.screen);

        // One fresh context serves all three providers; each registered provider must create the
        // renderer class that matches its block entity type.
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();
        assertInstanceOf(ForgingAnvilRenderer.class,
                game.mod.renderers().get(CraftBoundBlockEntity.FORGING_ANVIL.get()).create(context));
        assertInstanceOf(CraftBenchRenderer.class,
                game.mod.renderers().get(CraftBoundBlockEntity.CRAFTBENCH.get()).create(context));
        assertInstanceOf(ClayTableRenderer.class,
                game.mod.renderers().get(CraftBoundBlockEntity.CLAY_TABLE.get()).create(context));
        // Exactly one GUI layer may be registered, the forging minigame layer.
        assertEquals(List.of(ResourceLocation.parse("craftbound:forging_minigame")), List.copyOf(game.mod.guiLayers().keySet()));

        // The blueprint model is looked up by its standalone model location and must resolve to a
        // model whose string form is that same location.
        ModelResourceLocation bli = new ModelResourceLocation(
                ResourceLocation.fromNamespaceAndPath("craftbound", "item/bli"), "standalone");
        assertEquals("craftbound:item/bli#standalone", game.minecraft.getModelManager().getModel(bli).toString());
    }

    /**
     * The assembly HUD screen is set directly rather than opened through a block, then one frame
     * is rendered with the mouse at 0,0.
     */
    @Test
    void unusedAssemblyHudScreenRendersWhenOpened() {
        Game game = Launcher.start();
        game.minecraft.setScreen(new AssemblyHudScreen());
        GuiGraphics frame = game.render(0, 0);
        assertTrue(frame.strings.isEmpty());
        // The prefix ends with a space, so it matches this texture location only at the start of
        // the last entry, the final draw; the failure message lists every texture drawn.
        assertTrue(frame.textures.get(frame.textures.size() - 1).startsWith("craftbound:textures/gui/assembly_hud.png "),
                "nothing is drawn over the panel: " + frame.textures);
        // The screen must leave the game running rather than pause it.
        assertFalse(game.minecraft.screen.isPauseScreen());
    }
}
