/*
 * Runs the client side of a 6x6 cutting grid on a crafting bench. It draws the material grid, a
 * recipe-book side panel with search and a preview of the cut pattern, and short bursts of
 * particles, and it turns mouse and key input into packets. The block entity's 64-bit mask marks
 * cut cells, with bit row*6+col standing for one cell. A click first sets the same bit in a local
 * pending mask so the cell disappears before the server replies, and effectiveMask merges the two
 * masks. Recipe selection and grid reset go out as SelectWoodRecipePayload, and each cut goes out
 * as WoodCutPayload, both keyed by the block position; the kind string picks the sprite, the
 * sound, the message wording and the recipe set.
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
import org.lwjgl.glfw.GLFW;

/**
 * Панель резки на крафт-столе: поле 6x6, книга рецептов и предпросмотр раскроя.
 */
public final class WoodWorkingPanel {
    /**
     * Background image, blitted at TEX_X to the right of the screen origin, TEX_W by TEX_H pixels,
     * with the whole file used as one region.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("craftbound", "textures/gui/wood_working_hud.png");
    public static final int TEX_W = 160;
    public static final int TEX_H = 140;
    public static final int TEX_X = 8;

    // Сетка резки 6x6 в координатах текстуры.
    private static final int GRID_X = 40;
    private static final int GRID_Y = 32;
    private static final int CELL = 16;
    /**
     * N*N = 36 cells fit in the low bits of a long mask, so cell indices run from 0 to 35.
     */
    private static final int N = 6;

    // Кнопка книги рецептов.
    private static final int BOOK_X = 24;
    private static final int BOOK_Y = 13;
    private static final int BOOK_SIZE = 16;

    // Кнопка сброса резки.
    private static final int RESET_X = 44;
    private static final int RESET_Y = 14;
    private static final int RESET_W = 32;
    private static final int RESET_H = 12;
    /**
     * Eased hover level for the reset button, moved 35% of the remaining distance towards 0 or 1
     * on each frame in renderBg.
     */
    private float resetHover = 0f;

    /**
     * PANEL_X is negative, so the book panel spans left-112 to left-4 and sits left of the bench.
     * The list starts LIST_Y below the top and holds ROWS rows of ROW_H, 84 pixels in all.
     */
    private static final int PANEL_X = -112;
    private static final int PANEL_W = 108;
    private static final int PANEL_H = 202;
    private static final int LIST_Y = 24;
    private static final int ROW_H = 14;
    private static final int ROWS = 6;
    private static final int PREVIEW_CELL = 12;

    private static final int COLOR_BORDER = 0xFF322412;
    private static final int COLOR_FILL = 0xFF614928;

    /**
     * One visible list row: the recipe holder plus the stack shown for it, computed against the
     * current source material.
     */
    private record Entry(RecipeHolder<WoodWorkingRecipe> holder, ItemStack preview) {}

    /**
     * A screen-space chip. Position and size are in pixels, velocities in pixels per second, and
     * age and life in seconds.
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

    private final CraftBenchMenu menu;
    private final Font font;
    /**
     * Only "stone" and "leather" are matched exactly; any other value takes the planks branch in
     * every switch.
     */
    private final String kind;
    private EditBox search;
    private boolean bookOpen = false;
    /**
     * Index of the first visible list entry, kept in 0..max(0, entries-ROWS) by clampScroll.
     */
    private int scroll = 0;
    /**
     * Eased book-button highlight from 0 to 1. It rests at 0.55 while the book is open but not
     * hovered.
     */
    private float bookHover = 0f;
    // Оптимистичная маска: клетки закрашиваются сразу при клике и перекрывают серверную маску.
    // pendingTime — чтобы они не залипли, если сервер так и не подтвердил.
    private long pendingMask = 0L;
    /**
     * Wall-clock millis of the last optimistic cut; effectiveMask drops all pending bits 800 ms
     * after it.
     */
    private long pendingTime = 0L;
    // Частицы распила.
    private final List<Particle> particles = new ArrayList<>();
    /**
     * nanoTime of the previous render call. 0 means no frame has been drawn yet, so the first dt
     * is 0.
     */
    private long lastNano = 0L;
    private final RandomSource random = RandomSource.create();

    public WoodWorkingPanel(CraftBenchMenu menu, Font font, String kind) {
        this.menu = menu;
        this.font = font;
        this.kind = kind;
    }

    /**
     * Creates the hidden search box at the panel's top-left inset. Until this runs, every
     * search-related path is skipped by null checks, and render later moves the box to follow left
     * and top.
     */
    public void init(int left, int top) {
        this.search = new EditBox(this.font, left + PANEL_X + 6, top + 7, PANEL_W - 12, 14, Component.literal("Search recipes"));
        this.search.setHint(Component.literal("Search..."));
        // Queries are capped at 64 characters.
        this.search.setMaxLength(64);
        this.search.setBordered(true);
        this.search.setVisible(false);
    }

    /** Сбрасывает транзиентное состояние UI (книга, скролл, поиск, оптимистичная маска). */
    public void reset() {
        this.bookOpen = false;
        this.scroll = 0;
        this.pendingMask = 0L;
        if (this.search != null) {
            this.search.setFocused(false);
        }
    }

    /**
     * Every read of the mask, the attempt snapshot, the slots and the selected recipe goes through
     * the menu's block entity, so the values are current for each frame.
     */
    private CraftBenchBlockEntity be() {
        return menu.getBlockEntity();
    }

    private ItemStack input() {
        return be().getItem(CraftBenchBlockEntity.WOOD_INPUT_SLOT);
    }

    private ItemStack source() {
        // Пока резка идёт (маска не пуста), исходником считается снимок заготовки,
        // иначе — входной слот.
        ItemStack attempt = be().getWoodAttempt();
        // For example, a non-empty attempt with mask 0 still yields the input slot, so recipes and
        // the sprite follow whatever the player puts in before the first cut.
        return (!attempt.isEmpty() && be().getWoodMask() != 0L) ? attempt : input();
    }

    private ItemStack output() {
        return be().getItem(CraftBenchBlockEntity.WOOD_OUTPUT_SLOT);
    }

    /** Спрайт материала для сетки и частиц; для кожи — null. */
    private TextureAtlasSprite woodSprite() {
        // Leather has no block sprite; a null sprite makes drawWood use a flat fill instead.
        if (kind.equals("leather")) return null;
        ItemStack stack = source();
        // An empty or non-block stack has no block to take a particle icon from, so a stone or oak
        // plank stack is used in its place, depending on kind.
        if (!(stack.getItem() instanceof BlockItem)) {
            stack = new ItemStack(kind.equals("stone") ? Items.STONE : Items.OAK_PLANKS);
        }
        return Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().getParticleIcon(
                ((BlockItem) stack.getItem()).getBlock().defaultBlockState());
    }

    /**
     * Used only in the message asking for material in the input slot.
     */
    private String materialName() {
        return switch (kind) {
            case "stone" -> "stone";
            case "leather" -> "leather";
            default -> "planks";
        };
    }

    /**
     * Played on each accepted cut at a random pitch from 0.9 to 1.2.
     */
    private SoundEvent breakSound() {
        return switch (kind) {
            case "stone" -> SoundEvents.STONE_BREAK;
            case "leather" -> SoundEvents.WOOL_BREAK;
            default -> SoundEvents.WOOD_BREAK;
        };
    }

    /**
     * This has a side effect: it trims pendingMask, not just reads it. Bits the server already has
     * are removed, and all pending bits are dropped 800 ms after the last cut or once the output
     * slot holds an item. Example: pending 0b110 and server 0b010 leave pending 0b100 and return
     * 0b110.
     */
    private long effectiveMask() {
        long server = be().getWoodMask();
        long now = System.currentTimeMillis();
        // The timeout is measured from the latest cut, so a new cut within 800 ms keeps older
        // unconfirmed bits alive too.
        if (now - pendingTime > 800L || !output().isEmpty()) {
            // Не подтверждено за 800 мс или выход заполнен — оптимистичные клетки сбрасываются.
            pendingMask = 0L;
        }
        pendingMask &= ~server;
        return server | pendingMask;
    }

    /**
     * The list is rebuilt on every call, which means every book frame, list click and scroll. With
     * material present, a recipe must give a non-empty resultFor; with nothing in, any recipe of
     * this kind whose previewFor is non-empty passes. The query is matched case-insensitively
     * against the preview's display name or its registry id.
     */
    private List<Entry> entries() {
        ClientLevel level = Minecraft.getInstance().level;
        // Without a client level the list is empty, and renderBook then shows "No recipes".
        if (level == null) return List.of();
        ItemStack in = source();
        String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        List<Entry> result = new ArrayList<>();
        for (RecipeHolder<WoodWorkingRecipe> holder : WoodWorkingRecipes.getAll(level, kind)) {
            WoodWorkingRecipe recipe = holder.value();
            if (!in.isEmpty() && WoodWorkingRecipes.resultFor(recipe, in).isEmpty()) continue;
            ItemStack preview = WoodWorkingRecipes.previewFor(recipe, in);
            if (preview.isEmpty()) continue;
            if (!query.isEmpty()) {
                String name = preview.getHoverName().getString().toLowerCase(Locale.ROOT);
                String id = BuiltInRegistries.ITEM.getKey(preview.getItem()).toString().toLowerCase(Locale.ROOT);
                if (!name.contains(query) && !id.contains(query)) continue;
            }
            result.add(new Entry(holder, preview));
        }
        return result;
    }

    private void clampScroll(int total) {
        // Example: with 10 entries and 6 rows, scroll may be 0..4; with 4 entries the upper bound
        // is max(0, -2) = 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, total - ROWS)));
    }

    // ---- звуки и сообщения --------------------------------------------------

    private static void click(SoundEvent sound, float pitch) {
        // Plays through the sound manager as a UI sound at the given pitch.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch));
    }

    /**
     * Low note used as the refusal cue alongside the HUD messages.
     */
    private static void bass() {
        click(SoundEvents.NOTE_BLOCK_BASS.value(), 0.7f);
    }

    private static void message(String text) {
        HudMessage.show(text);
    }

    /**
     * The ranges are half-open, so a 16-pixel button covers exactly 16 pixels on each axis.
     */
    private boolean isOverBook(double mx, double my, int left, int top) {
        return mx >= left + BOOK_X && mx < left + BOOK_X + BOOK_SIZE
                && my >= top + BOOK_Y && my < top + BOOK_Y + BOOK_SIZE;
    }

    // ---- рендер -------------------------------------------------------------

    /** Фон: текстура, кнопки и сетка материала. */
    public void renderBg(GuiGraphics g, int left, int top, int mx, int my) {
        g.blit(TEXTURE, left + TEX_X, top, 0f, 0f, TEX_W, TEX_H, TEX_W, TEX_H);
        // Inventory slots are drawn over the texture in the theme chosen for this kind.
        InventoryBg.panelWithSlots(g, left, top, InventoryBg.forKind(kind));

        // Each frame bookHover moves 35% of the way to its target, so the fade speed depends on
        // the frame rate.
        float target = isOverBook(mx, my, left, top) ? 1f : (bookOpen ? 0.55f : 0f);
        bookHover += (target - bookHover) * 0.35f;
        // Below 0.02 nothing is drawn; the ease only approaches 0 and never lands on it exactly.
        if (bookHover >= 0.02f) {
            // Alpha is packed into the top byte. At bookHover 1 the fill gets alpha 70 and the
            // outline 255; at 0.55 they get 38 and 140.
            g.fill(left + BOOK_X, top + BOOK_Y, left + BOOK_X + BOOK_SIZE, top + BOOK_Y + BOOK_SIZE,
                    ((int) (bookHover * 70f) << 24) | 0xFFE066);
            g.renderOutline(left + BOOK_X - 1, top + BOOK_Y - 1, BOOK_SIZE + 2, BOOK_SIZE + 2,
                    ((int) (bookHover * 255) << 24) | 0xFFE066);
        }
        // Кнопка сброса резки.
        boolean overReset = isOverReset(mx, my, left, top);
        resetHover += ((overReset ? 1f : 0f) - resetHover) * 0.35f;
        int rx = left + RESET_X;
        int ry = top + RESET_Y;
        Ui.button(g, rx, ry, RESET_W, RESET_H, InventoryBg.forKind(kind), Math.max(0f, Math.min(1f, resetHover)), false);
        // Centered horizontally by the text width; vertically it assumes a 9-pixel line and shifts
        // down by 1.
        g.drawString(font, "Reset", rx + (RESET_W - font.width("Reset")) / 2, ry + (RESET_H - 9) / 2 + 1,
                resetHover > 0.5f ? 0xFFFFFF55 : 0xFFEBD9A8, true);

        renderGrid(g, left, top, mx, my);
    }

    private static void slotBg(GuiGraphics g, int x, int y) {
        Ui.slot(g, x, y, InventoryBg.WOOD);
    }

    /**
     * Draws one material square at any size, shared by the grid, the preview and the particles.
     */
    private void drawWood(GuiGraphics g, TextureAtlasSprite sprite, int x, int y, int size) {
        if (sprite != null) g.blit(x, y, 0, size, size, sprite);
        else {
            // Без спрайта: коричневая заливка с лёгким разбросом тона по координатам.
            int shade = ((x * 7 + y * 13) & 3) * 6;
            // Example: x=40, y=32 gives (280+416)&3 = 0, so shade is 0; x=41 gives 703&3 = 3, so
            // shade is 18, which lowers red and green by 18 and blue by 9.
            g.fill(x, y, x + size, y + size, 0xFF000000 | ((142 - shade) << 16) | ((90 - shade) << 8) | (52 - shade / 2));
        }
    }

    /**
     * Cells already cut in effectiveMask are skipped, so the texture beneath shows through. Each
     * remaining cell gets a tile, light top and left edges, and dark bottom and right edges, then
     * either a grey wash when there is no material or a highlight under the cursor.
     */
    private void renderGrid(GuiGraphics g, int left, int top, int mx, int my) {
        long mask = effectiveMask();
        boolean hasInput = !source().isEmpty();
        TextureAtlasSprite sprite = woodSprite();
        for (int row = 0; row < N; row++)
        for (int col = 0; col < N; col++) {
            // Example: row 2, col 3 gives cell 15, tested as (mask >> 15) & 1.
            int cell = row * N + col;
            if ((mask >> cell & 1L) != 0L) continue;
            int x = left + GRID_X + col * CELL;
            int y = top + GRID_Y + row * CELL;
            drawWood(g, sprite, x, y, CELL);
            // Тонкая сетка поверх.
            g.fill(x, y, x + CELL, y + 1, 0x55FFFFFF);
            g.fill(x, y, x + 1, y + CELL, 0x55FFFFFF);
            g.fill(x, y + CELL - 1, x + CELL, y + CELL, 0x66000000);
            g.fill(x + CELL - 1, y, x + CELL, y + CELL, 0x66000000);
            // Затемнение свободных клеток, когда нечего резать.
            if (!hasInput) g.fill(x, y, x + CELL, y + CELL, 0x99555555);
            else if (mx >= x && mx < x + CELL && my >= y && my < y + CELL)
                g.fill(x, y, x + CELL, y + CELL, 0x55FFFFFF);
        }
    }

    public void render(GuiGraphics g, int left, int top, int mx, int my, float partialTick) {
        long now = System.nanoTime();
        // Seconds since the last frame, capped at 0.1 so that a stall doesn't fling the particles
        // far in a single step.
        float dt = lastNano == 0 ? 0f : Math.min(0.1f, (now - lastNano) / 1_000_000_000f);
        lastNano = now;
        // The box is moved every frame to follow the panel, and it is visible only while the book
        // is open.
        if (search != null) {
            search.setVisible(bookOpen);
            search.setX(left + PANEL_X + 6);
            search.setY(top + 7);
        }
        if (bookOpen) {
            renderBook(g, left, top, mx, my);
            if (search != null) search.render(g, mx, my, partialTick);
        }
        renderParticles(g, dt);

        // The tooltip is suppressed while the book is open.
        if (!bookOpen && isOverBook(mx, my, left, top)) {
            g.renderTooltip(font, Component.literal("Recipe book"), mx, my);
        }
    }

    private void renderBook(GuiGraphics g, int left, int top, int mx, int my) {
        int x = left + PANEL_X;
        int y = top;
        InventoryBg.Theme theme = InventoryBg.forKind(kind);
        Ui.panel(g, x, y, x + PANEL_W, y + PANEL_H, theme);

        // Рамка списка.
        Ui.inset(g, x + 3, y + LIST_Y - 1, x + PANEL_W - 3, y + LIST_Y + ROWS * ROW_H + 1, theme);

        List<Entry> entries = entries();
        clampScroll(entries.size());
        // Each row's recipe id is compared with this to mark the selected row.
        ResourceLocation selected = be().getWoodRecipeId();

        if (entries.isEmpty()) {
            // Tells an empty recipe set apart from a search that filtered everything out.
            g.drawString(font, (search == null || search.getValue().isBlank()) ? "No recipes" : "No recipes found",
                    x + 8, y + LIST_Y + 3, 0xFFFFDDDD, false);
        }

        // Скроллбар — в едином стиле.
        if (entries.size() > ROWS) {
            int trackH = ROWS * ROW_H;
            // Example: with 10 entries, trackH is 84 and thumbH is max(6, 84*6/10) = 50. At scroll
            // 2 the thumb sits (84-50)*2/4 = 17 pixels below the list top.
            int thumbH = Math.max(6, trackH * ROWS / entries.size());
            int thumbY = y + LIST_Y + (trackH - thumbH) * scroll / Math.max(1, entries.size() - ROWS);
            Ui.scrollbar(g, x + PANEL_W - 8, y + LIST_Y, trackH, thumbY, thumbH, theme);
        }

        // Rows narrow by 3 pixels when the scrollbar takes room.
        int rowW = entries.size() > ROWS ? PANEL_W - 13 : PANEL_W - 10;
        for (int i = 0; i < ROWS && scroll + i < entries.size(); i++) {
            Entry entry = entries.get(scroll + i);
            int rowY = y + LIST_Y + i * ROW_H;
            boolean isSel = entry.holder().id().equals(selected);
            // The hover zone keeps its width whether or not the scrollbar is shown.
            boolean hover = mx >= x + 4 && mx < x + PANEL_W - 6 && my >= rowY && my < rowY + ROW_H;
            Ui.row(g, x + 4, rowY, rowW, ROW_H, theme, scroll + i, hover ? 1f : 0f, isSel);
            g.renderItem(entry.preview(), x + 5, rowY - 1);
            String name = entry.preview().getHoverName().getString();
            int maxW = PANEL_W - 34;
            // Names wider than 74 pixels are cut to 68 pixels and then given "...".
            if (font.width(name) > maxW) name = font.plainSubstrByWidth(name, maxW - 6) + "...";
            g.drawString(font, name, x + 24, rowY + 3, 0xFFFFFFFF, true);
        }

        // Предпросмотр раскроя: целевой паттерн и уже вырезанные клетки.
        int previewY = y + 124;
        int previewX = x + 18;
        // The preview follows the block entity's selected recipe, not the filtered list, so it
        // stays shown even when the search hides that recipe.
        var holder = be().getSelectedWoodRecipe();
        if (holder == null) {
            g.drawString(font, "Choose a recipe", x + 8, y + 112, 0xFFE6D3A8, false);
            // Пустое поле превью — тоже панель.
            Ui.inset(g, previewX - 2, previewY - 2, previewX + N * PREVIEW_CELL + 2, previewY + N * PREVIEW_CELL + 2, theme);
            return;
        }
        ItemStack preview = WoodWorkingRecipes.previewFor(holder.value(), source());
        g.drawString(font, Component.literal("Cut: ").append(preview.getHoverName()), x + 8, y + 112, 0xFFE6D3A8, false);
        long mask = effectiveMask();
        long pattern = holder.value().pattern();
        TextureAtlasSprite sprite = woodSprite();
        Ui.inset(g, previewX - 2, previewY - 2, previewX + N * PREVIEW_CELL + 2, previewY + N * PREVIEW_CELL + 2, theme);
        for (int row = 0; row < N; row++)
        for (int col = 0; col < N; col++) {
            // The pattern uses the same bit layout as the cut mask.
            int cell = row * N + col;
            boolean target = (pattern >> cell & 1L) != 0L;
            boolean cut = (mask >> cell & 1L) != 0L;
            int cx = previewX + col * PREVIEW_CELL;
            int cy = previewY + row * PREVIEW_CELL;
            // There are four cases. Neither bit set shows intact material. Target and cut, and
            // target not yet cut, each get a dark fill with a different outline colour. A cut
            // outside the pattern gets a plain fill.
            if (!target && !cut) { drawWood(g, sprite, cx, cy, PREVIEW_CELL); continue; }
            if (target && cut) {
                g.fill(cx, cy, cx + PREVIEW_CELL, cy + PREVIEW_CELL, 0xFF2A1E10);
                g.renderOutline(cx, cy, PREVIEW_CELL, PREVIEW_CELL, 0xFF55C060);
            } else if (target) {
                g.fill(cx, cy, cx + PREVIEW_CELL, cy + PREVIEW_CELL, 0xFF2A1E10);
                g.renderOutline(cx, cy, PREVIEW_CELL, PREVIEW_CELL, 0xFFE0A838);
            } else {
                g.fill(cx, cy, cx + PREVIEW_CELL, cy + PREVIEW_CELL, 0xFF8A2A2A);
            }
        }
    }

    // ---- Частицы на каждый распиленный кусок --------------------------------

    private void spawnParticles(int cx, int cy) {
        // Twelve chips start within ±3 pixels of the cell centre. vx runs from -60 to 60 and vy
        // from -110 to -20 pixels per second, so the chips fly upward; life is 0.45-0.85 s and
        // size is 2-4.
        for (int i = 0; i < 12; i++) {
            Particle p = new Particle();
            p.x = cx + random.nextFloat() * 6f - 3f;
            p.y = cy + random.nextFloat() * 6f - 3f;
            p.vx = random.nextFloat() * 120f - 60f;
            p.vy = -random.nextFloat() * 90f - 20f;
            p.life = 0.45f + random.nextFloat() * 0.4f;
            p.size = 2 + random.nextInt(3);
            particles.add(p);
        }
    }

    private void renderParticles(GuiGraphics g, float dt) {
        if (particles.isEmpty()) return;
        // Chips use the same material sprite as the grid, or the flat fill for leather.
        TextureAtlasSprite sprite = woodSprite();
        g.pose().pushPose();
        g.pose().translate(0, 0, 350); // поверх экрана, над иконками
        // The loop runs backwards so that remove(i) doesn't skip the next element.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            p.age += dt;
            if (p.age >= p.life) { particles.remove(i); continue; }
            // Gravity of 260 px/s² is applied before the position update. Example: with vy = -60
            // and dt = 0.05, vy becomes -47 and y moves by -2.35.
            p.vy += 260f * dt;
            p.x += p.vx * dt;
            p.y += p.vy * dt;
            drawWood(g, sprite, Math.round(p.x), Math.round(p.y), (int) p.size);
        }
        g.pose().popPose();
    }

    // ---- ввод ---------------------------------------------------------------

    public boolean mouseClicked(double mx, double my, int button, int left, int top) {
        // Only the left button is handled. Checks run in this order: reset, book button, the open
        // book (search box, then panel), and the grid last, so a click inside the open panel never
        // cuts.
        if (button != 0) return false;
        if (isOverReset(mx, my, left, top)) {
            // Something must be cleared (server mask, attempt snapshot or pending cuts) for the
            // reset to be sent; otherwise the click is consumed silently.
            if (be().getWoodMask() != 0L || !be().getWoodAttempt().isEmpty() || pendingMask != 0L) {
                pendingMask = 0L;
                // The literal "!grid" travels in the recipe-id field of the recipe-selection
                // payload.
                PacketDistributor.sendToServer(new SelectWoodRecipePayload(be().getBlockPos(), "!grid"));
                click(SoundEvents.UI_BUTTON_CLICK.value(), 0.8f);
            }
            return true;
        }
        if (isOverBook(mx, my, left, top)) {
            bookOpen = !bookOpen;
            if (search != null) search.setFocused(false);
            click(SoundEvents.VILLAGER_WORK_SHEPHERD, 1.0f);
            return true;
        }
        if (bookOpen) {
            int px = left + PANEL_X;
            if (search != null && mx >= search.getX() && mx < search.getX() + search.getWidth()
                    && my >= search.getY() && my < search.getY() + search.getHeight()) {
                search.setFocused(true);
                // The click is passed on so the box can place its cursor where the player clicked.
                return search.mouseClicked(mx, my, button);
            }
            if (search != null) search.setFocused(false);
            // Clicks on the panel outside the list rows are still consumed.
            if (mx >= px && mx < px + PANEL_W && my >= top && my < top + PANEL_H) {
                clickList(mx, my, px, top);
                return true;
            }
        }
        return clickGrid(mx, my, left, top, false);
    }

    private void clickList(double mx, double my, int px, int top) {
        int listTop = top + LIST_Y;
        // Clicks outside the list rows, or on the scrollbar margin, are ignored.
        if (my < listTop || my >= listTop + ROWS * ROW_H || mx < px + 4 || mx >= px + PANEL_W - 6) return;
        List<Entry> entries = entries();
        // Example: a click 30 pixels below the list top gives row 30/14 = 2, so the index is
        // scroll+2.
        int index = scroll + (int) ((my - listTop) / ROW_H);
        if (index < 0 || index >= entries.size()) return;
        // A recipe can't be changed while the output slot holds an item.
        if (!output().isEmpty()) {
            bass();
            message("Take the item from the output slot first.");
            return;
        }
        PacketDistributor.sendToServer(new SelectWoodRecipePayload(be().getBlockPos(), entries.get(index).holder().id().toString()));
        click(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f);
    }

    /**
     * Shared by click and drag; the drag flag only silences refusal feedback. It returns false
     * outside the grid and true for any event inside it, so the caller stops handling in-grid
     * events.
     */
    private boolean clickGrid(double mx, double my, int left, int top, boolean drag) {
        int gx = left + GRID_X;
        int gy = top + GRID_Y;
        if (mx < gx || mx >= gx + N * CELL || my < gy || my >= gy + N * CELL) return false;
        // Example: mx = gx+37 and my = gy+5 give col 2, row 0, so cell 2.
        int col = (int) ((mx - gx) / CELL);
        int row = (int) ((my - gy) / CELL);
        int cell = row * N + col;
        // Cut and pending cells are consumed without a resend, so a drag sends one packet per cell
        // until its pending bit expires.
        if ((effectiveMask() >> cell & 1L) != 0L) return true; // уже вырезано

        RecipeHolder<WoodWorkingRecipe> holder = be().getSelectedWoodRecipe();
        ItemStack in = source();
        // При протаскивании отказы проглатываем молча, иначе звуки и сообщения
        // зальют экран.
        if (holder == null) { if (drag) return true; bass(); message("Choose a recipe first."); return true; }
        if (!output().isEmpty()) { if (drag) return true; bass(); message("Take the item from the output slot first."); return true; }
        if (in.isEmpty()) { if (drag) return true; bass(); message("Put " + materialName() + " into the input slot."); return true; }
        if (WoodWorkingRecipes.resultFor(holder.value(), in).isEmpty()) {
            if (drag) return true;
            bass();
            message("This material doesn't fit this recipe.");
            return true;
        }

        // Оптимистично: клетка пропадает и частицы вылетают мгновенно.
        pendingMask |= 1L << cell;
        pendingTime = System.currentTimeMillis();
        click(breakSound(), 0.9f + random.nextFloat() * 0.3f);
        // Chips spawn at the cell centre, 8 pixels in on each axis.
        spawnParticles(gx + col * CELL + 8, gy + row * CELL + 8);
        PacketDistributor.sendToServer(new WoodCutPayload(be().getBlockPos(), cell));
        return true;
    }

    /** Протаскивание курсора = кисть. */
    public boolean mouseDragged(double mx, double my, int button, int left, int top) {
        // Only left-button drags reach the grid, through the same checks as a click.
        if (button != 0) return false;
        return clickGrid(mx, my, left, top, true);
    }

    private boolean isOverReset(double mx, double my, int left, int top) {
        return mx >= left + RESET_X && mx < left + RESET_X + RESET_W
                && my >= top + RESET_Y && my < top + RESET_Y + RESET_H;
    }

    public boolean mouseScrolled(double mx, double my, double scrollY, int left) {
        if (bookOpen && scrollY != 0) {
            // One step per wheel event, whatever its magnitude; positive scrollY moves towards the
            // start of the list.
            scroll -= (int) Math.signum(scrollY);
            clampScroll(entries().size());
            return true;
        }
        return false;
    }

    /**
     * The first Escape unfocuses the search box and the second closes the book. It returns false
     * when neither applies, so the caller can handle the key.
     */
    public boolean escape() {
        if (search != null && search.isFocused()) {
            search.setFocused(false);
            return true;
        }
        if (bookOpen) {
            bookOpen = false;
            click(SoundEvents.VILLAGER_WORK_SHEPHERD, 1.0f);
            return true;
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the search box has focus, every key returns true, so the caller stops handling it;
        // Escape only drops focus.
        if (bookOpen && search != null && search.isFocused()) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                search.setFocused(false);
                return true;
            }
            search.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        // Characters reach the box only while the book is open and the box has focus.
        if (bookOpen && search != null && search.isFocused()) return search.charTyped(c, modifiers);
        return false;
    }
}
