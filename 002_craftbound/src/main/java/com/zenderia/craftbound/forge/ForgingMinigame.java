package com.zenderia.craftbound.forge;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * The shared timing numbers for the Forging Anvil's hard mode: both the
 * server (which judges red/yellow/green hits) and the client HUD (which draws
 * the bar with its red, yellow and green zones) must agree exactly, so every
 * piece lives here.
 *
 * The slider starts at the left edge, sweeps to the right edge at constant
 * speed, returns, and repeats.
 */
public final class ForgingMinigame {

    // Items that may be used as the minigame hammer (hard mode).
    public static final TagKey<Item> HAMMERS = TagKey.create(
            Registries.ITEM, ResourceLocation.fromNamespaceAndPath("craftbound", "hammers"));

    // Strikes per round; each one rolls a zone (Perfect +20% / Okay -10% /
    // Bad -20%).
    public static final int HITS = 3;

    /**
     * Green spans 12% of the bar, so the marker crosses it in about 1.08 ticks per sweep (0.12 x
     * 9).
     */
    public static final int TRAVEL_TICKS = 9;        // one edge-to-edge sweep
    public static final int PERIOD_TICKS = 2 * TRAVEL_TICKS;
    public static final int TIMEOUT_TICKS = 160;     // the round dies untouched

    // Zone bounds in bar-space (0..1): red 0-28, yellow 28-44, green 44-56,
    // yellow 56-72, red 72-100 (percentages over the bar's width).
    public static final float[] BOUNDS = {0.28f, 0.44f, 0.56f, 0.72f};

    public enum Zone {
        RED(-20, 0xFF8C2323, ChatFormatting.RED, "Bad"),
        YELLOW(-10, 0xFFB59B1E, ChatFormatting.YELLOW, "Okay"),
        GREEN(20, 0xFF0DB80D, ChatFormatting.GREEN, "Perfect");

        private final int percent;
        private final int color;
        private final ChatFormatting format;
        private final String label;

        Zone(int percent, int color, ChatFormatting format, String label) {
            this.percent = percent;
            this.color = color;
            this.format = format;
            this.label = label;
        }

        public int percent() {
            return percent;
        }

        public int color() {
            return color;
        }

        public ChatFormatting format() {
            return format;
        }

        public String label() {
            return label;
        }
    }

    private ForgingMinigame() {
    }

    // The slider's normalized position (0..1) after the given elapsed ticks,
    // bouncing edge to edge starting from 0. A triangle wave, so slide speed
    // is constant.
    public static float sliderPos(float elapsedTicks) {
        // Java's % keeps the dividend's sign, so negative times are wrapped back. These come from
        // the HUD's trail ghosts before the start: -2 becomes 16, position 0.22.
        float t = elapsedTicks % PERIOD_TICKS;
        if (t < 0) {
            t += PERIOD_TICKS;
        }

        // Example: 13.5 ticks gives 13.5 / 9 = 1.5, so the slider is on the way back at 0.5.
        float f = t / TRAVEL_TICKS;
        return f <= 1f ? f : 2f - f;
    }

    // The zone a normalized bar position falls in.
    public static Zone zoneAt(float pos) {
        // Each inner zone includes its lower bound: 0.28 is yellow, 0.44 green, 0.56 yellow and
        // 0.72 red.
        if (pos < BOUNDS[0] || pos >= BOUNDS[3]) {
            return Zone.RED;
        }

        return pos < BOUNDS[1] || pos >= BOUNDS[2] ? Zone.YELLOW : Zone.GREEN;
    }

    /**
     * Positive values get an explicit sign: 20 gives "+20%", -10 gives "-10%" and 0 gives "0%".
     */
    public static String percentText(int percent) {
        return (percent > 0 ? "+" : "") + percent + "%";
    }
}
