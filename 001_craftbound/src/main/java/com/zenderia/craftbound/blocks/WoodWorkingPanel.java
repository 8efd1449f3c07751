/*
 * Draws and drives the cutting half of a crafting bench screen: a 6x6 grid of material cells, a
 * reset button, and a toggleable recipe list with search and a pattern preview to its left. Each
 * grid cell is one bit of a long mask, with index row * 6 + column, and the drawn grid merges the
 * block entity's synced mask with cuts this client has sent but not yet seen confirmed. The mouse
 * and key handlers check locally whether an action makes sense and answer with a sound or a HUD
 * message. They never change the block entity themselves; they send a payload to the server. The
 * host screen must call init before render or input and pass the same left and top to every call,
 * so hit tests match what was drawn.
 */
package com.zenderia.craftbound.blocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * HUD for the wood workbench: the recipe-book button, the recipe list, and a
 * pixel grid of the selected material where clicking or dragging cuts it.
 *
 * <p>Cells cut locally are remembered in {@link #pendingMask} until the
 * server's mask covers them or they expire, so what is drawn is
 * {@code serverMask | pendingMask}.
 *
 * <p>All coordinates are relative to the left edge of the menu; the recipe
 * panel sits in the negative zone to the left of it.
 */
public final class WoodWorkingPanel {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("craftbound", "textures/gui/wood_working_hud.png");

    /** Size and x offset of the HUD texture. */
    public static final int TEX_W = 160;
    public static final int TEX_H = 140;
    /**
     * The texture sits 8 px right of left; the inventory frame in renderBg uses the same offset so
     * its slot columns line up with it.
     */
    public static final int TEX_X = 8;

    // Grid: cell is 16px to match the atlas texture.
    private static final int GRID_X = 40;
    /**
     * The grid spans 6 * 16 = 96 px each way, x 40 to 136 and y 32 to 128 from the menu corner,
     * and renderGrid and clickGrid use the same bounds.
     */
    private static final int GRID_Y = 32;
    private static final int CELL = 16;
    /**
     * N is the side of both the cutting grid and the preview, so 36 cells use bits 0 to 35 of
     * every mask and the upper bits stay zero.
     */
    private static final int N = 6;

    // Recipe-book button.
    private static final int BOOK_X = 24;
    private static final int BOOK_Y = 13;
    private static final int BOOK_SIZE = 16;

    // Reset button: clears the grid while keeping the selected recipe.
    private static final int RESET_X = 44;
    private static final int RESET_Y = 14;
    private static final int RESET_W = 32;
    private static final int RESET_H = 12;
    /**
     * Eased toward 0 or 1 in renderBg by a 0.35 factor per frame; from 0 it reaches 0.35 and then
     * 0.5775, so the highlight appears on the second hovered frame.
     */
    private float resetHover = 0.0F;

    // Panel with the recipe list, to the left of the main texture.
    private static final int PANEL_X = -112;
    /**
     * PANEL_X of -112 with width 108 leaves a 4 px gap between the panel's right edge and the
     * menu's left edge.
     */
    private static final int PANEL_W = 108;
    private static final int PANEL_H = 202;
    private static final int LIST_Y = 24;
    private static final int ROW_H = 14;
    /**
     * Six rows of 14 px give an 84 px list from y 24 to 108, just above the preview label at 112.
     */
    private static final int ROWS = 6;

    // Preview: the selected recipe's pattern in a small grid at the panel bottom.
    private static final int PREVIEW_CELL = 12;

    private static final int COLOR_BORDER = 0xFF322412;
    private static final int COLOR_FILL = 0xFF614928;

    private final CraftBenchMenu menu;
    private final Font font;
    /**
     * Selects the material name, break sound, fallback sprite and recipe set; only "stone" and
     * "leather" are special-cased, and any other value is treated as planks.
     */
    private final String kind;

    private EditBox search;
    private boolean bookOpen = false;
    /**
     * Index of the first visible entry, kept within 0 to max(0, total - ROWS) by clampScroll.
     */
    private int scroll = 0;
    private float bookHover = 0.0F;

    /** A locally chopped cell, hidden even before the server's mask syncs. */
    private long pendingMask = 0L;

    /** Time of the last local cut; pending cells are dropped 800 ms after it. */
    private long pendingTime = 0L;

    // Particles spawned on a cut - purely cosmetic.
    private final List<Particle> particles = new ArrayList<>();
    /**
     * Zero means no frame has been drawn yet, so the first render uses a dt of 0.
     */
    private long lastNano = 0L;
    private final RandomSource random = RandomSource.create();

    /**
     * The preview is computed from the material current when entries() runs, and entries() is
     * called again on each frame, click and scroll, so nothing here is cached.
     */
    private record Entry(RecipeHolder<WoodWorkingRecipe> holder, ItemStack preview) {}

    /**
     * Positions are in screen pixels, velocities in pixels per second, age and life in seconds.
     */
    private static final class Particle {
        float x;
        float y;
        float vx;
        float vy;
        float age;
        float life;
        float size;
    }

    public WoodWorkingPanel(CraftBenchMenu menu, Font font, String kind) {
        this.menu = menu;
        this.font = font;
        this.kind = kind;
    }

    /**
     * Initialization at the left edge computed by the call site
     * ({@code (width - imageWidth) / 2}), since the panel's origin is
     * {@code left + PANEL_X}.
     */
    public void init(int left, int top) {
        // The box sits 17 px above the list top, inset 6 px on each side of the panel, and stays
        // hidden until the book opens; render repositions it on every frame.
        search = new EditBox(font, left + PANEL_X + 6, top + LIST_Y - 17, PANEL_W - 12, 14, Component.literal("Search recipes"));
        search.setHint(Component.literal("Search..."));
        search.setMaxLength(64);
        search.setBordered(true);
        search.setVisible(false);
    }

    /**
     * Closes the book, rewinds the list and drops unconfirmed cuts; the search text and live
     * particles are kept.
     */
    public void reset() {
        bookOpen = false;
        scroll = 0;
        pendingMask = 0L;
        if (search != null) {
            search.setFocused(false);
        }
    }

    // ---- helpers -----------------------------------------------------------

    private CraftBenchBlockEntity be() {
        // Every read goes back through the menu's block entity, so each call sees the latest
        // synced state.
        return menu.getBlockEntity();
    }

    /** Real input item, as it sits in the input slot. */
    private ItemStack input() {
        return be().getItem(CraftBenchBlockEntity.WOOD_INPUT_SLOT);
    }

    /** Material to be cut: the one remembered on the attempt, or the real one. */
    private ItemStack source() {
        ItemStack attempt = be().getWoodAttempt();
        // The remembered attempt is used only once the server mask holds at least one cut; before
        // the first cut, or after the mask is cleared, the grid follows the input slot.
        return !attempt.isEmpty() && be().getWoodMask() != 0L ? attempt : input();
    }

    private ItemStack output() {
        return be().getItem(CraftBenchBlockEntity.WOOD_OUTPUT_SLOT);
    }

    /** Sprite of the material the grid is drawn in, or {@code null} for anything with no block texture. */
    private TextureAtlasSprite woodSprite() {
        if (kind.equals("leather")) {
            return null;
        }
        ItemStack stack = source();
        if (!(stack.getItem() instanceof BlockItem)) {
            // A non-block item falls back to stone or oak planks by kind, so the BlockItem cast
            // below always holds.
            stack = new ItemStack(kind.equals("stone") ? Items.STONE : Items.OAK_PLANKS);
        }
        // The block's particle icon serves as the flat texture for each grid cell and particle.
        return Minecraft.getInstance().getBlockRenderer().getBlockModelShaper()
                .getParticleIcon(((BlockItem) stack.getItem()).getBlock().defaultBlockState());
    }

    private String materialName() {
        return switch (kind) {
            case "stone" -> "stone";
            case "leather" -> "leather";
            default -> "planks";
        };
    }

    private SoundEvent breakSound() {
        return switch (kind) {
            case "stone" -> SoundEvents.STONE_BREAK;
            case "leather" -> SoundEvents.WOOL_BREAK;
            default -> SoundEvents.WOOD_BREAK;
        };
    }

    /**
     * Real mask for painting: what the server knows, plus the local ones. As
     * soon as the server cuts the same cell, it is dropped from the local memory.
     */
    private long effectiveMask() {
        // Called from both drawing and clickGrid, and it clears pendingMask as a side effect, so
        // any caller may shrink the pending set.
        long server = be().getWoodMask();
        long now = System.currentTimeMillis();
        // The timeout also discards cuts the server refused, and a filled
        // output slot clears the local memory at once.
        if (now - pendingTime > 800L || !output().isEmpty()) {
            pendingMask = 0L;
        }
        // Example: pending 0b0110 and server 0b0010 leave pending 0b0100 and return 0b0110.
        pendingMask &= ~server;
        return server | pendingMask;
    }

    private List<Entry> entries() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return List.of();
        }
        ItemStack in = source();
        // The query is trimmed and lowercased with the root locale, so matching ignores case the
        // same way on every system locale.
        String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        List<Entry> result = new ArrayList<>();
        for (RecipeHolder<WoodWorkingRecipe> holder : WoodWorkingRecipes.getAll(level, kind)) {
            WoodWorkingRecipe recipe = holder.value();
            // With an empty input slot every recipe of this kind is listed; with material present,
            // only recipes that yield a result for it are listed.
            if (!in.isEmpty() && WoodWorkingRecipes.resultFor(recipe, in).isEmpty()) {
                continue;
            }
            ItemStack preview = WoodWorkingRecipes.previewFor(recipe, in);
            // A recipe whose preview is empty is skipped in both cases.
            if (preview.isEmpty()) {
                continue;
            }
            if (!query.isEmpty()) {
                String name = preview.getHoverName().getString().toLowerCase(Locale.ROOT);
                String id = BuiltInRegistries.ITEM.getKey(preview.getItem()).toString().toLowerCase(Locale.ROOT);
                // An entry matches when either its displayed name or its registry id contains the
                // query.
                if (!name.contains(query) && !id.contains(query)) {
                    continue;
                }
            }
            result.add(new Entry(holder, preview));
        }
        return result;
    }

    private void clampScroll(int total) {
        // Example: with 10 entries the largest scroll is 4; with 3 entries it is 0, and a negative
        // scroll is raised to 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, total - ROWS)));
    }

    private static void click(SoundEvent sound, float pitch) {
        // forUI plays the sound without a world position, at the given pitch.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch));
    }

    private static void bass() {
        click(SoundEvents.NOTE_BLOCK_BASS.value(), 0.7F);
    }

    private static void message(String text) {
        HudMessage.show(text);
    }

    private boolean isOverBook(double mx, double my, int left, int top) {
        // Half-open ranges: the pixel at BOOK_X + BOOK_SIZE is already outside.
        return mx >= left + BOOK_X && mx < left + BOOK_X + BOOK_SIZE
                && my >= top + BOOK_Y && my < top + BOOK_Y + BOOK_SIZE;
    }

    // ---- render ------------------------------------------------------------

    public void renderBg(GuiGraphics g, int left, int top, int mx, int my) {
        // Later fills cover earlier ones, so the order is texture, inventory frame, book glow,
        // reset button, then the grid on top.
        g.blit(TEXTURE, left + TEX_X, top, 0.0F, 0.0F, TEX_W, TEX_H, TEX_W, TEX_H);

        // Player inventory background below the texture.
        g.fill(left + TEX_X - 4, top + 162, left + TEX_X + TEX_W + 4, top + 162 + 84, COLOR_BORDER);
        g.fill(left + TEX_X - 2, top + 164, left + TEX_X + TEX_W + 2, top + 162 + 82, COLOR_FILL);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Slots step 18 px; the three main rows start at 166, 184 and 202, and the hotbar
                // row sits apart at 224.
                slotBg(g, left + TEX_X + col * 18, top + 166 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            slotBg(g, left + TEX_X + col * 18, top + 224);
        }

        // Book: a small outlined square with a soft glow behind it.
        float target = isOverBook(mx, my, left, top) ? 1.0F : bookOpen ? 0.55F : 0.0F;
        // The glow eases toward full brightness under the cursor, toward 0.55 while the book is
        // open, and toward zero otherwise.
        bookHover += (target - bookHover) * 0.35F;
        if (bookHover >= 0.02F) {
            // Alpha scales with bookHover: at 0.5 the fill gets alpha 35 and the outline 127;
            // below 0.02 nothing is drawn.
            g.fill(left + BOOK_X, top + BOOK_Y, left + BOOK_X + BOOK_SIZE, top + BOOK_Y + BOOK_SIZE,
                    ((int) (bookHover * 70.0F) << 24) | 0xFFE066);
            g.renderOutline(left + BOOK_X - 1, top + BOOK_Y - 1, BOOK_SIZE + 2, BOOK_SIZE + 2,
                    ((int) (bookHover * 255.0F) << 24) | 0xFFE066);
        }

        // Reset button, to the right of the book.
        boolean overReset = isOverReset(mx, my, left, top);
        resetHover += ((overReset ? 1.0F : 0.0F) - resetHover) * 0.35F;
        int rx = left + RESET_X;
        int ry = top + RESET_Y;
        g.fill(rx, ry, rx + RESET_W, ry + RESET_H, COLOR_BORDER);
        g.fill(rx + 1, ry + 1, rx + RESET_W - 1, ry + RESET_H - 1,
                resetHover > 0.5F ? 0xFF8A6A35 : COLOR_FILL);
        // The label is centred by halving the spare width and height of the button.
        g.drawString(font, "Reset", rx + (RESET_W - font.width("Reset")) / 2, ry + (RESET_H - font.lineHeight) / 2 + 1,
                resetHover > 0.5F ? 0xFFFFFF55 : 0xFFEBD9A8, false);

        renderGrid(g, left, top, mx, my);
    }

    private static void slotBg(GuiGraphics g, int x, int y) {
        // An 18x18 dark border with a 16x16 light interior, matching the 18 px slot pitch.
        g.fill(x - 1, y - 1, x + 17, y + 17, COLOR_BORDER);
        g.fill(x, y, x + 16, y + 16, 0xFFBBB5B4);
    }

    private void drawWood(GuiGraphics g, TextureAtlasSprite sprite, int x, int y, int size) {
        if (sprite != null) {
            g.blit(x, y, 0, size, size, sprite);
            return;
        }
        // Used when the sprite is null: a shade of 0, 6, 12 or 18 from the position darkens a
        // brown, e.g. x 41, y 32 gives (287 + 416) & 3 = 3, so shade 18 and RGB 124, 72, 43.
        int shade = (((x * 7 + y * 13) & 3)) * 6;
        g.fill(x, y, x + size, y + size, 0xFF000000 | ((142 - shade) << 16) | ((90 - shade) << 8) | (52 - shade / 2));
    }

    private void renderGrid(GuiGraphics g, int left, int top, int mx, int my) {
        long mask = effectiveMask();
        // Uses source(), so the grid stays active on the remembered attempt even when the input
        // slot has been emptied.
        boolean hasInput = !source().isEmpty();
        TextureAtlasSprite sprite = woodSprite();

        for (int r = 0; r < N; r++) {
            for (int c = 0; c < N; c++) {
                int cell = r * N + c;
                // Cut cells are skipped, so the texture beneath shows through the hole.
                if (((mask >> cell) & 1L) != 0L) {
                    continue;
                }
                int x = left + GRID_X + c * CELL;
                int y = top + GRID_Y + r * CELL;

                drawWood(g, sprite, x, y, CELL);

                // Visible square frame: thin light border on the top/left
                // edges and dark on the bottom/right, simulating an inset bevel.
                g.fill(x, y, x + CELL, y + 1, 0x55FFFFFF);                 // top
                g.fill(x, y, x + 1, y + CELL, 0x55FFFFFF);                 // left
                g.fill(x, y + CELL - 1, x + CELL, y + CELL, 0x66000000);   // bottom
                g.fill(x + CELL - 1, y, x + CELL, y + CELL, 0x66000000);   // right

                // Without material every cell is greyed out and the hover highlight is not drawn.
                if (!hasInput) {
                    g.fill(x, y, x + CELL, y + CELL, 0x99555555);
                } else if (mx >= x && mx < x + CELL && my >= y && my < y + CELL) {
                    g.fill(x, y, x + CELL, y + CELL, 0x55FFFFFF);
                }
            }
        }
    }

    public void render(GuiGraphics g, int left, int top, int mx, int my, float partialTick) {
        long now = System.nanoTime();
        // dt is in seconds and capped at 0.1, so a long pause between frames cannot fling
        // particles far in one step.
        float dt = lastNano == 0L ? 0.0F : Math.min(0.1F, (now - lastNano) / 1.0E9F);
        lastNano = now;

        if (search != null) {
            // Visibility follows bookOpen and the position is reset each frame, so the box tracks
            // left and top if they change after init.
            search.setVisible(bookOpen);
            search.setX(left + PANEL_X + 6);
            search.setY(top + LIST_Y - 17);
        }
        if (bookOpen) {
            renderBook(g, left, top, mx, my);
            if (search != null) {
                search.render(g, mx, my, partialTick);
            }
        }
        // Particles are drawn after the book so they appear over it.
        renderParticles(g, dt);

        // The tooltip shows only while the book is closed.
        if (!bookOpen && isOverBook(mx, my, left, top)) {
            g.renderTooltip(font, Component.literal("Recipe book"), mx, my);
        }
    }

    // ---- recipe book -------------------------------------------------------

    private void renderBook(GuiGraphics g, int left, int top, int mx, int my) {
        int x = left + PANEL_X;
        int y = top;

        g.fill(x, y, x + PANEL_W, y + PANEL_H, COLOR_BORDER);
        g.fill(x + 3, y + 3, x + PANEL_W - 3, y + PANEL_H - 3, COLOR_FILL);

        List<Entry> entries = entries();
        // Clamped before rows are read, since the list can shrink when the input or the query
        // changes.
        clampScroll(entries.size());
        ResourceLocation selected = be().getWoodRecipeId();

        if (entries.isEmpty()) {
            g.drawString(font, search != null && !search.getValue().isBlank() ? "No recipes found" : "No recipes",
                    x + 8, y + LIST_Y + 3, 0xFFFFDDDD, false);
        }

        // Scrollbar.
        if (entries.size() > ROWS) {
            int trackH = ROWS * ROW_H;
            // Example: 12 entries give an 84 px track and a 42 px thumb; at scroll 3 the thumb
            // sits (84 - 42) * 3 / 6 = 21 px down.
            int thumbH = Math.max(6, trackH * ROWS / entries.size());
            int thumbY = y + LIST_Y + (trackH - thumbH) * scroll / Math.max(1, entries.size() - ROWS);
            g.fill(x + PANEL_W - 5, thumbY, x + PANEL_W - 3, thumbY + thumbH, 0xFFB89A62);
        }

        for (int i = 0; i < ROWS && scroll + i < entries.size(); i++) {
            Entry entry = entries.get(scroll + i);
            int rowY = y + LIST_Y + i * ROW_H;
            // Selection compares recipe ids, so the highlight survives the list being rebuilt.
            boolean isSel = entry.holder().id().equals(selected);
            boolean hover = mx >= x + 4 && mx < x + PANEL_W - 6 && my >= rowY && my < rowY + ROW_H;

            if (isSel) {
                g.fill(x + 4, rowY, x + PANEL_W - 6, rowY + ROW_H, 0xFF9A7A42);
            } else if (hover) {
                g.fill(x + 4, rowY, x + PANEL_W - 6, rowY + ROW_H, 0xFF7D6236);
            }

            g.renderItem(entry.preview(), x + 5, rowY - 1);
            String name = entry.preview().getHoverName().getString();
            int maxW = PANEL_W - 34;
            if (font.width(name) > maxW) {
                // Names wider than 74 px are cut to 68 px and get an ellipsis.
                name = font.plainSubstrByWidth(name, maxW - 6) + "...";
            }
            g.drawString(font, name, x + 24, rowY + 3, 0xFFFFFFFF, true);
        }

        // The recipe shown in the preview comes from the block entity, not from the list passed
        // in.
        renderPreview(g, x, y, entries, selected);
    }

    /**
     * Pattern of the selected recipe against the current cuts: uncut cells show
     * the material, pattern cells are dark, cells cut outside the pattern are red.
     */
    private void renderPreview(GuiGraphics g, int x, int y, List<Entry> entries, ResourceLocation selected) {
        // The label sits at 112 and the 72 px grid at 124, ending at 196 inside the 202 px panel.
        int previewY = y + 112 + 12;
        int previewX = x + 18;

        RecipeHolder<WoodWorkingRecipe> holder = be().getSelectedWoodRecipe();
        if (holder == null) {
            g.drawString(font, "Choose a recipe", x + 8, y + 112, 0xFFE6D3A8, false);
            g.renderOutline(previewX - 1, previewY - 1, N * PREVIEW_CELL + 2, N * PREVIEW_CELL + 2, 0xFF8A6A38);
            return;
        }

        // The name uses source(), so it matches the material being cut.
        ItemStack preview = WoodWorkingRecipes.previewFor(holder.value(), source());
        g.drawString(font, Component.literal("Cut: ").append(preview.getHoverName()), x + 8, y + 112,
                0xFFE6D3A8, false);

        long mask = effectiveMask();
        long pattern = holder.value().pattern();
        TextureAtlasSprite sprite = woodSprite();

        for (int r = 0; r < N; r++) {
            for (int c = 0; c < N; c++) {
                int cell = r * N + c;
                boolean target = ((pattern >> cell) & 1L) != 0L;
                boolean cut = ((mask >> cell) & 1L) != 0L;
                int cx = previewX + c * PREVIEW_CELL;
                int cy = previewY + r * PREVIEW_CELL;

                if (!target && !cut) {
                    drawWood(g, sprite, cx, cy, PREVIEW_CELL);
                } else if (target && cut) {
                    // target already cut: dark cell, green outline.
                    g.fill(cx, cy, cx + PREVIEW_CELL, cy + PREVIEW_CELL, 0xFF2A1E10);
                    g.renderOutline(cx, cy, PREVIEW_CELL, PREVIEW_CELL, 0xFF55C060);
                } else if (target) {
                    // still to cut: dark cell, orange outline.
                    g.fill(cx, cy, cx + PREVIEW_CELL, cy + PREVIEW_CELL, 0xFF2A1E10);
                    g.renderOutline(cx, cy, PREVIEW_CELL, PREVIEW_CELL, 0xFFE0A838);
                } else {
                    g.fill(cx, cy, cx + PREVIEW_CELL, cy + PREVIEW_CELL, 0xFF8A2A2A);
                }
            }
        }
    }

    // ---- particles ---------------------------------------------------------

    private void spawnParticles(int cx, int cy) {
        for (int i = 0; i < 12; i++) {
            Particle p = new Particle();
            // Each of 12 particles starts within 3 px of the centre, moving sideways at -60 to 60
            // px/s and upward at 20 to 110 px/s, since screen y grows downward.
            p.x = cx + random.nextFloat() * 6.0F - 3.0F;
            p.y = cy + random.nextFloat() * 6.0F - 3.0F;
            p.vx = (random.nextFloat() * 120.0F) - 60.0F;
            p.vy = -(random.nextFloat() * 90.0F) - 20.0F;
            // Life is 0.45 to 0.85 s and size 2 to 4 px.
            p.life = 0.45F + random.nextFloat() * 0.4F;
            p.size = 2 + random.nextInt(3);
            particles.add(p);
        }
    }

    private void renderParticles(GuiGraphics g, float dt) {
        if (particles.isEmpty()) {
            return;
        }
        TextureAtlasSprite sprite = woodSprite();
        // Translated on Z so the particles fly over the grid, not beneath it.
        g.pose().pushPose();
        // The Z push lifts the particles above the grid; popPose restores the pose afterward.
        g.pose().translate(0.0F, 0.0F, 350.0F);
        // The loop runs backwards so remove(i) does not skip the element after a removed one.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.age += dt;
            if (p.age >= p.life) {
                particles.remove(i);
                continue;
            }
            // Gravity of 260 px/s² is added before moving, e.g. vy -110 becomes -84 after 0.1 s.
            p.vy += 260.0F * dt;
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            drawWood(g, sprite, Math.round(p.x), Math.round(p.y), (int) p.size);
        }
        g.pose().popPose();
    }

    // ---- input -------------------------------------------------------------

    /** @return {@code true} if the click was consumed. */
    public boolean mouseClicked(double mx, double my, int button, int left, int top) {
        // Only the left button is handled; other buttons fall through to the host.
        if (button != 0) {
            return false;
        }
        // Hit tests run in order reset, book, search box, panel, grid, and the first match
        // consumes the click.
        if (isOverReset(mx, my, left, top)) {
            // Asks the server to reset the grid ("!grid" instead of a recipe id).
            if (be().getWoodMask() != 0L || !be().getWoodAttempt().isEmpty() || pendingMask != 0L) {
                // Pending cuts are dropped at once, so they vanish without waiting out the 800 ms
                // window.
                pendingMask = 0L;
                PacketDistributor.sendToServer(new SelectWoodRecipePayload(be().getBlockPos(), "!grid"));
                click(SoundEvents.UI_BUTTON_CLICK.value(), 0.8F);
            }
            // The click is consumed even when there was nothing to reset and no packet was sent.
            return true;
        }
        if (isOverBook(mx, my, left, top)) {
            bookOpen = !bookOpen;
            if (search != null) {
                search.setFocused(false);
            }
            click(SoundEvents.VILLAGER_WORK_SHEPHERD, 1.0F);
            return true;
        }

        if (bookOpen) {
            int px = left + PANEL_X;
            if (search != null && mx >= search.getX() && mx < search.getX() + search.getWidth()
                    && my >= search.getY() && my < search.getY() + search.getHeight()) {
                search.setFocused(true);
                // Focus is set before the click is forwarded, and the box's own result is
                // returned.
                return search.mouseClicked(mx, my, button);
            }
            if (search != null) {
                search.setFocused(false);
            }
            // Any click inside the panel is consumed, even when it misses every row.
            if (mx >= px && mx < px + PANEL_W && my >= top && my < top + PANEL_H) {
                clickList(mx, my, px, top);
                return true;
            }
        }

        // Clicks outside the grid return false here, leaving them to the host, for example for
        // inventory slots.
        return clickGrid(mx, my, left, top, false);
    }

    private void clickList(double mx, double my, int px, int top) {
        int listTop = top + LIST_Y;
        if (my < listTop || my >= listTop + ROWS * ROW_H
                || mx < px + 4 || mx >= px + PANEL_W - 6) {
            return;
        }
        List<Entry> entries = entries();
        // Example: a click 30 px below the list top gives 30 / 14 = 2, the third visible row, at
        // index scroll + 2.
        int index = scroll + (int) ((my - listTop) / ROW_H);
        if (index < 0 || index >= entries.size()) {
            return;
        }
        // The recipe cannot be switched while the output slot holds an item.
        if (!output().isEmpty()) {
            bass();
            message("Take the item from the output slot first.");
            return;
        }
        // Only the recipe id is sent; the server applies the selection, and the highlight follows
        // once it syncs back.
        PacketDistributor.sendToServer(new SelectWoodRecipePayload(be().getBlockPos(),
                entries.get(index).holder().id().toString()));
        click(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F);
    }

    /**
     * With drag set, refusals return true without sound or message, so sweeping across cells stays
     * quiet; inside the grid it always returns true.
     */
    private boolean clickGrid(double mx, double my, int left, int top, boolean drag) {
        int gx = left + GRID_X;
        int gy = top + GRID_Y;
        if (mx < gx || mx >= gx + N * CELL || my < gy || my >= gy + N * CELL) {
            return false;
        }
        // Example: mx - gx of 37.9 casts to 2 after dividing by 16, so column 2.
        int col = (int) ((mx - gx) / CELL);
        int row = (int) ((my - gy) / CELL);
        int cell = row * N + col;
        // An already cut cell consumes the event and sends nothing, so dragging over it does not
        // resend.
        if (((effectiveMask() >> cell) & 1L) != 0L) {
            return true; // already cut
        }

        // Refusals are checked in order: no recipe, full output, empty input, material unfit for
        // the recipe; only the first failing check is reported.
        RecipeHolder<WoodWorkingRecipe> holder = be().getSelectedWoodRecipe();
        ItemStack in = source();
        if (holder == null) {
            if (drag) return true;
            bass();
            message("Choose a recipe first.");
            return true;
        }
        // No cutting while the output slot holds an item.
        if (!output().isEmpty()) {
            if (drag) return true;
            bass();
            message("Take the item from the output slot first.");
            return true;
        }
        if (in.isEmpty()) {
            if (drag) return true;
            bass();
            message("Put " + materialName() + " into the input slot.");
            return true;
        }
        if (WoodWorkingRecipes.resultFor(holder.value(), in).isEmpty()) {
            if (drag) return true;
            bass();
            message("This material doesn't fit this recipe.");
            return true;
        }

        // The cell is shown as cut before the server confirms; the new pendingTime restarts the
        // 800 ms window for every pending cell, not only this one.
        pendingMask |= 1L << cell;
        pendingTime = System.currentTimeMillis();
        click(breakSound(), 0.9F + random.nextFloat() * 0.3F);
        // Particles burst from the centre of the clicked cell.
        spawnParticles(gx + col * CELL + CELL / 2, gy + row * CELL + CELL / 2);
        // Only the cell index is sent; the server decides whether the cut stands.
        PacketDistributor.sendToServer(new WoodCutPayload(be().getBlockPos(), cell));
        return true;
    }

    public boolean mouseDragged(double mx, double my, int button, int left, int top) {
        if (button != 0) {
            return false;
        }
        // A drag takes the same path as a click but with silent refusals.
        return clickGrid(mx, my, left, top, true);
    }

    private boolean isOverReset(double mx, double my, int left, int top) {
        return mx >= left + RESET_X && mx < left + RESET_X + RESET_W
                && my >= top + RESET_Y && my < top + RESET_Y + RESET_H;
    }

    public boolean mouseScrolled(double mx, double my, double scrollY, int left) {
        if (!bookOpen || scrollY == 0.0) {
            return false;
        }
        // Each event moves exactly one row whatever its size; positive scrollY moves toward the
        // top of the list.
        scroll -= (int) Math.signum(scrollY);
        // The entries are rebuilt so the clamp uses the current filtered count.
        clampScroll(entries().size());
        return true;
    }

    // ---- keyboard ----------------------------------------------------------

    /** Closes the book before closing the container; {@code true} absorbs the ESC. */
    public boolean escape() {
        // The search focus is dropped first, then the book is closed, and only after both does ESC
        // reach the host.
        if (search != null && search.isFocused()) {
            search.setFocused(false);
            return true;
        }
        if (bookOpen) {
            bookOpen = false;
            click(SoundEvents.VILLAGER_WORK_SHEPHERD, 1.0F);
            return true;
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!bookOpen || search == null || !search.isFocused()) {
            return false;
        }
        if (keyCode == 256) { // ESC: first out of the search field
            search.setFocused(false);
            return true;
        }
        // The box's return value is ignored; every key is consumed while the search field has
        // focus.
        search.keyPressed(keyCode, scanCode, modifiers);
        return true; // while typing, the inventory keys ('e') do not close anything
    }

    public boolean charTyped(char c, int modifiers) {
        if (!bookOpen || search == null || !search.isFocused()) {
            return false;
        }
        // The box's own result is returned, so characters it rejects fall through to the host.
        return search.charTyped(c, modifiers);
    }
}
