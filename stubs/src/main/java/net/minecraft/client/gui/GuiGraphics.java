// Stand-in for Minecraft's GuiGraphics: draws nothing; records drawn strings, item stacks, tooltip lines, sprite and texture blits.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** Every string drawn, in order. */
    public final List<String> strings = new ArrayList<>();
    /** Every item stack drawn, in order. */
    public final List<ItemStack> items = new ArrayList<>();
    /** Every tooltip line drawn, in order. */
    public final List<String> tooltips = new ArrayList<>();
    /** Every sprite blit as "sprite x y widthxheight", in order. */
    public final List<String> sprites = new ArrayList<>();
    /** Every texture blit as "texture x y widthxheight", in order. */
    public final List<String> textures = new ArrayList<>();

    /**
     * Never applied to recorded coordinates: blits and strings keep their raw x and y whatever the
     * pose translation.
     */
    private final PoseStack pose = new PoseStack();
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphics() {
        this(Minecraft.getInstance().getWindow().getGuiScaledWidth(),
                Minecraft.getInstance().getWindow().getGuiScaledHeight());
    }

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * Draws and records nothing, like fillGradient and renderOutline below, while Minecraft's
     * fills paint.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        textures.add(texture + " " + x + " " + y + " " + width + "x" + height);
    }

    /**
     * blitOffset is ignored, whereas Minecraft uses it as the blit's depth.
     */
    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    public void blit(int x, int y, int blitOffset, int width, int height, TextureAtlasSprite sprite) {
        sprites.add(sprite.name() + " " + x + " " + y + " " + width + "x" + height);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        strings.add(text);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            items.add(stack);
        }
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltips.add(text.getString());
    }

    /**
     * Records only the hover name, whereas Minecraft shows the item's full tooltip lines and
     * image.
     */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        tooltips.add(stack.getHoverName().getString());
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int mouseX, int mouseY) {
        for (Component line : lines) {
            tooltips.add(line.getString());
        }
    }
}
