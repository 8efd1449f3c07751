/*
 * A non-pausing screen that darkens the world with a vertical gradient and draws a fixed 176×176
 * panel texture centred in the window, with a shadow and border behind it. The base Screen then
 * draws any added widgets on top.
 */
package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.CraftBound;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class AssemblyHudScreen extends Screen {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            CraftBound.MODID, "textures/gui/assembly_hud.png"
    );

    private static final int TEXTURE_WIDTH = 176;
    private static final int TEXTURE_HEIGHT = 176;

    public AssemblyHudScreen() {
        super(Component.literal("Assembly"));

    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The alpha goes from 0xB0 at the top to 0x78 at the bottom, so the overlay is darker at
        // the top.
        graphics.fillGradient(0, 0, width, height, 0xB0000000, 0x78000000);

        // Centres the panel. For example, a 480×270 scaled window gives x = (480 - 176) / 2 = 152
        // and y = (270 - 176) / 2 = 47.
        int x = (width - TEXTURE_WIDTH) / 2;
        int y = (height - TEXTURE_HEIGHT) / 2;

        // Soft shadow behind the panel
        graphics.fill(x - 2, y - 2, x + TEXTURE_WIDTH + 2, y + TEXTURE_HEIGHT + 3, 0x30000000);
        // Dark border around the panel
        graphics.fill(x - 1, y - 1, x + TEXTURE_WIDTH + 1, y + TEXTURE_HEIGHT + 1, 0x70000000);

        // The last two arguments give the texture file's size, so the whole 176×176 image maps
        // one-to-one onto the panel.
        graphics.blit(TEXTURE, x, y, 0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);

        // Called last so that widgets and renderables draw over the panel rather than under it.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The gradient in render is this screen's background; the default one would blur and cover the panel.
    }

    /**
     * Returning false keeps a singleplayer world running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

}
