/*
 * Keeps one HUD notification as static state: a string plus the time it was shown. show replaces
 * both, and render, called each frame, draws the text centred on cx over a dark box. The text
 * stays fully opaque for 1500 ms, fades linearly over the next 1200 ms, and is then cleared.
 */
package com.zenderia.craftbound.blocks;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Short fading red notifications drawn on the HUD. */
public final class HudMessage {
    private HudMessage() {}

    private static final long SHOW_MS = 1500;
    private static final long FADE_MS = 1200;
    private static String text = "";
    private static long shownAt = 0;

    public static void show(String msg) {
        text = msg;
        shownAt = System.currentTimeMillis();
    }

    public static void render(GuiGraphics g, Font font, int cx, int y) {
        if (text.isEmpty()) return;
        long age = System.currentTimeMillis() - shownAt;
        if (age > SHOW_MS + FADE_MS) { text = ""; return; }
        // For example, at age 2100 ms alpha is 1 - 600/1200 = 0.5, giving a text alpha of 127 and
        // a box alpha of 85.
        float alpha = age <= SHOW_MS ? 1.0f : 1.0f - (age - SHOW_MS) / (float) FADE_MS;
        // Near the end of the fade alpha*255 rounds toward 0, so the floor of 4 keeps the text's
        // alpha byte nonzero.
        int a = Math.max(4, (int)(alpha * 255));
        int w = font.width(text);
        int x = cx - w / 2;
        // Draw above other overlays.
        g.pose().pushPose();
        g.pose().translate(0, 0, 400);
        g.fill(x - 4, y - 3, x + w + 4, y + font.lineHeight + 2, (int)(alpha * 170) << 24);
        g.drawString(font, text, x, y, (a << 24) | 0xFF5555, false);
        g.pose().popPose();
    }
}
