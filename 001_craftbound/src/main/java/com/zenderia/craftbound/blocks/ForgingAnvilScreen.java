/*
 * Draws the forging anvil container with a hammer-shaped progress gauge and a recipe book panel
 * that can be opened to the left of it. Each frame, rendering reads the menu's block entity for
 * hits, the selected recipe and the output count. The gauge and the book highlight keep their
 * easing state in fields between frames. The book shows a paged, searchable grid built by
 * recipes(), which caches a filtered list alongside parallel menu indices, so clicking a cell
 * sends the menu-level index as a button id. Input goes to the focused search box first, then to
 * book toggling, paging and selection, and finally to the superclass.
 */
package com.zenderia.craftbound.blocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ForgingAnvilScreen extends AbstractContainerScreen<ForgingAnvilMenu> {
    /**
     * The texture is 178x178, matching imageWidth/imageHeight and the texture size passed to blit.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("craftbound", "textures/gui/forging_anvil.png");

    /**
     * Hit area of the book icon in GUI-relative coordinates, 16x16 starting at (19,19).
     */
    private static final int BOOK_X = 19;
    private static final int BOOK_Y = 19;
    private static final int BOOK_SIZE = 16;

    /**
     * The negative X puts the panel outside the GUI, 112 px left of leftPos; with a width of 108
     * this leaves a 4 px gap.
     */
    private static final int PANEL_X = -112;
    private static final int PANEL_Y = 0;
    private static final int PANEL_WIDTH = 108;
    private static final int PANEL_HEIGHT = 150;
    private static final int GRID_X = 8;
    private static final int GRID_Y = 25;
    /**
     * Cells are spaced 20 px apart but drawn 18 px wide, leaving a 2 px gap; 4 columns x 5 rows
     * gives 20 recipes per page.
     */
    private static final int CELL_SIZE = 20;
    private static final int COLUMNS = 4;
    private static final int ROWS = 5;
    private static final int PAGE_SIZE = COLUMNS * ROWS;

    private boolean recipeBookOpen = false;
    /**
     * The page survives closing and reopening the book; recipes() resets it when the query changes
     * and renderRecipeBook clamps it to the page count.
     */
    private int page = 0;

    private EditBox search;
    /**
     * Cache keys for recipes(): the source list by reference, the normalised query and the
     * selected id; if any of them changes, the view is rebuilt.
     */
    private List<RecipeHolder<ForgingRecipe>> cachedSource = null;
    private String cachedQuery = null;
    private ResourceLocation cachedSelected = null;
    // filtered view + the menu-level recipe indices parallel to it (for the craft buttons)
    private List<RecipeHolder<ForgingRecipe>> viewHolders = List.of();
    /**
     * Each viewIndices entry is the source position of the viewHolders entry at the same index, so
     * the two lists are always rebuilt together.
     */
    private List<Integer> viewIndices = List.of();

    @Override
    protected void init() {
        super.init();
        // The box is not added as a widget, so render positions it, shows it and draws it by hand,
        // and the input handlers forward events to it.
        search = new EditBox(this.font, leftPos + PANEL_X + 8, topPos + PANEL_Y + 5, 92, 14,
                Component.literal("Search recipes"));
        search.setHint(Component.literal("Search..."));
        search.setMaxLength(64);
        search.setBordered(true);
        search.setVisible(false);
    }

    public ForgingAnvilScreen(ForgingAnvilMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Set before init runs, because super.init centres the GUI from imageWidth/imageHeight to
        // compute leftPos/topPos.
        this.imageWidth = 178;
        this.imageHeight = 178;
        // hide Minecraft's default "Inventory" title lines
        this.inventoryLabelY = 1000;
        this.titleLabelY = 1000;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Draw order is background, then the gauge fill over the hammer, then the book highlight
        // on top.
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0.0F, 0.0F, imageWidth, imageHeight, 178, 178);
        renderGauge(graphics);
        renderBookHighlight(graphics, mouseX, mouseY);
    }

    /**
     * Inclusive pixel bounds of the hammer: the handle rows 60-62 span the full width 39-65, while
     * the other rows cover only the head at 58-64.
     */
    private static final int HAMMER_LEFT = 39, HAMMER_RIGHT = 65;
    private static final int HAMMER_TOP = 56, HAMMER_BOTTOM = 66;
    private static final int HANDLE_TOP = 60, HANDLE_BOTTOM = 62;
    private static final int HEAD_LEFT = 58, HEAD_RIGHT = 64;
    /**
     * gaugeFill is the eased 0..1 value on screen; gaugeFlash decays from 1 after a craft;
     * gaugeLastNano 0 marks the first frame and gaugeLastOutput -1 means no output has been seen
     * yet.
     */
    private float gaugeFill = 0.0F;
    private float gaugeFlash = 0.0F;
    private long gaugeLastNano = 0L;
    private int gaugeLastOutput = -1;

    /**
     * Hits needed to finish the selected recipe, or 0 when no recipe is chosen
     * or the level is not available.
     */
    private int requiredHits() {
        ForgingAnvilBlockEntity be = menu.getBlockEntity();
        if (be.getLevel() == null) return 0;
        ResourceLocation selected = be.getSelectedRecipe();
        if (selected != null) {
            // An id that no longer resolves to a recipe also yields 0, through orElse.
            return ForgingRecipes.get(be.getLevel(), selected)
                    .map(r -> r.value().requiredHits())
                    .orElse(0);
        }
        return 0;
    }

    private void renderGauge(GuiGraphics graphics) {
        ForgingAnvilBlockEntity be = menu.getBlockEntity();
        long now = System.nanoTime();
        // Seconds since the last frame, capped at 0.1 so a stall does not jump the animation; the
        // first frame uses 0.
        float dt = gaugeLastNano == 0 ? 0.0F : Math.min(0.1F, (now - gaugeLastNano) / 1_000_000_000.0F);
        gaugeLastNano = now;

        int required = requiredHits();
        // Example: 3 hits toward 5 gives a target of 0.6; extra hits are clamped to 1.0.
        float target = required > 0 ? Math.min(1.0F, (float) be.getHits() / required) : 0.0F;

        int output = be.getOutputItem().getCount();
        // A rise in the output count counts as a finished craft and starts a flash; the -1 guard
        // stops the first frame after opening from flashing.
        if (gaugeLastOutput >= 0 && output > gaugeLastOutput) {
            gaugeFill = 1.0F;
            gaugeFlash = 1.0F;
        }
        gaugeLastOutput = output;

        if (gaugeFlash > 0.0F) {
            // The flash fades at 1.5 per second, about 0.67 s, and holds the gauge full until it
            // ends, whatever the target is.
            gaugeFlash = Math.max(0.0F, gaugeFlash - dt * 1.5F);
            gaugeFill = 1.0F;
        } else if (gaugeFill < target) {
            // Rising uses an exponential approach that closes dt*10 of the gap each frame, e.g.
            // half the gap at dt 0.05; it snaps to the target within 0.002.
            gaugeFill += (target - gaugeFill) * Math.min(1.0F, dt * 10.0F);
            if (target - gaugeFill < 0.002F) gaugeFill = target;
        } else if (gaugeFill > target) {
            // Falling is linear at 1.2 per second, so a full gauge drains in about 0.83 s.
            gaugeFill = Math.max(target, gaugeFill - dt * 1.2F);
        }

        int width = HAMMER_RIGHT - HAMMER_LEFT + 1;
        // width is 27 (39..65 inclusive); at fill 0.5, limit = 39 + round(13.5) = 53, so handle
        // rows fill 39..52 and the head rows starting at 58 stay empty.
        int limit = HAMMER_LEFT + Math.round(width * gaugeFill);
        int fillColor = gaugeFlash > 0.0F ? 0xFFFFF2B8 : 0xFFFFFFFF;
        for (int y = HAMMER_TOP; y <= HAMMER_BOTTOM; y++) {
            boolean handleRow = y >= HANDLE_TOP && y <= HANDLE_BOTTOM;
            int from = handleRow ? HAMMER_LEFT : HEAD_LEFT;
            int to = handleRow ? HAMMER_RIGHT : HEAD_RIGHT;
            // The bounds are inclusive, so to + 1 is the exclusive fill end, capped by limit.
            int end = Math.min(to + 1, limit);
            if (end > from) {
                graphics.fill(leftPos + from, topPos + y, leftPos + end, topPos + y + 1, fillColor);
            }
        }
        if (gaugeFlash > 0.0F) {
            // A 1 px outline around the hammer, 13 px tall, whose alpha falls with the flash.
            graphics.renderOutline(leftPos + HAMMER_LEFT - 1, topPos + HAMMER_TOP - 1,
                    width + 2, HAMMER_BOTTOM - HAMMER_TOP + 3,
                    ((int) (gaugeFlash * 255.0F) << 24) | 0xFFE066);
        }
    }

    /**
     * Eased 0..1 intensity of the book highlight.
     */
    private float bookHover = 0.0F;

    private boolean isOverBook(double mouseX, double mouseY) {
        return mouseX >= leftPos + BOOK_X && mouseX < leftPos + BOOK_X + BOOK_SIZE
                && mouseY >= topPos + BOOK_Y && mouseY < topPos + BOOK_Y + BOOK_SIZE;
    }

    private void renderBookHighlight(GuiGraphics graphics, int mouseX, int mouseY) {
        // The target is 1 on hover, 0.55 while the book is open and 0 otherwise; it eases 35% per
        // rendered frame, not by elapsed time, and nothing is drawn below 0.02.
        float target = isOverBook(mouseX, mouseY) ? 1.0F : recipeBookOpen ? 0.55F : 0.0F;
        bookHover += (target - bookHover) * 0.35F;
        if (bookHover < 0.02F) return;
        int x = leftPos + BOOK_X;
        int y = topPos + BOOK_Y;
        // Same colour for both; the fill alpha goes up to 70 and the outline alpha up to 255.
        int fill = ((int) (bookHover * 70.0F) << 24) | 0xFFE066;
        int glow = ((int) (bookHover * 255.0F) << 24) | 0xFFE066;
        graphics.fill(x, y, x + BOOK_SIZE, y + BOOK_SIZE, fill);
        graphics.renderOutline(x - 1, y - 1, BOOK_SIZE + 2, BOOK_SIZE + 2, glow);
    }

    /**
     * Left empty, so no title or inventory label is drawn.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (search != null) {
            // Visibility and position are resynced every frame because the box is managed by hand.
            search.setVisible(recipeBookOpen);
            search.setX(leftPos + PANEL_X + 8);
            search.setY(topPos + PANEL_Y + 5);
        }
        super.render(graphics, mouseX, mouseY, partialTick);

        if (recipeBookOpen) {
            renderRecipeBook(graphics, mouseX, mouseY);
            if (search != null) {
                // Drawn after the panel so the box sits on top of the panel fill.
                search.render(graphics, mouseX, mouseY, partialTick);
            }
        }

        // Uses the hammer's inclusive bounding rectangle, so its empty corners show the tooltip as
        // well.
        if (mouseX >= leftPos + HAMMER_LEFT && mouseX <= leftPos + HAMMER_RIGHT
                && mouseY >= topPos + HAMMER_TOP && mouseY <= topPos + HAMMER_BOTTOM) {
            int required = requiredHits();
            graphics.renderTooltip(font, Component.literal(required > 0
                    ? "Hammer hits: " + menu.getBlockEntity().getHits() + " / " + required
                    : "Choose a recipe first"), mouseX, mouseY);
        }
        if (!recipeBookOpen && isOverBook(mouseX, mouseY)) {
            graphics.renderTooltip(font, Component.literal("Recipe book"), mouseX, mouseY);
        }
        // Slot item tooltips are drawn last.
        renderTooltip(graphics, mouseX, mouseY);
    }

    private List<RecipeHolder<ForgingRecipe>> recipes() {
        List<RecipeHolder<ForgingRecipe>> source = menu.getRecipeHolders();
        ResourceLocation selected = menu.getBlockEntity().getSelectedRecipe();
        String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        // Returns the cached view when nothing changed; a new source list from the menu rebuilds
        // the view even if its contents are identical.
        if (source == cachedSource && query.equals(cachedQuery) && Objects.equals(selected, cachedSelected)) {
            return viewHolders;
        }
        // Only a query change resets the page; a selection change keeps it.
        if (!query.equals(cachedQuery)) {
            page = 0;
        }
        cachedSource = source;
        cachedQuery = query;
        cachedSelected = selected;

        List<RecipeHolder<ForgingRecipe>> holders = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        // Pass 0 keeps the selected recipe and pass 1 the rest, so the selection comes first; e.g.
        // source [A,B,C] with C selected gives view [C,A,B] and indices [2,0,1].
        for (int pass = 0; pass < 2; pass++) {
            boolean selectedOnly = pass == 0;
            for (int i = 0; i < source.size(); i++) {
                RecipeHolder<ForgingRecipe> holder = source.get(i);
                boolean isSelected = holder.id().equals(selected);
                if (isSelected == selectedOnly && matches(holder, query)) {
                    holders.add(holder);
                    indices.add(i);
                }
            }
        }
        viewHolders = holders;
        viewIndices = indices;
        return viewHolders;
    }

    private boolean matches(RecipeHolder<ForgingRecipe> holder, String query) {
        // The query arrives trimmed and lower-cased; an empty query matches every recipe.
        if (query.isEmpty()) {
            return true;
        }
        ItemStack result = holder.value().result();
        String name = result.getHoverName().getString().toLowerCase(Locale.ROOT);
        String itemId = BuiltInRegistries.ITEM.getKey(result.getItem()).toString().toLowerCase(Locale.ROOT);
        // Substring match on the display name or the registry id, e.g. "iron" matches an id like
        // minecraft:iron_sword.
        return name.contains(query) || itemId.contains(query);
    }

    private void playBookSound() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(
                        SoundEvents.VILLAGER_WORK_SHEPHERD, 1.0F));
    }

    private void renderRecipeBook(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = leftPos + PANEL_X;
        int y = topPos + PANEL_Y;
        // Dark outer fill, a lighter inner fill inset 3 px, then the outline.
        graphics.fill(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, 0xFF315C35);
        graphics.fill(x + 3, y + 3, x + PANEL_WIDTH - 3, y + PANEL_HEIGHT - 3, 0xFFE2E8D0);
        graphics.renderOutline(x, y, PANEL_WIDTH, PANEL_HEIGHT, 0xFF1B3920);

        List<RecipeHolder<ForgingRecipe>> recipes = recipes();
        // Ceiling division with a minimum of 1, e.g. 21 recipes give 2 pages and 0 recipes give 1;
        // clamping the page keeps a shrinking filter from leaving an empty page.
        int pageCount = Math.max(1, (recipes.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        page = Math.min(page, pageCount - 1);
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, recipes.size());
        ResourceLocation selected = menu.getBlockEntity().getSelectedRecipe();

        for (int i = start; i < end; i++) {
            int local = i - start;
            // Local index 5 maps to column 1, row 1.
            int column = local % COLUMNS;
            int row = local / COLUMNS;
            int cellX = x + GRID_X + column * CELL_SIZE;
            int cellY = y + GRID_Y + row * CELL_SIZE;
            RecipeHolder<ForgingRecipe> holder = recipes.get(i);
            ItemStack result = holder.value().result();
            boolean hovered = mouseX >= cellX && mouseX < cellX + 18
                    && mouseY >= cellY && mouseY < cellY + 18;
            boolean isSelected = holder.id().equals(selected);
            // The selected colour takes precedence over the hover colour.
            int background = isSelected ? 0xFF91B56C : hovered ? 0xFFB9CBA7 : 0xFFC8D7B8;
            graphics.fill(cellX, cellY, cellX + 18, cellY + 18, background);
            graphics.renderOutline(cellX, cellY, 18, 18, isSelected ? 0xFF385C2B : 0xFF7D9270);
            graphics.renderItem(result, cellX + 1, cellY + 1);
        }

        graphics.drawString(font, Component.literal((page + 1) + " / " + pageCount),
                x + 43, y + 132, 0xFF263C24, false);
        // Each arrow is greyed when there is no page in its direction; the click strip in
        // mouseClicked covers y+126..145 around this text.
        graphics.drawString(font, Component.literal("<"), x + 12, y + 132,
                page > 0 ? 0xFF263C24 : 0xFF9AA18F, false);
        graphics.drawString(font, Component.literal(">"), x + 88, y + 132,
                page + 1 < pageCount ? 0xFF263C24 : 0xFF9AA18F, false);
        if (recipes.isEmpty()) {
            // "No recipes found" appears only when the search box holds non-blank text.
            graphics.drawString(font, Component.literal(search != null && !search.getValue().isBlank()
                            ? "No recipes found" : "No recipes"),
                    x + GRID_X, y + GRID_Y + 9, 0xFF263C24, false);
        }

        // A second pass runs after all cells are drawn so the tooltip sits above them; it names
        // only the first matching ingredient item and stops at the first hovered cell.
        for (int i = start; i < end; i++) {
            int local = i - start;
            int column = local % COLUMNS;
            int row = local / COLUMNS;
            int cellX = x + GRID_X + column * CELL_SIZE;
            int cellY = y + GRID_Y + row * CELL_SIZE;
            if (mouseX >= cellX && mouseX < cellX + 18
                    && mouseY >= cellY && mouseY < cellY + 18) {
                ForgingRecipe recipe = recipes.get(i).value();
                ItemStack[] ingredients = recipe.ingredient().getItems();
                Component ingredientName = ingredients.length > 0
                        ? ingredients[0].getHoverName() : Component.literal("Ingredient");
                List<Component> tooltip = List.of(recipe.result().getHoverName(),
                        Component.literal("Ingredients: " + recipe.ingredientCount()
                                + " x " + ingredientName.getString()),
                        Component.literal("Hammer hits: " + recipe.requiredHits()));
                graphics.renderTooltip(font, tooltip, Optional.empty(),
                        mouseX, mouseY);
                break;
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Non-left buttons skip the book logic entirely.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        if (recipeBookOpen && search != null
                && mouseX >= search.getX() && mouseX < search.getX() + search.getWidth()
                && mouseY >= search.getY() && mouseY < search.getY() + search.getHeight()) {
            // A click inside the search box focuses it; any other left click unfocuses it below.
            search.setFocused(true);
            return search.mouseClicked(mouseX, mouseY, button);
        }
        if (search != null) {
            search.setFocused(false);
        }
        int relativeX = (int) mouseX - leftPos;
        int relativeY = (int) mouseY - topPos;
        // The book icon is checked before the panel, so clicking it closes an open book instead of
        // counting as a click outside the panel.
        if (relativeX >= BOOK_X && relativeX < BOOK_X + BOOK_SIZE
                && relativeY >= BOOK_Y && relativeY < BOOK_Y + BOOK_SIZE) {
            recipeBookOpen = !recipeBookOpen;
            playBookSound();
            return true;
        }
        if (!recipeBookOpen) {
            // With the book closed, clicks go to normal slot handling.
            return super.mouseClicked(mouseX, mouseY, button);
        }

        int x = leftPos + PANEL_X;
        int y = topPos + PANEL_Y;
        // A click outside the panel closes the book and is consumed, so it does not reach the
        // slots.
        if (mouseX < x || mouseX >= x + PANEL_WIDTH || mouseY < y || mouseY >= y + PANEL_HEIGHT) {
            recipeBookOpen = false;
            playBookSound();
            return true;
        }

        List<RecipeHolder<ForgingRecipe>> recipes = recipes();
        int pageCount = Math.max(1, (recipes.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Bottom strip: left of x+35 pages back, from x+72 pages forward; a click in the middle is
        // still consumed.
        if (mouseY >= y + 126 && mouseY < y + 145) {
            if (mouseX < x + 35 && page > 0) {
                page--;
                playBookSound();
            } else if (mouseX >= x + 72 && page + 1 < pageCount) {
                page++;
                playBookSound();
            }
            return true;
        }

        int gridStartX = x + GRID_X;
        int gridStartY = y + GRID_Y;
        // i indexes the filtered view; viewIndices was just refreshed by recipes() and converts it
        // to the menu's recipe index.
        for (int i = page * PAGE_SIZE; i < Math.min((page + 1) * PAGE_SIZE, recipes.size()); i++) {
            int local = i - page * PAGE_SIZE;
            int column = local % COLUMNS;
            int row = local / COLUMNS;
            int cellX = gridStartX + column * CELL_SIZE;
            int cellY = gridStartY + row * CELL_SIZE;
            if (mouseX >= cellX && mouseX < cellX + 18 && mouseY >= cellY && mouseY < cellY + 18) {
                // The sent button id is SELECT_RECIPE_BUTTON plus the source index, e.g. view cell
                // 0 backed by source index 2 sends SELECT_RECIPE_BUTTON + 2.
                if (Minecraft.getInstance().gameMode != null) {
                    // addressed by the MENU's recipe index (the view may be filtered)
                    Minecraft.getInstance().gameMode.handleInventoryButtonClick(
                            menu.containerId, ForgingAnvilMenu.SELECT_RECIPE_BUTTON + viewIndices.get(i));
                }
                recipeBookOpen = false;
                playBookSound();
                return true;
            }
        }
        // Any other click inside the panel is consumed so it does not fall through.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (recipeBookOpen && search != null && search.isFocused()) {
            // 256 is the GLFW Escape key code: while the search box is focused, Escape only
            // unfocuses it, and every other key is consumed so keys like the inventory key don't
            // close the screen.
            if (keyCode == 256) {
                search.setFocused(false);
                return true;
            }
            search.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        // Escape with the book open closes only the book, not the screen.
        if (recipeBookOpen && keyCode == 256) {
            recipeBookOpen = false;
            playBookSound();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go to the search box only while it is focused.
        if (recipeBookOpen && search != null && search.isFocused()) {
            return search.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }
}
