package com.zenderia.craftbound.blocks;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Inventory art drawn in code with per-station colour themes.
 * <p>
 * A theme holds the border, fill, slot, text and dark colours.
 */
public final class InventoryBg {

    public record Theme(int border, int fill, int slot, int text, int dark) {}

    public static final Theme WOOD = new Theme(0xFF322412, 0xFF614928, 0xFFBBB5B4, 0xFFEBD9A8, 0xFF2A1E10);
    public static final Theme STONE = new Theme(0xFF2A2C2E, 0xFF5C6064, 0xFFA9AEB2, 0xFFE2E6EA, 0xFF1E2022);
    public static final Theme LEATHER = new Theme(0xFF3B1E12, 0xFF7A4A30, 0xFFC4B2A4, 0xFFF0D8BE, 0xFF2A140C);
    public static final Theme CLAY = new Theme(0xFF3A1F14, 0xFF9A5B3B, 0xFFD2B49C, 0xFFF6E3CC, 0xFF2A140C);
    public static final Theme FORGE = new Theme(0xFF15161A, 0xFF383B44, 0xFF8E929C, 0xFFFFC46B, 0xFF101114);

    private InventoryBg() {}

    /**
     * Only "stone" and "leather" are mapped. Every other kind, including "clay" and "forge", falls
     * back to WOOD, and a null kind throws.
     */
    public static Theme forKind(String kind) {
        return switch (kind) {
            case "stone" -> STONE;
            case "leather" -> LEATHER;
            default -> WOOD;
        };
    }

    /** Delegates to the shared {@link Ui} drawing by theme. */
    public static void panel(GuiGraphics g, int x0, int y0, int x1, int y1, Theme t) {
        Ui.panel(g, x0, y0, x1, y1, t);
    }

    public static void slot(GuiGraphics g, int x, int y, Theme t) {
        Ui.slot(g, x, y, t);
    }

    public static void slot(GuiGraphics g, int x, int y) { slot(g, x, y, WOOD); }

    /** Vanilla player-inventory slot grid: three rows from firstRowY and the hotbar at hotbarY. */
    public static void slots(GuiGraphics g, int left, int top, int firstRowY, int hotbarY, Theme t) {
        // Slots sit on an 18-pixel pitch starting 8 pixels in. Example: firstRowY 108 puts the
        // rows at 108, 126 and 144.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                slot(g, left + 8 + col * 18, top + firstRowY + row * 18, t);
            }
        }
        for (int col = 0; col < 9; col++) {
            slot(g, left + 8 + col * 18, top + hotbarY, t);
        }
    }

    public static void slots(GuiGraphics g, int left, int top, int firstRowY, int hotbarY) {
        slots(g, left, top, firstRowY, hotbarY, WOOD);
    }

    /** Panel behind the player inventory plus both slot grids. */
    public static void panelWithSlots(GuiGraphics g, int left, int top, Theme t) {
        // The panel sits 4 pixels around the slots, from 162 to 246, for the rows at 166 and the
        // hotbar at 224.
        panel(g, left + 4, top + 162, left + 172, top + 246, t);
        slots(g, left, top, 166, 224, t);
    }

    public static void panelWithSlots(GuiGraphics g, int left, int top) {
        panelWithSlots(g, left, top, WOOD);
    }
}
