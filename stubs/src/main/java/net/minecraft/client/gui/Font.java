// Stand-in for Minecraft's Font: every glyph is 6 px wide and a line is 9 px; world text drawn in batch is recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

public class Font {
    public static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;

    /** Texts drawn into the world through drawInBatch, in order; tests read and clear it. */
    public final List<String> batchStrings = new ArrayList<>();

    public int width(String text) {
        return text == null ? 0 : text.length() * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** Longest prefix of text that fits into maxWidth pixels. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, Math.min(text.length(), maxWidth / GLYPH_WIDTH));
        return text.substring(0, chars);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        batchStrings.add(text.getString());
        return (int) x + width(text);
    }

    public enum DisplayMode {
        SEE_THROUGH
    }
}
