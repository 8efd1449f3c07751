/*
 * Client screen for the clay table at a block position: it lists clay-forming recipes filtered by
 * a search box, lets the player pick one, change the brush size or clear the recipe. Each frame,
 * the base render draws the background, and with it drawPanel, before the search widget. drawPanel
 * paints the panel and records what the mouse is over in the hover fields, and render then turns
 * those fields into one tooltip. A click updates the client's block entity right away and sends a
 * command string to the server in a ClayTablePayload. tick closes the screen once the table is
 * gone or the player walks away.
 */
package com.zenderia.craftbound.blocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Select which clay-forming recipe the table currently uses (or none), plus the brush size.
 * Choices are sent to the server via a custom payload.
 */
public class ClayTableScreen extends Screen {
    private static final int W = 216, H = 184;
    /**
     * The list starts 40 px below the panel top and shows six 20 px rows, so it runs from 40 to
     * 160, just above the brush row at BOTTOM_Y.
     */
    private static final int LIST_Y = 40, ROWS = 6, ROW_H = 20;
    private static final int BOTTOM_Y = 164;   // brush row
    private static final int BRUSH_W = 18;
    private static final int RESET_W = 68;
    private static final int HOVER_GREEN = 0xFF3FA34D;

    private static final InventoryBg.Theme THEME = InventoryBg.CLAY;

    private final BlockPos pos;
    private EditBox search;
    /**
     * Index of the first visible recipe; drawPanel clamps it to 0..(size - ROWS) each frame, so
     * mouseScrolled can push it out of range for a moment.
     */
    private int scroll = 0;

    public ClayTableScreen(BlockPos pos) {
        super(Component.literal("Clay forming"));
        this.pos = pos;
    }

    private int left() { return (this.width - W) / 2; }
    private int top() { return (this.height - H) / 2; }

    /**
     * Looked up fresh on every call; null means there is no level or the block at pos is not a
     * clay table, and callers then skip the local update.
     */
    private ClayTableBlockEntity table() {
        ClientLevel level = Minecraft.getInstance().level;
        return level != null && level.getBlockEntity(pos) instanceof ClayTableBlockEntity be ? be : null;
    }

    @Override
    protected void init() {
        super.init();
        this.search = new EditBox(this.font, left() + 10, top() + 20, 196, 14, Component.literal("Search recipes"));
        this.search.setHint(Component.literal("Search..."));
        this.search.setMaxLength(48);
        // Any edit to the query jumps back to the top of the filtered list.
        this.search.setResponder(s -> this.scroll = 0);
        this.addRenderableWidget(this.search);
    }

    @Override
    // don't pause single-player while this is open
    public boolean isPauseScreen() { return false; }

    @Override
    public void tick() {
        super.tick();
        // Close once the block entity is gone or we walk out of range.
        var player = Minecraft.getInstance().player;
        // 64.0 is a squared distance, so the screen closes past 8 blocks from the block centre; 9
        // blocks gives 81, which is over 64.
        if (table() == null || player == null
                || player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 64.0) {
            this.onClose();
        }
    }

    /**
     * Keeps a recipe when the lowercased query is a substring of its result's display name or of
     * its id; an empty query keeps them all, in ClayForming.getAll order. Clicks rebuild the same
     * list, so their row indices match what was drawn.
     */
    private List<RecipeHolder<ClayFormingRecipe>> recipes() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return List.of();
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        List<RecipeHolder<ClayFormingRecipe>> out = new ArrayList<>();
        for (RecipeHolder<ClayFormingRecipe> h : ClayForming.getAll(level)) {
            if (!q.isEmpty()) {
                String name = h.value().result().getHoverName().getString().toLowerCase(Locale.ROOT);
                if (!name.contains(q) && !h.id().toString().toLowerCase(Locale.ROOT).contains(q)) continue;
            }
            out.add(h);
        }
        return out;
    }

    /**
     * Commands in use are "!recipe:<id>", "!recipe:" with no id to clear, and "!brush:<n>".
     */
    private void send(String command) {
        PacketDistributor.sendToServer(new ClayTablePayload(pos, command));
    }

    private static void click(float pitch) {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, pitch));
    }

    /**
     * Half-open bounds, so the pixel at x + w belongs to the next area and two adjacent rows never
     * both match.
     */
    private boolean over(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // Hover snapshot for tooltips deferred past our own panel fill (the recipe the mouse is on).
    private net.minecraft.world.item.ItemStack hoveredStack = net.minecraft.world.item.ItemStack.EMPTY;
    /**
     * Written by drawPanel during the background pass and read afterwards in render, so they
     * always describe the current frame.
     */
    private boolean hoveredRecipe = false;
    private int hoveredBrush = 0;
    private boolean overResetNow = false;

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        drawPanel(g, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);   // renders the search box on top of our panel
        // Tooltips last so they always sit above the panel fill and the item drawn in the rows.
        if (hoveredBrush > 0) {
            // Only one tooltip per frame, with the brush first, then reset, then the hovered
            // recipe; hoveredBrush of 0 means no brush button is hovered.
            g.renderTooltip(this.font, Component.literal("Brush " + hoveredBrush + "x" + hoveredBrush
                    + " (pixels placed at once)"), mouseX, mouseY);
        } else if (overResetNow) {
            g.renderTooltip(this.font, Component.literal("Reset the selected recipe"), mouseX, mouseY);
        } else if (hoveredRecipe) {
            g.renderTooltip(this.font, hoveredStack, mouseX, mouseY);
        }
    }

    // --- smooth hover (approach toward 0/1) ---
    private final float[] rowHover = new float[ROWS];
    /**
     * The fade levels persist between frames while Ui.approach moves them toward the hover state;
     * rowHover is kept per visible slot, not per recipe, so a recipe scrolled into a slot takes
     * over that slot's fade.
     */
    private final float[] brushHover = new float[5];   // indices used 1..4
    private float resetHover = 0f;

    private void drawPanel(GuiGraphics g, int mouseX, int mouseY) {
        int x = left(), y = top();
        Ui.panel(g, x, y, x + W, y + H, THEME);
        ClayTableBlockEntity table = table();
        Ui.header(g, this.font, "Clay forming", x + 10, y + 6, W - 20, THEME);

        // selected recipe name, right-aligned
        if (table != null && table.getSelectedRecipe() != null) {
            String sel = table.getSelectedRecipe().value().result().getHoverName().getString();
            // Room to the right of the title with a 10 px gap; a longer name is cut to avail - 6
            // so that the "..." still fits.
            int avail = W - 20 - this.font.width("Clay forming") - 10;
            if (this.font.width(sel) > avail) sel = this.font.plainSubstrByWidth(sel, avail - 6) + "...";
            g.drawString(this.font, sel, x + W - 10 - this.font.width(sel), y + 6, 0xFFFFE08A, true);
        }

        List<RecipeHolder<ClayFormingRecipe>> recipes = recipes();
        // With 10 recipes, max is 4 and scroll stays within 0..4, where the last view shows
        // recipes 4 to 9; the clamp also pulls scroll back when a search shrinks the list.
        int max = Math.max(0, recipes.size() - ROWS);
        scroll = Math.max(0, Math.min(scroll, max));

        // --- recipe list ---
        final int listX = x + 8, listW = W - 24;
        Ui.inset(g, listX - 1, y + LIST_Y - 1, listX + listW + 1, y + LIST_Y + ROWS * ROW_H + 1, THEME);

        hoveredStack = ItemStack.EMPTY;
        hoveredRecipe = false;
        for (int i = 0; i < ROWS; i++) {
            int idx = scroll + i;
            int ry = y + LIST_Y + i * ROW_H;
            // Empty slots are still drawn as rows, and their fade is zeroed so a recipe arriving
            // later does not start mid-fade.
            if (idx >= recipes.size()) {
                rowHover[i] = 0f;
                Ui.row(g, listX, ry, listW, ROW_H, THEME, idx, 0f, false);
                continue;
            }
            RecipeHolder<ClayFormingRecipe> h = recipes.get(idx);
            ItemStack result = h.value().result();
            boolean selected = table != null && h.id().equals(table.getSelectedRecipeId());
            boolean hover = over(mouseX, mouseY, listX, ry, listW, ROW_H);
            rowHover[i] = Ui.approach(rowHover[i], hover);

            Ui.row(g, listX, ry, listW, ROW_H, THEME, idx, rowHover[i], selected);

            g.fill(listX + 2, ry + 1, listX + 20, ry + ROW_H - 1, 0x40000000);
            g.renderItem(result, listX + 3, ry + 2);

            String name = result.getHoverName().getString();
            String sub = h.value().pixelCount() + " px";
            int subW = this.font.width(sub);
            // Width left for the name after the 28 px icon area, the badge and a 14 px margin.
            int nameMax = listW - 28 - subW - 14;
            if (this.font.width(name) > nameMax) name = this.font.plainSubstrByWidth(name, nameMax - 6) + "...";
            g.drawString(this.font, name, listX + 24, ry + 6, 0xFFFFFFFF, true);

            int badgeX = listX + listW - 8 - subW;
            g.fill(badgeX, ry + 5, badgeX + subW + 6, ry + ROW_H - 5, 0x55000000);
            g.drawString(this.font, sub, badgeX + 3, ry + 6, 0xFFF0D2B0, false);

            if (hover) { hoveredStack = result; hoveredRecipe = true; }   // deferred tooltip
        }

        if (recipes.isEmpty()) {
            g.drawString(this.font, "No clay recipes.", listX + 6, y + LIST_Y + 8, 0xFFF0D2B0, false);
        }

        // scrollbar (themed)
        if (max > 0) {
            int trackH = ROWS * ROW_H;
            // The bar height is the visible share of the track, at least 12 px. With 12 recipes it
            // is 120 * 6 / 12 = 60; max is 6, so at scroll 3 the bar sits (120 - 60) * 3 / 6 = 30
            // px down.
            int barH = Math.max(12, trackH * ROWS / recipes.size());
            int barY = y + LIST_Y + (trackH - barH) * scroll / max;
            Ui.scrollbar(g, x + W - 12, y + LIST_Y, trackH, barY, barH, THEME);
        }

        // --- bottom bar: brush buttons + reset ---
        g.drawString(this.font, "Brush", x + 10, y + BOTTOM_Y + 4, THEME.text(), true);
        // Without a table, brush 1 shows as selected.
        int brush = table == null ? 1 : table.getBrush();
        hoveredBrush = 0;
        for (int i = 1; i <= ClayTableBlockEntity.MAX_BRUSH; i++) {
            int bx = brushX(i), by = y + BOTTOM_Y;
            boolean hover = over(mouseX, mouseY, bx, by, BRUSH_W, 16);
            boolean selected = i == brush;
            brushHover[i] = Ui.approach(brushHover[i], hover);
            Ui.button(g, bx, by, BRUSH_W, 16, THEME, brushHover[i], selected);
            // grid preview sized by brush (after the button fill so it isn't covered)
            final int sq = 2;
            int size = i * sq;
            // The preview square is 2 px per brush step, centred in the button; brush 4 gives an 8
            // px square inset 5 px horizontally and 4 px vertically.
            int sx = bx + (BRUSH_W - size) / 2, sy = by + (16 - size) / 2;
            g.fill(sx, sy, sx + size, sy + size, selected ? 0xFF3A1F14 : 0xFFF6E3CC);
            if (hover) hoveredBrush = i;   // deferred tooltip
        }

        // reset button (right)
        int rx = x + W - RESET_W - 8;
        int ry = y + BOTTOM_Y;
        boolean overReset = over(mouseX, mouseY, rx, ry, RESET_W, 16);
        overResetNow = overReset;   // tooltip is drawn later in render()
        resetHover = Ui.approach(resetHover, overReset);
        Ui.button(g, rx, ry, RESET_W, 16, THEME.border(), 0xFF8E3A2E, resetHover, false);
        g.drawString(this.font, "Reset recipe", rx + (RESET_W - this.font.width("Reset recipe")) / 2, ry + (16 - this.font.lineHeight) / 2 + 1, 0xFFFFFFFF, true);
    }

    /**
     * Drawing and click handling both use this, so buttons and hit areas line up: the first sits
     * 46 px from the panel edge, then one every 22 px.
     */
    private int brushX(int i) { return left() + 46 + (i - 1) * (BRUSH_W + 4); }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets get the click first, so clicks in the search box never reach the list.
        if (super.mouseClicked(mx, my, button)) return true;   // search box
        if (button != 0) return false;
        int x = left(), y = top();
        ClayTableBlockEntity table = table();
        List<RecipeHolder<ClayFormingRecipe>> recipes = recipes();
        final int listX = x + 8, listW = W - 24;

        for (int i = 0; i < ROWS; i++) {
            int idx = scroll + i;
            int ry = y + LIST_Y + i * ROW_H;
            // The hit test repeats drawPanel's row geometry and uses the scroll value clamped in
            // the last frame.
            if (idx >= recipes.size()) continue;
            if (over((int) mx, (int) my, listX, ry, listW, ROW_H)) {
                var chosen = recipes.get(idx);
                // The local change makes the choice show at once; the payload below carries it to
                // the server.
                if (table != null) table.setSelectedRecipe(chosen.id());   // optimistic local update
                send("!recipe:" + chosen.id());
                click(1.0f);
                onClose();   // one-shot selection: close
                return true;
            }
        }
        for (int i = 1; i <= ClayTableBlockEntity.MAX_BRUSH; i++) {
            if (over((int) mx, (int) my, brushX(i), y + BOTTOM_Y, BRUSH_W, 16)) {
                if (table != null) table.setBrush(i);
                send("!brush:" + i);
                click(1.2f);
                return true;
            }
        }
        // Reset clears the choice both locally and on the server, where the empty id after
        // "!recipe:" means none.
        if (over((int) mx, (int) my, x + W - RESET_W - 8, y + BOTTOM_Y, RESET_W, 16)) {
            if (table != null) table.setSelectedRecipe(null);
            send("!recipe:");
            click(0.8f);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Works wherever the mouse is and moves one row per notch, with scrolling up heading
        // toward the first recipe; the base handler is only reached for purely horizontal
        // scrolling.
        if (scrollY != 0) { scroll -= (int) Math.signum(scrollY); return true; }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }
}
