/*
 * Draws the forging anvil screen and handles its input: a texture with player slots painted over
 * it, an animated hammer-shaped hit gauge, a hard-mode toggle and a pull-out recipe drawer with
 * search and paging. Each frame, renderBg paints the gauge and the buttons, and render adds the
 * drawer and the tooltips. The recipe list is filtered and cached in recipes(), which also fills
 * viewIndices. The click handlers use viewIndices to turn a grid position back into an index in
 * the menu's list. Mode changes and recipe choices go to the server as menu button clicks, and the
 * display reads the block entity's state again each frame.
 */
package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.item.CraftBoundItems;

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

/**
 * Forging anvil GUI with a hammer-shaped hit gauge, a hard mode toggle and
 * a recipe-book drawer on the left with pagination, search and hover
 * tooltips. The drawer toggles with the book button, Esc or a click
 * outside it; choosing a recipe sends it to the anvil and closes the
 * drawer.
 */
public class ForgingAnvilScreen extends AbstractContainerScreen<ForgingAnvilMenu> {

    private static final ResourceLocation TEXTURE = ResourceLocation
            .fromNamespaceAndPath("craftbound", "textures/gui/forging_anvil.png");

    // Recipe book button in the top-left of the panel.
    private static final int BOOK_X = 19;
    private static final int BOOK_Y = 19;
    private static final int BOOK_SIZE = 16;

    // Hard/normal mode toggle, just right of the book.
    private static final int MODE_X = 41;
    private static final int MODE_Y = 19;
    private static final int MODE_SIZE = 16;

    // Recipe panel drawn to the left of the main panel.
    private static final int PANEL_X = -112;
    private static final int PANEL_Y = 0;
    private static final int PANEL_WIDTH = 108;
    private static final int PANEL_HEIGHT = 150;
    private static final int GRID_X = 8;
    private static final int GRID_Y = 25;
    private static final int CELL_SIZE = 20;
    private static final int COLUMNS = 4;
    private static final int ROWS = 5;
    /**
     * Twenty cells per page, filled row by row: view entry 6 on a page sits in column 2 of row 1.
     */
    private static final int PAGE_SIZE = COLUMNS * ROWS;

    /**
     * Only the screen holds the drawer state, and it starts closed each time the screen is built.
     */
    private boolean recipeBookOpen = false;
    private int page = 0;
    /**
     * Created in init and never added as a widget, so render draws it and the mouse and key
     * handlers forward input to it by hand.
     */
    private EditBox search;

    // Cached filtered view; rebuilt only when the source list, query or
    // selection changes.
    private List<RecipeHolder<ForgingRecipe>> cachedSource;
    private String cachedQuery = null;
    private ResourceLocation cachedSelected;
    /**
     * viewIndices.get(n) is the position in the menu's recipe list of viewHolders.get(n); the two
     * lists are always rebuilt together.
     */
    private List<RecipeHolder<ForgingRecipe>> viewHolders = List.of();
    private List<Integer> viewIndices = List.of();

    // Hammer-shaped hit gauge: the handle rows span the whole hammer, the
    // other rows only the head.
    private static final int HAMMER_LEFT = 39;
    private static final int HAMMER_RIGHT = 65;
    private static final int HAMMER_TOP = 56;
    private static final int HAMMER_BOTTOM = 66;
    private static final int HANDLE_TOP = 60;
    private static final int HANDLE_BOTTOM = 62;
    private static final int HEAD_LEFT = 58;
    private static final int HEAD_RIGHT = 64;

    @Override
    protected void init() {
        // The box sits inside the drawer, 8 px in from its left edge and 5 px down, and stays
        // hidden until the drawer opens.
        super.init();
        this.search = new EditBox(this.font, this.leftPos + PANEL_X + GRID_X,
                this.topPos + PANEL_Y + 5, PANEL_WIDTH - GRID_X * 2, 14,
                Component.literal("Search recipes"));
        this.search.setHint(Component.literal("Search..."));
        this.search.setMaxLength(64);
        this.search.setBordered(true);
        this.search.setVisible(false);
    }

    /**
     * The screen is 178 wide and 202 tall, and leftPos and topPos are centred from these values.
     */
    public ForgingAnvilScreen(ForgingAnvilMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 178;
        this.imageHeight = 202;
        // The texture draws its own labels and divider; stop the container
        // screen from painting "Inventory" over the player slot grid.
        this.inventoryLabelY = 1000;
        this.titleLabelY = 1000;
    }

    /**
     * Only the top 178 rows come from the 178×178 texture; later calls paint over earlier ones, so
     * the gauge and buttons sit on top of the plates.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The player slots are redrawn on forge-coloured plates below the
        // anvil texture.
        graphics.blit(TEXTURE, this.leftPos, this.topPos,
                0, 0, 0, this.imageWidth, 178, 178, 178);
        // A plate from y 104 to 188 covers the texture's inventory area; slots(...) then puts
        // three rows from y 108 and the hotbar at y 166.
        InventoryBg.panel(graphics, leftPos + 4, topPos + 104, leftPos + 172, topPos + 188, InventoryBg.FORGE);
        InventoryBg.slots(graphics, leftPos, topPos, 108, 166, InventoryBg.FORGE);
        renderGauge(graphics);
        renderBookHighlight(graphics, mouseX, mouseY);
        renderModeButton(graphics, mouseX, mouseY);
    }

    // Smoothed gauge fill plus a brief flash when a forged item is produced.
    private float gaugeFill = 0F;
    private float gaugeFlash = 0F;
    private long gaugeLastNano = 0L;
    /**
     * -1 means no output has been seen yet, so the first frame records the count without flashing.
     */
    private int gaugeLastOutput = -1;

    // Hits needed for the selected recipe, or 0 when none is selected.
    private int requiredHits() {
        // The count comes from the block entity's own requiredHitsFor, so it follows the same rule
        // as the block; a recipe id with no matching recipe also gives 0.
        ForgingAnvilBlockEntity be = this.menu.getBlockEntity();
        if (be.getLevel() == null || be.getSelectedRecipe() == null) {
            return 0;
        }
        return ForgingRecipes.get(be.getLevel(), be.getSelectedRecipe())
                .map(h -> be.requiredHitsFor(h.value())
                ).orElse(0);
    }

    // The gauge eases toward the hit ratio, drains when the ratio drops,
    // and flashes gold when the output count grows.
    private void renderGauge(GuiGraphics graphics) {
        ForgingAnvilBlockEntity be = this.menu.getBlockEntity();
        long now = System.nanoTime();
        // Seconds since the last frame, with the first frame at 0 and long gaps capped at 0.1 s so
        // the gauge never jumps after a pause.
        float dt = gaugeLastNano == 0L ? 0F
                : Math.min(0.1F, (now - gaugeLastNano) / 1_000_000_000F);
        gaugeLastNano = now;

        int required = requiredHits();
        // Ratio of hits to required hits, capped at 1: 3 hits of 4 gives 0.75, and with no recipe
        // the target is 0, so the gauge drains.
        float target = required > 0 ? Math.min(1F, be.getHits() / (float) required) : 0F;
        int output = be.getOutputItem().getCount();

        // A rise in the output count means an item was just forged, which fills the gauge and
        // starts the flash even if the hit count has already reset.
        if (gaugeLastOutput >= 0 && output > gaugeLastOutput) {
            gaugeFill = 1F;
            gaugeFlash = 1F;
        }
        gaugeLastOutput = output;

        // The flash falls by 1.5 per second, so it lasts about 0.67 s, and holds the gauge full
        // the whole time.
        if (gaugeFlash > 0F) {
            gaugeFlash = Math.max(0F, gaugeFlash - dt * 1.5F);
            gaugeFill = 1F;
        } else if (gaugeFill < target) {
            // Closes 10×dt of the gap each frame: at dt 0.05 from 0 toward 0.5, one frame adds
            // 0.25.
            gaugeFill += (target - gaugeFill) * Math.min(1F, dt * 10F);
            // Snaps to the target once within 0.002 so the easing does not creep on forever.
            if (target - gaugeFill < 0.002F) gaugeFill = target;
        } else if (gaugeFill > target) {
            // A falling ratio drains at a steady 1.2 per second instead of easing.
            gaugeFill = Math.max(target, gaugeFill - dt * 1.2F);
        }

        int left = HAMMER_LEFT;
        int top = HAMMER_TOP;
        int width = 27;
        // The 27 columns are x 39 to 65 inclusive; a fill of 0.5 gives 39 + round(13.5) = 53, so
        // columns 39 to 52 are lit.
        int limit = left + Math.round(width * gaugeFill);
        // Pale gold while flashing, plain white otherwise.
        int fillColor = gaugeFlash > 0F ? 0xFFFFF2B8 : 0xFFFFFFFF;

        // Handle rows fill across the whole hammer; the other rows only
        // cover the head.
        for (int y = top; y <= top + 10; y++) {
            // The loop covers rows 56 to 66; rows 60 to 62 are the handle band across the whole
            // width, and the rest only cover head columns 58 to 64.
            boolean handleRow = y >= HANDLE_TOP && y <= HANDLE_BOTTOM;
            int from = handleRow ? left : HEAD_LEFT;
            int to = handleRow ? HAMMER_RIGHT : HEAD_RIGHT;
            // With the limit at 53, the handle rows fill up to column 52 while the head rows get
            // nothing, since 53 is not past 58, so the head lights only near the end.
            int end = Math.min(to + 1, limit);
            if (end > from) {
                graphics.fill(this.leftPos + from, this.topPos + y,
                        this.leftPos + end, this.topPos + y + 1, fillColor);
            }
        }
        if (gaugeFlash > 0F) {
            // The outline's alpha is the flash strength times 255, so it fades out with the flash.
            graphics.renderOutline(this.leftPos + left - 1, this.topPos + top - 1,
                    width + 2, 13, ((int) (gaugeFlash * 255) << 24) | 0xFFE066);
        }
    }

    // Hovers ease in like the book's, and the mode button stays softly
    // lit while hard mode is on.
    private float bookHover = 0F;
    private float modeHover = 0F;

    private boolean isOverMode(double mouseX, double mouseY) {
        return mouseX >= this.leftPos + MODE_X && mouseX < this.leftPos + MODE_X + MODE_SIZE
                && mouseY >= this.topPos + MODE_Y && mouseY < this.topPos + MODE_Y + MODE_SIZE;
    }

    private void renderModeButton(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hard = this.menu.getBlockEntity().isHardMode();
        int x = this.leftPos + MODE_X;
        int y = this.topPos + MODE_Y;
        // Hovering lights the button fully, hard mode alone holds it at 0.4, and in normal mode it
        // is dark.
        float target = isOverMode(mouseX, mouseY) ? 1F : (hard ? 0.4F : 0F);
        // Moves 35% of the remaining gap each frame: from 0 toward 1 it reads 0.35, then 0.58.
        modeHover += (target - modeHover) * 0.35F;
        Ui.button(graphics, x - 2, y - 2, 20, 20,
                InventoryBg.FORGE.border(), InventoryBg.FORGE.fill(), modeHover, hard);
        // The icon is the stone hammer in hard mode and the iron hammer in normal mode.
        graphics.renderItem(new ItemStack(hard
                ? CraftBoundItems.STONE_HAMMER.get()
                : CraftBoundItems.IRON_HAMMER.get()), x, y);
    }

    private boolean isOverBook(double mouseX, double mouseY) {
        // The ranges are half-open, so the hit box is exactly 16×16 pixels from the book's corner.
        return mouseX >= this.leftPos + BOOK_X && mouseX < this.leftPos + BOOK_X + BOOK_SIZE
                && mouseY >= this.topPos + BOOK_Y && mouseY < this.topPos + BOOK_Y + BOOK_SIZE;
    }

    // The highlight eases toward full on hover, stays partly lit while the
    // drawer is open, and fades out otherwise.
    private void renderBookHighlight(GuiGraphics graphics, int mouseX, int mouseY) {
        float target = isOverBook(mouseX, mouseY) ? 1F : (recipeBookOpen ? 0.55F : 0F);
        bookHover += (target - bookHover) * 0.35F;
        // Below 0.02 the highlight would be invisible, so nothing is drawn.
        if (bookHover < 0.02F) return;
        int x = this.leftPos + BOOK_X;
        int y = this.topPos + BOOK_Y;
        // The fill peaks at alpha 70 while the outline goes to full alpha, so the icon stays
        // readable under the tint.
        int fill = ((int) (bookHover * 70) << 24) | 0xFFE066;
        int glow = ((int) (bookHover * 255) << 24) | 0xFFE066;
        graphics.fill(x, y, x + BOOK_SIZE, y + BOOK_SIZE, fill);
        graphics.renderOutline(x - 1, y - 1, BOOK_SIZE + 2, BOOK_SIZE + 2, glow);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Title and inventory labels are not drawn.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Keep the search box in step with the drawer and anchored to the
        // panel.
        if (this.search != null) {
            // Hiding the box when the drawer is closed keeps it out of sight; the handlers below
            // also check recipeBookOpen before passing input to it.
            this.search.setVisible(this.recipeBookOpen);
            this.search.setX(this.leftPos + PANEL_X + GRID_X);
            this.search.setY(this.topPos + PANEL_Y + 5);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        if (this.recipeBookOpen) {
            // Drawn after super.render so the drawer and its box sit over the main panel.
            renderRecipeBook(graphics, mouseX, mouseY);
            if (this.search != null) {
                this.search.render(graphics, mouseX, mouseY, partialTick);
            }
        }
        // This test includes both edges, so it covers columns 39 to 65 and rows 56 to 66, the
        // gauge's full box.
        if (mouseX >= this.leftPos + HAMMER_LEFT && mouseX <= this.leftPos + HAMMER_RIGHT
                && mouseY >= this.topPos + HAMMER_TOP && mouseY <= this.topPos + HAMMER_BOTTOM) {
            int required = requiredHits();
            Component tip = required > 0
                    ? Component.literal("Hammer hits: "
                    + this.menu.getBlockEntity().getHits() + " / " + required)
                    : Component.literal("Choose a recipe first");
            graphics.renderTooltip(this.font, tip, mouseX, mouseY);
        }
        if (isOverMode(mouseX, mouseY)) {
            boolean hard = this.menu.getBlockEntity().isHardMode();
            // The label names the mode a click switches to, not the current one.
            graphics.renderTooltip(this.font,
                    Component.literal(hard ? "Normal mode" : "Hard mode"), mouseX, mouseY);
        }
        if (!this.recipeBookOpen && isOverBook(mouseX, mouseY)) {
            graphics.renderTooltip(this.font, Component.literal("Recipe book"), mouseX, mouseY);
        }
        // Slot tooltips come last so they draw on top of the drawer.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * The result lists the selected recipe first, then the others in menu order, keeping only
     * those that match the search text.
     */
    private List<RecipeHolder<ForgingRecipe>> recipes() {
        List<RecipeHolder<ForgingRecipe>> source = this.menu.getRecipeHolders();
        ResourceLocation selected = this.menu.getBlockEntity().getSelectedRecipe();
        String query = this.search == null ? "" : this.search.getValue().trim().toLowerCase(Locale.ROOT);
        // The source list is compared by reference, so a new list object from the menu forces a
        // rebuild even if its contents are equal.
        if (source == this.cachedSource && query.equals(this.cachedQuery)
                && Objects.equals(selected, this.cachedSelected)) {
            return this.viewHolders;
        }
        // A new query sends the view back to page 0; cachedQuery starts as null, so the first call
        // counts as a new query.
        if (!query.equals(this.cachedQuery)) {
            this.page = 0;
        }
        this.cachedSource = source;
        this.cachedQuery = query;
        this.cachedSelected = selected;
        List<RecipeHolder<ForgingRecipe>> holders = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        // Pass 0 takes only the selected recipe and pass 1 takes the rest: with source [A, B, C],
        // B selected and no query, the view is [B, A, C] with indices [1, 0, 2].
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < source.size(); i++) {
                RecipeHolder<ForgingRecipe> holder = source.get(i);
                boolean isSelected = holder.id().equals(selected);
                if (isSelected != (pass == 0) || !matches(holder, query)) {
                    continue;
                }
                holders.add(holder);
                indices.add(i);
            }
        }
        this.viewHolders = holders;
        this.viewIndices = indices;
        return this.viewHolders;
    }

    private boolean matches(RecipeHolder<ForgingRecipe> holder, String query) {
        // The query arrives trimmed and lower-cased; an empty query keeps every recipe.
        if (query.isEmpty()) {
            return true;
        }
        ItemStack result = holder.value().result();
        String name = result.getHoverName().getString().toLowerCase(Locale.ROOT);
        String itemId = BuiltInRegistries.ITEM
                .getKey(result.getItem()).toString().toLowerCase(Locale.ROOT);
        // Matching is by substring on the shown name or on the registry id, so "ingot" matches
        // minecraft:iron_ingot.
        return name.contains(query) || itemId.contains(query);
    }

    /**
     * The same UI sound plays for opening, closing and paging the drawer and for choosing a
     * recipe.
     */
    private void playBookSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                SoundEvents.VILLAGER_WORK_SHEPHERD, 1.0F));
    }

    private void renderRecipeBook(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = this.leftPos + PANEL_X;
        int y = this.topPos + PANEL_Y;
        Ui.panel(graphics, x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, InventoryBg.FORGE);
        // Recessed grid well behind the item buttons.
        Ui.inset(graphics, x + GRID_X - 3, y + GRID_Y - 3,
                x + GRID_X + COLUMNS * CELL_SIZE + 1, y + GRID_Y + ROWS * CELL_SIZE + 1,
                InventoryBg.FORGE);

        List<RecipeHolder<ForgingRecipe>> recipes = this.recipes();
        // Ceiling division with at least one page: 21 recipes give (21 + 19) / 20 = 2 pages, and 0
        // recipes still give 1.
        int pageCount = Math.max(1, (recipes.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Pulls the page back when the filtered list shrinks under it, so start never goes past
        // the list.
        this.page = Math.min(this.page, pageCount - 1);
        int start = this.page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, recipes.size());

        ResourceLocation selected = this.menu.getBlockEntity().getSelectedRecipe();
        for (int i = start; i < end; i++) {
            int local = i - start;
            int column = local % COLUMNS;
            int row = local / COLUMNS;
            int cellX = x + GRID_X + column * CELL_SIZE;
            int cellY = y + GRID_Y + row * CELL_SIZE;
            RecipeHolder<ForgingRecipe> holder = recipes.get(i);
            ItemStack result = holder.value().result();
            // Each cell is 18×18 on a 20-pixel pitch, and the 2-pixel gap between cells is not
            // part of any hit box.
            boolean hovered = mouseX >= cellX && mouseX < cellX + CELL_SIZE - 2
                    && mouseY >= cellY && mouseY < cellY + CELL_SIZE - 2;
            boolean isSelected = holder.id().equals(selected);
            Ui.button(graphics, cellX, cellY, CELL_SIZE - 2, CELL_SIZE - 2,
                    InventoryBg.FORGE.border(), 0xFF3F434D, hovered ? 1F : 0F, isSelected);
            graphics.renderItem(result, cellX + 1, cellY + 1);
        }

        // Arrows are greyed at the first and last page; the click zones under them are checked in
        // mouseClicked.
        graphics.drawString(this.font, Component.literal((this.page + 1) + " / " + pageCount),
                x + 43, y + 132, InventoryBg.FORGE.text(), true);
        graphics.drawString(this.font, Component.literal("<"), x + 12, y + 132,
                this.page > 0 ? InventoryBg.FORGE.text() : 0xFF5C606A, true);
        graphics.drawString(this.font, Component.literal(">"), x + 88, y + 132,
                this.page + 1 < pageCount ? InventoryBg.FORGE.text() : 0xFF5C606A, true);
        // The message depends on the search text, so an empty search result reads differently from
        // a station with no recipes.
        if (recipes.isEmpty()) {
            String empty = this.search != null && !this.search.getValue().isBlank()
                    ? "No recipes found" : "No recipes";
            graphics.drawString(this.font, Component.literal(empty), x + GRID_X, y + GRID_Y + 9, InventoryBg.FORGE.text(), true);
        }

        // A second pass after all cells are drawn lets the tooltip cover the grid, and break stops
        // after the one hovered cell.
        for (int i = start; i < end; i++) {
            int local = i - start;
            int column = local % COLUMNS;
            int row = local / COLUMNS;
            int cellX = x + GRID_X + column * CELL_SIZE;
            int cellY = y + GRID_Y + row * CELL_SIZE;
            if (mouseX >= cellX && mouseX < cellX + CELL_SIZE - 2
                    && mouseY >= cellY && mouseY < cellY + CELL_SIZE - 2) {
                ForgingRecipe recipe = recipes.get(i).value();
                ItemStack[] ingredients = recipe.ingredient().getItems();
                // Only the first item the ingredient accepts is named, with "Ingredient" as the
                // fallback when it lists none.
                Component ingredientName = ingredients.length > 0
                        ? ingredients[0].getHoverName()
                        : Component.literal("Ingredient");
                List<Component> tooltip = List.of(
                        recipe.result().getHoverName(),
                        Component.literal("Ingredients: " + recipe.ingredientCount()
                                + " x " + ingredientName.getString()),
                        Component.literal("Hammer hits: "
                                + this.menu.getBlockEntity().requiredHitsFor(recipe))
                );
                graphics.renderTooltip(this.font, tooltip, Optional.empty(), mouseX, mouseY);
                break;
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks reach the book, mode and drawer logic; other buttons go straight to the
        // container screen.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // The box is checked first because it lies inside the drawer panel, where the later code
        // would otherwise consume the click.
        if (this.recipeBookOpen && this.search != null
                && mouseX >= this.search.getX() && mouseX < this.search.getX() + this.search.getWidth()
                && mouseY >= this.search.getY() && mouseY < this.search.getY() + this.search.getHeight()) {
            this.search.setFocused(true);
            return this.search.mouseClicked(mouseX, mouseY, button);
        }
        // Any other left click takes focus off the box, so typing goes back to the screen's key
        // handling.
        if (this.search != null) {
            this.search.setFocused(false);
        }
        // Coordinates are cast to int here, unlike isOverBook, but they cover the same 16×16 area.
        int relativeX = (int) mouseX - this.leftPos;
        int relativeY = (int) mouseY - this.topPos;
        if (relativeX >= BOOK_X && relativeX < BOOK_X + BOOK_SIZE
                && relativeY >= BOOK_Y && relativeY < BOOK_Y + BOOK_SIZE) {
            this.recipeBookOpen = !this.recipeBookOpen;
            playBookSound();
            return true;
        }
        if (isOverMode(mouseX, mouseY)) {
            // The screen does not flip the mode itself; the button id goes to the server, and the
            // display follows isHardMode on later frames.
            if (Minecraft.getInstance().gameMode != null) {
                Minecraft.getInstance().gameMode.handleInventoryButtonClick(this.menu.containerId, ForgingAnvilMenu.TOGGLE_MODE_BUTTON); // toggle mode
            }
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                    SoundEvents.ANVIL_PLACE, 1.4F, 0.6F));
            return true;
        }
        // With the drawer closed, clicks fall through to the slots; with it open, no left click
        // below reaches super.
        if (!this.recipeBookOpen) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        int x = this.leftPos + PANEL_X;
        int y = this.topPos + PANEL_Y;
        // While the drawer is open, any click outside it, including on the slots, only closes the
        // drawer.
        if (mouseX < x || mouseX >= x + PANEL_WIDTH || mouseY < y || mouseY >= y + PANEL_HEIGHT) {
            this.recipeBookOpen = false;
            playBookSound();
            return true;
        }
        List<RecipeHolder<ForgingRecipe>> recipes = recipes();
        // recipes() has just refreshed viewIndices, so the index lookup below uses the same view
        // the player sees.
        int pageCount = Math.max(1, (recipes.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Pagination hit zones on the footer.
        if (mouseY >= y + 126 && mouseY < y + 145) {
            // The footer is split three ways: left of x+35 is back, from x+72 is next, and the
            // middle (the page label) is consumed without effect.
            if (mouseX < x + 35 && this.page > 0) {
                this.page--;
                playBookSound();
            } else if (mouseX >= x + 72 && this.page + 1 < pageCount) {
                this.page++;
                playBookSound();
            }
            return true;
        }
        int gridStartX = x + GRID_X;
        int gridStartY = y + GRID_Y;
        for (int i = this.page * PAGE_SIZE; i < Math.min((this.page + 1) * PAGE_SIZE, recipes.size()); i++) {
            int local = i - this.page * PAGE_SIZE;
            int column = local % COLUMNS;
            int row = local / COLUMNS;
            int cellX = gridStartX + column * CELL_SIZE;
            int cellY = gridStartY + row * CELL_SIZE;
            if (mouseX >= cellX && mouseX < cellX + CELL_SIZE - 2
                    && mouseY >= cellY && mouseY < cellY + CELL_SIZE - 2) {
                if (Minecraft.getInstance().gameMode != null) {
                    // i is a position in the filtered view, and viewIndices turns it into the
                    // menu-list index added to the select-button base.
                    Minecraft.getInstance().gameMode.handleInventoryButtonClick(this.menu.containerId, ForgingAnvilMenu.SELECT_RECIPE_BUTTON + this.viewIndices.get(i));
                }
                this.recipeBookOpen = false;
                playBookSound();
                return true;
            }
        }
        // Clicks on empty parts of the drawer are consumed so they do nothing behind it.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is GLFW's Esc code. While the box has focus it takes every other key, so keys such
        // as the inventory key type text instead of closing the screen.
        if (this.recipeBookOpen && this.search != null && this.search.isFocused()) {
            if (keyCode == 256) { // Esc clears focus; the drawer stays open
                this.search.setFocused(false);
                return true;
            }
            this.search.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        if (this.recipeBookOpen && keyCode == 256) { // Esc closes the drawer, not the screen
            this.recipeBookOpen = false;
            playBookSound();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go to the box under the same condition as keys, so nothing reaches the
        // box while the drawer is closed.
        if (this.recipeBookOpen && this.search != null && this.search.isFocused()) {
            return this.search.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }
}
