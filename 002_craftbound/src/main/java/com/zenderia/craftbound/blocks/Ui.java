package com.zenderia.craftbound.blocks;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared CraftBound drawing language: one place for the gradient / bevel /
 * gold-accent look so every screen (titlebar, panels, slots, buttons, text
 * lists, scrollbars) is consistent and animates the same way.
 *
 * <p>Designed to stay vanilla-light: every helper only issues
 * {@link GuiGraphics#fill} / {@link GuiGraphics#fillGradient} quads, so it is
 * garbage-collection free and costs a few quads per element. Hover polish is a
 * subtle brightness change.
 */
public final class Ui {

    private Ui() {
    }

    /** CraftBound gold used for keylines and selected/active highlights. */
    public static final int GOLD = 0xFFE0A838;

    // --- colour math ---------------------------------------------------------

    /** Linear blend between two packed ARGB colours, {@code t} in [0,1]. */
    public static int mix(int a, int b, float t) {
        // t is clamped, so values outside [0,1] act as the nearest end.
        t = Math.max(0f, Math.min(1f, t));
        int aA = (a >>> 24) & 0xFF, aR = (a >> 16) & 0xFF, aG = (a >> 8) & 0xFF, aB = a & 0xFF;
        int bA = (b >>> 24) & 0xFF, bR = (b >> 16) & 0xFF, bG = (b >> 8) & 0xFF, bB = b & 0xFF;
        // Each channel is blended and rounded on its own. mix(0xFF000000, 0xFFFFFFFF, 0.5f) gives
        // 127.5, rounded to 128, so the result is 0xFF808080.
        int oA = Math.round(aA + (bA - aA) * t);
        int oR = Math.round(aR + (bR - aR) * t);
        int oG = Math.round(aG + (bG - aG) * t);
        int oB = Math.round(aB + (bB - aB) * t);
        // With t clamped every channel stays within 0..255, so no channel spills into its
        // neighbour.
        return (oA << 24) | (oR << 16) | (oG << 8) | oB;
    }

    /** Brighten a colour toward white by {@code t}. */
    public static int lighten(int c, float t) {
        return mix(c, 0xFFFFFFFF, t);
    }

    /** Darken a colour toward black by {@code t}. */
    public static int darken(int c, float t) {
        return mix(c, 0xFF000000, t);
    }

    /** Return {@code rgb} with a replaced alpha byte. */
    public static int alpha(int rgb, int a) {
        return ((a & 0xFF) << 24) | (rgb & 0x00FFFFFF);
    }

    // --- surfaces ------------------------------------------------------------

    /**
     * A raised, bevelled panel: soft drop shadow, outer border, vertical fill
     * gradient, and a light top/left bevel so it reads as a
     * physical element rather than a flat rectangle.
     */
    public static void panel(GuiGraphics g, int x0, int y0, int x1, int y1, InventoryBg.Theme t) {
        // Low-alpha shadow faked by offset dark fills, cheap and convincing.
        g.fill(x0 + 2, y1, x1, y1 + 1, 0x55000000);
        g.fill(x0 + 3, y1 + 1, x1 + 1, y1 + 2, 0x30000000);
        // Right-side shadow.
        g.fill(x1, y0 + 2, x1 + 1, y1, 0x55000000);
        g.fill(x1 + 1, y0 + 3, x1 + 2, y1 + 1, 0x30000000);
        // Border frame.
        g.fill(x0 + 1, y0, x1 - 1, y1, t.border());
        // Two overlapping border rects leave the four corner pixels unpainted, which gives rounded
        // corners.
        g.fill(x0, y0 + 1, x1, y1 - 1, t.border());
        // Interior base with light top/left edges.
        int hi = lighten(t.fill(), 0.24f);
        int lo = darken(t.fill(), 0.50f);
        // The gradient later covers only from +2 inward, so this darker base stays visible only as
        // the 1px right and bottom edge.
        g.fill(x0 + 1, y0 + 1, x1 - 1, y1 - 1, lo);
        g.fill(x0 + 1, y0 + 1, x1 - 2, y0 + 2, hi);   // top bevel
        g.fill(x0 + 1, y0 + 1, x0 + 2, y1 - 2, hi);   // left edge light
        // Vertical fill gradient on top for depth.
        g.fillGradient(x0 + 2, y0 + 2, x1 - 2, y1 - 2, lighten(t.fill(), 0.08f), darken(t.fill(), 0.14f));
        // Corner rivets, small metallic dots that sell the hammered-steel look.
        if (x1 - x0 >= 100 && y1 - y0 >= 100) {
            rivet(g, x0 + 4, y0 + 4, t);
            // x1 - 6 puts the 2px rivet 4px in from the right edge, matching the x0 + 4 inset on
            // the left.
            rivet(g, x1 - 6, y0 + 4, t);
            rivet(g, x0 + 4, y1 - 6, t);
            rivet(g, x1 - 6, y1 - 6, t);
        }
    }

    private static void rivet(GuiGraphics g, int x, int y, InventoryBg.Theme t) {
        g.fill(x, y, x + 2, y + 2, lighten(t.fill(), 0.40f));
        g.fill(x + 1, y + 1, x + 2, y + 2, darken(t.fill(), 0.55f));
    }

    /**
     * A "well"/inset surface, for list areas and inputs: a dark inset with a
     * gradient and an inner shadow on the top edge ("pushed in" look).
     */
    public static void inset(GuiGraphics g, int x0, int y0, int x1, int y1, InventoryBg.Theme t) {
        g.fill(x0, y0, x1, y1, t.border());
        g.fillGradient(x0 + 1, y0 + 1, x1 - 1, y1 - 1, darken(t.fill(), 0.62f), darken(t.fill(), 0.45f));
        // Recess shadow on the top, highlight on the bottom.
        g.fill(x0 + 1, y0 + 1, x1 - 1, y0 + 2, 0x55000000);
        g.fill(x0 + 1, y1 - 2, x1 - 1, y1 - 1, alpha(0xFFFFFF, 0x1A));
    }

    /**
     * An item slot, a hammered iron square with recessed edges. {@code x0,y0}
     * is the top-left of the 16px item area (a 1px frame is drawn around it).
     */
    public static void slot(GuiGraphics g, int x0, int y0, InventoryBg.Theme t) {
        // The frame spans 18px, one pixel outside each side of the 16px item area.
        int base = t.slot();
        // Frame.
        g.fill(x0 - 1, y0 - 1, x0 + 17, y0 + 17, t.border());
        // Recessed gradient: darker top, lighter bottom.
        g.fillGradient(x0, y0, x0 + 16, y0 + 16, darken(base, 0.20f), base);
        // Inner shadow (top/left) and light (bottom/right).
        g.fill(x0, y0, x0 + 16, y0 + 1, darken(base, 0.55f));
        g.fill(x0, y0, x0 + 1, y0 + 16, darken(base, 0.55f));
        // The light edges are drawn after the shadow edges, so they win at the shared corners.
        g.fill(x0, y0 + 15, x0 + 16, y0 + 16, lighten(base, 0.50f));
        g.fill(x0 + 15, y0, x0 + 16, y0 + 16, lighten(base, 0.50f));
    }

    // --- text ----------------------------------------------------------------

    /** A section header: label over a double keyline (hard edge + soft highlight). */
    public static void header(GuiGraphics g, Font font, String text, int x, int y, int w, InventoryBg.Theme t) {
        g.drawString(font, text, x, y, t.text(), true);
        // The keyline sits 2px below the text's line height.
        int ly = y + font.lineHeight + 2;
        g.fill(x, ly, x + w, ly + 1, alpha(0x000000, 0x80));      // crisp dark line
        g.fill(x, ly + 1, x + w, ly + 2, alpha(0xFFFFFF, 0x26));  // faint light under it
    }

    // --- buttons & rows --------------------------------------------------------

    /**
     * A glossy bevelled button: a vertical gradient plus a top sheen and a
     * bottom bevel edge.
     *
     * @param active selected/highlighted state, blends toward gold
     */
    public static void button(GuiGraphics g, int x0, int y0, int w, int h,
                              int border, int body, float hover, boolean active) {
        int top = lighten(body, 0.20f);
        int bot = darken(body, 0.10f);
        // Hover: a subtle brightness change, amplified by the animation value.
        top = mix(top, lighten(body, 0.50f), hover * 0.6f);
        bot = mix(bot, lighten(body, 0.20f), hover * 0.5f);
        if (active) {
            // Gold is blended after hover, so the active state dominates the hover state.
            top = mix(top, GOLD, 0.65f);
            bot = mix(bot, darken(GOLD, 0.25f), 0.6f);
        }
        g.fill(x0, y0, x0 + w, y0 + h, border);
        g.fillGradient(x0 + 1, y0 + 1, x0 + w - 1, y0 + h - 1, top, bot);
        // Glossy top sheen.
        g.fill(x0 + 1, y0 + 1, x0 + w - 1, y0 + 2, lighten(top, 0.40f));
        // Bottom bevel shade.
        g.fill(x0 + 1, y0 + h - 2, x0 + w - 1, y0 + h - 1, darken(bot, 0.40f));
        if (active) {
            // Thin gold ring around an active button so it reads at a glance.
            g.renderOutline(x0 - 1, y0 - 1, w + 2, h + 2, alpha(GOLD, 0xB0));
        }
    }

    /** Overload taking a {@link InventoryBg.Theme} for the border/body. */
    public static void button(GuiGraphics g, int x0, int y0, int w, int h, InventoryBg.Theme t, float hover, boolean active) {
        button(g, x0, y0, w, h, t.border(), t.fill(), hover, active);
    }

    /**
     * One row of a clickable list: zebra tint, a hover lift, and, when
     * {@code selected}, a left gold accent bar + faint gold wash.
     *
     * @param index row index (for zebra striping)
     * @param hover hover brightness (0..1)
     */
    public static void row(GuiGraphics g, int x0, int y0, int w, int h, InventoryBg.Theme t,
                           int index, float hover, boolean selected) {
        // Even rows are darkened by 0.30 and odd rows by 0.38.
        int base = darken(t.fill(), index % 2 == 0 ? 0.30f : 0.38f);
        g.fill(x0, y0, x0 + w, y0 + h, base);
        if (hover > 0.01f) {
            // At full hover the white wash has alpha 0x26.
            g.fill(x0, y0, x0 + w, y0 + h, alpha(0xFFFFFF, Math.round(hover * 0x26)));
        }
        if (selected) {
            g.fillGradient(x0, y0, x0 + w, y0 + h, mix(base, GOLD, 0.7f), mix(base, darken(GOLD, 0.3f), 0.6f));
            g.fill(x0, y0, x0 + 2, y0 + h, lighten(GOLD, 0.35f));            // gold accent bar
            g.fill(x0 + 2, y0, x0 + w, y0 + 1, alpha(0xFFFFFF, 0x44));       // top sheen
        }
        // The divider is drawn last so it stays visible over the selection wash.
        g.fill(x0, y0 + h - 1, x0 + w, y0 + h, alpha(0x000000, 0x30));        // row divider
    }

    /** A slim themed scrollbar: dark track plus a light thumb. */
    public static void scrollbar(GuiGraphics g, int x0, int y0, int trackH, int thumbY, int thumbH, InventoryBg.Theme t) {
        // A 1px border surrounds the 4px-wide track. thumbY is an absolute coordinate and is not
        // clamped to the track.
        g.fill(x0 - 1, y0 - 1, x0 + 5, y0 + trackH + 1, t.border());
        g.fill(x0, y0, x0 + 4, y0 + trackH, darken(t.fill(), 0.70f));
        g.fillGradient(x0, thumbY, x0 + 4, thumbY + thumbH, lighten(t.fill(), 0.55f), lighten(t.fill(), 0.20f));
        g.fill(x0, thumbY, x0 + 4, thumbY + 1, alpha(0xFFFFFF, 0x80));
    }

    // --- animation helpers ------------------------------------------------------

    /**
     * Ease a per-element animation value toward a target each frame. Call once
     * per render and store the result.
     *
     * @return the new animated value in [0,1]
     */
    public static float approach(float current, boolean target) {
        float goal = target ? 1f : 0f;
        // Moves 30% of the remaining distance per call.
        return current + (goal - current) * 0.30f;
    }
}
