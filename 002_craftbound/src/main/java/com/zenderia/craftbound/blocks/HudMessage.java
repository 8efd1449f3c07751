/*
 * Shows one status line at a time on the HUD, held in static state shared by every caller. show
 * replaces the text and restarts the timer, and render draws it with an ease-in, a 1.5 s hold and
 * a 1.2 s fade, then clears it.
 */
package com.zenderia.craftbound.blocks;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Fading status line rendered on the HUD. */
public final class HudMessage {

    private static final long SHOW_MS = 1500;
    private static final long FADE_MS = 1200;

    private static String text = "";
    private static long shownAt = 0;

    private HudMessage() {}

    public static void show(String message) {
        text = message;
        shownAt = System.currentTimeMillis();
    }

    public static void render(GuiGraphics g, Font font, int centerX, int y) {
        if (text.isEmpty()) return;
        long age = System.currentTimeMillis() - shownAt;
        // After 2700 ms the text is emptied, so later calls return at once until show is called
        // again.
        if (age > SHOW_MS + FADE_MS) {
            text = "";
            return;
        }

        // Ease in over the first 160 ms while sliding up a few pixels,
        // hold, then fade out.
        float enter = Math.min(1f, age / 160f);
        // Ease-out on entry: at 80 ms enter is 0.5, visible is 0.75, and the line sits round(1.5)
        // = 2 px below its resting spot.
        float visible = 1f - (1f - enter) * (1f - enter);
        // Past the hold, opacity falls off linearly: at 2100 ms, exit is 1 − 600/1200 = 0.5.
        float exit = age <= SHOW_MS ? 1f : 1f - ((age - SHOW_MS) / (float) FADE_MS);
        float v = Math.max(0f, Math.min(1f, visible * exit));
        // Text alpha has a floor of 4, while the backdrop can fade all the way to zero.
        int a = Math.max(4, (int) (v * 255));
        int bg = (int) (v * 215);
        int w = font.width(text);
        int x = centerX - w / 2;
        int ty = y - Math.round((1f - visible) * 6f);
        int bx0 = x - 8, by0 = ty - 4, bx1 = x + w + 7, by1 = ty + font.lineHeight + 3;

        g.pose().pushPose();
        // Moving forward by 400 on z puts the box and text in front of other HUD elements drawn at
        // lower depths.
        g.pose().translate(0, 0, 400);
        g.fill(bx0 - 1, by0 - 1, bx1 + 1, by1 + 1, (bg << 24) | 0x120404);
        g.fillGradient(bx0, by0, bx1, by1, (bg << 24) | 0x4a1818, (bg << 24) | 0x240a0a);
        g.fill(bx0, by0, bx1, by0 + 1, ((int) (v * 70) << 24) | 0xffffff);
        g.fill(bx0, by0, bx0 + 2, by1, (a << 24) | 0xff5555);
        g.drawString(font, text, x, ty, (a << 24) | 0xffd6d6, true);
        g.pose().popPose();
    }
}
