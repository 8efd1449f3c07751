/*
 * Non-pausing full-screen overlay that darkens the world with a translucent mask and draws the
 * 176×176 assembly panel texture centred on screen. It then lets the base screen draw any widgets
 * on top.
 */
package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.CraftBound;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class AssemblyHudScreen extends Screen {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(CraftBound.MODID, "textures/gui/assembly_hud.png");
    private static final int TEXTURE_WIDTH = 176;
    private static final int TEXTURE_HEIGHT = 176;

    public AssemblyHudScreen() {
        super(Component.literal("Assembly"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 半透明遮罩
        graphics.fill(0, 0, this.width, this.height, 0x99000000);
        
        // 计算居中位置
        int x = (this.width - TEXTURE_WIDTH) / 2;
        // Integer division floors the offset; for example, a screen 427 wide gives (427 - 176) / 2
        // = 125.
        int y = (this.height - TEXTURE_HEIGHT) / 2;
        
        // 绘制界面贴图
        graphics.blit(TEXTURE, x, y, 0.0F, 0.0F, TEXTURE_WIDTH, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        
        // Called last so that widgets are drawn over the mask and panel rather than under them.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The mask in render is this screen's background; the default one would blur and cover the panel.
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running in single-player while the overlay is open.
        return false;
    }
}
