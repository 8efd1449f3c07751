package com.zenderia.craftbound.forge;

import com.zenderia.craftbound.blocks.ForgingAnvilBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The forging minigame widget: a panel with the strike tally (Hits Left and
 * the perfect/good/miss counts), an icon of the held hammer and the three
 * strike slots, above a timing bar with a sliding marker, and a footer with
 * the time left and the quality the forge will pay out.
 *
 * Each strike result flashes the bar in its zone's color and shows a
 * floating popup; a red result also shakes the widget briefly.
 */
public final class ForgingHud {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("craftbound", "forging_minigame");

    private static final int W = 176;
    private static final int H = 16;
    private static final int FLASH_TICKS = 10;
    private static final int POPUP_TICKS = 24;

    /**
     * Kept across frames. active drops to false once no live round is seen, so the next round
     * replays the slide-in and clears RESULTS.
     */
    private static boolean active = false;
    private static float shownSince = 0;

    private static int prevPerfect = 0;
    private static int prevGood = 0;
    private static int prevMiss = 0;

    /**
     * -1000 puts the last strike far in the past, so no flash, shake or popup shows until a real
     * result.
     */
    private static float flashStart = -1000f;
    private static ForgingMinigame.Zone flashZone = ForgingMinigame.Zone.GREEN;

    // Display-side results, one per struck slot, colored by zone - synced
    // from hits/perfect/good/miss.
    private static final List<ForgingMinigame.Zone> RESULTS = new ArrayList<>();

    private ForgingHud() {
    }

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Hidden when the GUI is toggled off or any screen is open.
        if (mc.player == null || mc.level == null || mc.options.hideGui || mc.screen != null) {
            return;
        }

        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        // Returning here leaves active as it is, so looking away and back mid-round neither
        // replays the slide-in nor clears results.
        if (!(mc.level.getBlockEntity(hit.getBlockPos()) instanceof ForgingAnvilBlockEntity anvil)
                || !anvil.isHardMode() || !mc.player.getMainHandItem().is(ForgingMinigame.HAMMERS)) {
            return;
        }

        // Only shown while the anvil reports a live round.
        long now = mc.level.getGameTime();
        if (!anvil.isMinigameLive(now)) {
            active = false;
            return;
        }

        // The partial tick keeps the marker smooth between game ticks.
        float partial = delta.getGameTimeDeltaPartialTick(true);
        float t = now + partial;
        track(anvil, t);

        Font font = mc.font;
        int cx = g.guiWidth() / 2;
        int x = cx - W / 2;
        int x1 = x + W;
        // The whole widget slides in when it first appears.
        float shown = Mth.clamp((t - shownSince) / 6.0f, 0f, 1f);
        // Ease-out over 6 ticks: 3 ticks in, shown is 0.75 and the widget sits round(0.25 x 14) =
        // 4 px below its rest spot.
        shown = 1f - (1f - shown) * (1f - shown);
        int y = g.guiHeight() / 2 + 44 + Math.round((1f - shown) * 14f);
        int y1 = y + H;

        // Short decaying shake after a red result: panel, bar and footer
        // shiver together; the popup stays steady.
        float sinceFlash = t - flashStart;
        int shake = 0;
        if (flashZone == ForgingMinigame.Zone.RED && sinceFlash >= 0 && sinceFlash < 8) {
            // Up to 3 px, decaying to 0 over 8 ticks. It is an integer so text stays on whole
            // pixels.
            shake = Math.round((float) Math.sin(sinceFlash * 2.7f) * 3.0f * (1f - sinceFlash / 8f));
        }

        g.pose().pushPose();
        g.pose().translate(shake, 0, 0);
        drawPanel(g, font, anvil, cx, x, x1, y, y1);
        drawBar(g, anvil, t, x, x1, y, y1, sinceFlash);
        drawFooter(g, font, anvil, now, cx, x, x1, y1);
        g.pose().popPose();

        // Drawn after popPose so the popup does not shake.
        drawPopup(g, font, cx, y - 58, sinceFlash);
    }

    private static void track(ForgingAnvilBlockEntity anvil, float t) {
        int perfect = anvil.getPerfect();
        int good = anvil.getGood();
        int miss = anvil.getMiss();

        // The first live frame only records a baseline, so counts already there when the HUD
        // appears don't flash.
        if (!active) {
            active = true;
            shownSince = t;
            flashStart = -1000f;
            RESULTS.clear();
        } else if (perfect > prevPerfect) {
            trigger(ForgingMinigame.Zone.GREEN, t);
        } else if (good > prevGood) {
            trigger(ForgingMinigame.Zone.YELLOW, t);
        } else if (miss > prevMiss) {
            trigger(ForgingMinigame.Zone.RED, t);
        }

        prevPerfect = perfect;
        prevGood = good;
        prevMiss = miss;

        // Rebuild the slot results from the synced tally whenever they drift
        // out of step with the hit count (order is inferred, count is what matters).
        if (RESULTS.size() != anvil.getHits()) {
            RESULTS.clear();
            for (int i = 0; i < perfect; i++) {
                RESULTS.add(ForgingMinigame.Zone.GREEN);
            }
            for (int i = 0; i < good; i++) {
                RESULTS.add(ForgingMinigame.Zone.YELLOW);
            }
            for (int i = 0; i < miss; i++) {
                RESULTS.add(ForgingMinigame.Zone.RED);
            }
        }
    }

    private static void trigger(ForgingMinigame.Zone zone, float t) {
        flashZone = zone;
        flashStart = t;
        RESULTS.add(zone);
    }

    private static void drawPanel(GuiGraphics g, Font font, ForgingAnvilBlockEntity anvil, int cx, int x, int x1, int y, int y1) {
        // The panel reaches 46 px above the bar and 29 below. That holds the counter row (y-40),
        // strike slots (y-27) and footer text (y1+17).
        int px0 = x - 16;
        int px1 = x1 + 16;
        int py0 = y - 46;
        int py1 = y1 + 29;

        g.fill(px0 - 1, py0 - 1, px1 + 1, py1 + 1, 0xFF000000);
        g.fillGradient(px0, py0, px1, py1, 0xE4303034, 0xE4141417);
        g.fill(px0, py0, px1, py0 + 1, 0x55FFFFFF);  // top highlight
        g.fill(px0, py0, px0 + 1, py1, 0x33FFFFFF);  // left highlight
        g.fill(px0, py1 - 1, px1, py1, 0x66000000);  // bottom shade
        g.fill(px1 - 1, py0, px1, py1, 0x44000000);  // right shade

        // Rivets in the four corners.
        int[][] rivets = {{px0 + 3, py0 + 3}, {px1 - 5, py0 + 3}, {px0 + 3, py1 - 5}, {px1 - 5, py1 - 5}};
        for (int[] p : rivets) {
            g.fill(p[0], p[1], p[0] + 2, p[1] + 2, 0xFF9A9A9A);
            g.fill(p[0] + 1, p[1] + 1, p[0] + 2, p[1] + 2, 0xFF3A3A3A);
        }

        // Counter row: "Hits Left: 2  |  Perfect: 0  Good: 1  Miss: 0".
        int left = ForgingMinigame.HITS - anvil.getHits();
        String[] parts = {"Hits Left: ", String.valueOf(left),
                "  |  Perfect: ", String.valueOf(anvil.getPerfect()),
                "  Good: ", String.valueOf(anvil.getGood()),
                "  Miss: ", String.valueOf(anvil.getMiss())};
        // One color per entry of parts, by index; the two arrays must stay the same length.
        int[] colors = {0xFFE0E0E0, 0xFFFFC857, 0xFF8C8C8C, 0xFF55EE55, 0xFFB8B8B8, 0xFFE8CC3C, 0xFFB8B8B8, 0xFFEE5555};
        colors[2] = 0xFFB8B8B8;
        int total = 0;
        for (String part : parts) {
            total += font.width(part);
        }
        // The segments are measured first so the whole row centers on cx.
        int tx = cx - total / 2;
        for (int i = 0; i < parts.length; i++) {
            g.drawString(font, parts[i], tx, y - 40, colors[i]);
            tx += font.width(parts[i]);
        }

        drawStrikeSlots(g, anvil, cx, y - 27);
    }

    private static void drawStrikeSlots(GuiGraphics g, ForgingAnvilBlockEntity anvil, int cx, int sy) {
        Minecraft mc = Minecraft.getInstance();
        int done = anvil.getHits();
        int size = 12;
        int gap = 4;

        // 20 px for the hammer plus three 12-px slots and two 4-px gaps gives 64 px, centered on
        // cx.
        int totalW = 20 + ForgingMinigame.HITS * size + 2 * gap;
        int sx = cx - totalW / 2;

        // The hammer actually being held, drawn slightly shrunk without a
        // slot frame, left of the strike slots.
        g.pose().pushPose();
        g.pose().translate(sx, sy - 1, 0);
        g.pose().scale(0.875f, 0.875f, 1.0f);
        g.renderItem(mc.player.getMainHandItem(), 0, 0);
        g.pose().popPose();
        sx += 20;

        for (int i = 0; i < ForgingMinigame.HITS; i++) {
            int bx = sx + i * (size + gap);
            g.fill(bx - 1, sy - 1, bx + size + 1, sy + size + 1, 0xFF000000);
            g.fill(bx, sy, bx + size, sy + size, 0xFF222226);

            // The size check keeps a lagging RESULTS list from throwing; such a slot is drawn
            // empty.
            if (i < done && i < RESULTS.size()) {
                int c = 0xFF000000 | RESULTS.get(i).color();
                g.fillGradient(bx + 1, sy + 1, bx + size - 1, sy + size - 1,
                        shade(c, 0.45f), shade(c, -0.15f));
                g.fill(bx + 2, sy + 2, bx + 4, sy + 3, 0x99FFFFFF); // tiny shine
            } else if (i == done) {
                // Wall-clock time gives about a 1.1 s cycle whatever the tick rate. Alpha runs
                // from 90 to 240.
                float pulse = 0.5f + 0.5f * (float) Math.sin(System.nanoTime() / 1.8e8);
                int a = 90 + Math.round(pulse * 150.0f);
                g.renderOutline(bx, sy, size, size, argb(a, 0x00FFC857));
            }
        }
    }

    private static void drawBar(GuiGraphics g, ForgingAnvilBlockEntity anvil, float t, int x, int x1, int y, int y1, float sinceFlash) {
        // Double frame: dark outer border, light bevel with a white top edge
        // and a darker bottom edge, then a dark inner border around the bar.
        g.fill(x - 4, y - 4, x1 + 4, y1 + 4, 0xFF0C0C0C);
        g.fillGradient(x - 3, y - 3, x1 + 3, y1 + 3, 0xFFEDEDED, 0xFF8E8E8E);
        g.fill(x - 3, y - 3, x1 + 3, y - 2, 0xFFFFFFFF);
        g.fill(x - 3, y1 + 2, x1 + 3, y1 + 3, 0xFF6E6E6E);
        g.fill(x - 1, y - 1, x1 + 1, y1 + 1, 0xFF0C0C0C);

        // Bevelled zones: red flanks, yellow, green core.
        float[] b = ForgingMinigame.BOUNDS;
        float[] edges = {0f, b[0], b[1], b[2], b[3], 1f};
        ForgingMinigame.Zone[] zones = {
                ForgingMinigame.Zone.RED, ForgingMinigame.Zone.YELLOW,
                ForgingMinigame.Zone.GREEN, ForgingMinigame.Zone.YELLOW,
                ForgingMinigame.Zone.RED
        };
        for (int i = 0; i < zones.length; i++) {
            // Neighbors share rounded edges, so the zones meet without gaps. At W 176 the edges
            // fall at 0, 49, 77, 99, 127 and 176, leaving green 22 px. This order must mirror
            // zoneAt.
            int zx0 = x + Math.round(edges[i] * W);
            int zx1 = x + Math.round(edges[i + 1] * W);
            int c = 0xFF000000 | zones[i].color();
            g.fillGradient(zx0, y, zx1, y1, shade(c, 0.28f), shade(c, -0.30f));
            if (i > 0) {
                g.fill(zx0, y, zx0 + 1, y1, 0x66000000); // divider between zones
            }
        }

        // The green core: a pulsing light wash plus a highlight sweep gliding across.
        int gx0 = x + Math.round(b[1] * W);
        int gx1 = x + Math.round(b[2] * W);
        // sin(t x 0.25) repeats about every 25 ticks.
        float pulse = 0.5f + 0.5f * (float) Math.sin(t * 0.25f);
        g.fill(gx0, y, gx1, y1, argb(Math.round(20.0f + 40.0f * pulse), 0x00BFFFBF));

        // The band starts 6 px left of green and ends 6 px right, so all 5 px enter and leave.
        // With 22 px of green a pass takes 34 / 0.9, about 38 ticks.
        int sweep = gx0 + Math.round(((t * 0.9f) % (gx1 - gx0 + 12)) - 6.0f);
        for (int i = 0; i < 5; i++) {
            int sx = sweep + i;
            if (sx >= gx0 && sx < gx1) {
                // Alpha runs 26, 48, 70, 48, 26 across the band, brightest in the middle.
                g.fill(sx, y, sx + 1, y1, argb(70 - Math.abs(i - 2) * 22, 0x00FFFFFF));
            }
        }

        // Pulsing green lines above and below mark the sweet spot.
        g.fill(gx0 - 2, y - 6, gx1 + 2, y - 4, argb(Math.round(40.0f + 60.0f * pulse), 0x0055FF55));
        g.fill(gx0 - 2, y1 + 4, gx1 + 2, y1 + 6, argb(Math.round(40.0f + 60.0f * pulse), 0x0055FF55));

        // Sheen: lighter on the upper face, darker underneath.
        g.fill(x, y, x1, y + 3, 0x38FFFFFF);
        g.fill(x, y1 - 3, x1, y1, 0x38000000);

        // Strike result: a quick zone-colored flash fading out.
        if (sinceFlash >= 0 && sinceFlash < FLASH_TICKS) {
            float k = 1f - sinceFlash / FLASH_TICKS;
            // getColor is null for formatting codes that aren't colors, hence the white fallback.
            int rgb = flashZone.format().getColor() == null ? 0xFFFFFF : flashZone.format().getColor();
            g.fill(x, y, x1, y1, argb(Math.round(70 * k), 0x00FFFFFF));
            g.renderOutline(x - 5, y - 5, W + 10, H + 10, argb(Math.round(230 * k), rgb));
            g.renderOutline(x - 6, y - 6, W + 12, H + 12, argb(Math.round(120 * k), rgb));
        }

        // Time is measured from the anvil's synced round start with the same sliderPos the server
        // uses, so the drawn marker matches what gets scored.
        drawMarker(g, t, anvil.getMinigameStart(), x, y, y1);
    }

    private static void drawMarker(GuiGraphics g, float t, long start, int x, int y, int y1) {
        // Motion trails first (beneath), then the marker on top.
        for (int k = 6; k >= 1; k--) {
            float p = ForgingMinigame.sliderPos((t - k * 0.7f) - start);
            int tx = x + Math.round(p * W);
            g.fill(tx - 1, y + 1, tx + 2, y1 - 1, argb(Math.round(64 * (1f - k / 7f)), 0x00FFFFFF));
        }

        float pos = ForgingMinigame.sliderPos(t - start);
        int cx = x + Math.round(pos * W);

        // Soft glowing corridor.
        for (int i = 4; i >= 1; i--) {
            // Layers are 9 px down to 3 px wide, with alpha 14 up to 32, so overlaps make the
            // center brightest.
            g.fill(cx - i, y, cx + i + 1, y1, argb(14 + (4 - i) * 6, 0x00FFFFFF));
        }

        // Bright core line.
        g.fill(cx, y, cx + 1, y1, 0xCCFFFFFF);

        // Stepped caps at the top and bottom, narrowing toward the middle:
        // dark outlines first, then a shaded fill.
        int rows = 5;
        // Row r is 2(4-r)+1 px wide, from 9 at the bar edge to 1 at the tip. Outlines are one px
        // wider on each side, plus a closing row past the tip.
        for (int r = 0; r < rows; r++) {
            int half = rows - 1 - r;
            int topY = y + r;
            int botY = y1 - 1 - r;

            g.fill(cx - half - 1, topY, cx + half + 2, topY + 1, 0xFF1A1A1A);
            g.fill(cx - half - 1, botY, cx + half + 2, botY + 1, 0xFF1A1A1A);
        }

        g.fill(cx - 1, y + rows, cx + 2, y + rows + 1, 0xFF1A1A1A);
        g.fill(cx - 1, y1 - 1 - rows, cx + 2, y1 - rows, 0xFF1A1A1A);

        for (int r = 0; r < rows; r++) {
            int half = rows - 1 - r;
            // Grey steps from 255 at the bar edge to 175 at the tip.
            int s = 255 - r * 20;
            int c = 0xFF000000 | (s << 16) | (s << 8) | s;

            g.fill(cx - half, y + r, cx + half + 1, y + r + 1, c);
            g.fill(cx - half, y1 - 1 - r, cx + half + 1, y1 - r, c);
        }
    }

    private static void drawFooter(GuiGraphics g, Font font, ForgingAnvilBlockEntity anvil, long now, int cx, int x, int x1, int y1) {
        int ty = y1 + 9;

        // Time remaining before the round times out (shrinks, blinks and
        // turns red when low).
        float left = 1f - ((now - anvil.getMinigameLast()) / (float) ForgingMinigame.TIMEOUT_TICKS);
        left = Mth.clamp(left, 0f, 1f);
        g.fill(x - 1, ty - 1, x1 + 1, ty + 4, 0xAA000000);
        g.fill(x, ty, x1, ty + 3, 0xFF26262A);
        int fillW = Math.round(left * W);

        if (fillW > 0) {
            // Below 0.30, with under 48 ticks (2.4 s) left, the bar turns red and blinks,
            // darkening by up to 40%.
            boolean low = left < 0.30f;
            float blink = low ? 0.60f + 0.40f * (float) Math.sin(System.nanoTime() / 9.0e7) : 1.0f;
            int top = low ? 0xFFFF6A4A : 0xFFFFC060;
            int bottom = low ? 0xFFB02A1A : 0xFFE0701C;
            g.fillGradient(x, ty, x + fillW, ty + 3, shade(top, blink - 1f), shade(bottom, blink - 1f));
        }

        // Quality readout under the bar.
        int q = anvil.getQuality();
        String value = ForgingMinigame.percentText(q);
        int valueColor = q > 0 ? 0xFF55EE55 : q < 0 ? 0xFFEE5555 : 0xFFE0E0E0;

        String label = "Quality: ";
        int total = font.width(label) + font.width(value);
        int qx = cx - total / 2;
        g.drawString(font, label, qx, ty + 8, 0xFFB8B8B8);
        g.drawString(font, value, qx + font.width(label), ty + 8, valueColor);
    }

    private static void drawPopup(GuiGraphics g, Font font, int cx, int baseY, float sinceFlash) {
        if (sinceFlash < 0 || sinceFlash >= POPUP_TICKS) {
            return;
        }

        // Float upward and fade out; each new strike result restarts it.
        float k = 1f - sinceFlash / POPUP_TICKS;
        // The floor of 8 keeps alpha above the lowest values, which text drawing treats as fully
        // opaque.
        int alpha = Math.max(8, Math.round(255 * k));
        int rgb = flashZone.format().getColor() == null ? 0xFFFFFF : flashZone.format().getColor();

        // Starts enlarged and shrinks as it fades.
        float scale = 1.0f + 0.50f * Math.min(1.0f, (POPUP_TICKS - sinceFlash) / POPUP_TICKS + 0.20f);
        // Example: a green strike reads "PERFECT!  +20%".
        String text = flashZone.label().toUpperCase() + "!  " + ForgingMinigame.percentText(flashZone.percent());

        g.pose().pushPose();
        // Rises 0.6 px per tick, about 14 px over the popup's 24 ticks.
        g.pose().translate(cx, baseY - sinceFlash * 0.6f, 0);
        g.pose().scale(scale, scale, 1.0f);
        g.drawCenteredString(font, text, 0, 0, argb(alpha, rgb));
        g.pose().popPose();
    }

    /**
     * Alpha is clamped to 0..255, and any alpha bits in rgb are dropped.
     */
    private static int argb(int alpha, int rgb) {
        return (Mth.clamp(alpha, 0, 255) << 24) | (rgb & 0xFFFFFF);
    }

    // f > 0 lightens toward white, f < 0 darkens.
    private static int shade(int color, float f) {
        // Example: channel 140 at f 0.45 becomes 140 + round(115 x 0.45) = 192, and at f -0.15
        // becomes 119. The result is always opaque.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        if (f >= 0) {
            r += Math.round((255 - r) * f);
            g += Math.round((255 - g) * f);
            b += Math.round((255 - b) * f);
        } else {
            r = Math.round(r * (1f + f));
            g = Math.round(g * (1f + f));
            b = Math.round(b * (1f + f));
        }

        return 0xFF000000 | (Mth.clamp(r, 0, 255) << 16) | (Mth.clamp(g, 0, 255) << 8) | Mth.clamp(b, 0, 255);
    }
}
