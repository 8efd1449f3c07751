/*
 * Client screen for the craft bench: a main menu of four text buttons leads to an assembly view
 * with a searchable recipe book, or to one of three WoodWorkingPanel instances for wood, stone and
 * leather work. The flags woodOpen, assemblyOpen and recipeBookOpen choose which render and input
 * path runs. Each frame, render rechecks the bench's tools and blueprint and drops back to the
 * main menu when they are gone. The chosen recipe is stored on the block entity and sent with
 * SelectAssemblyRecipePayload, and mode changes go out as command strings in
 * SelectWoodRecipePayload. Input reaches the open panel first, then the search box, the menus, and
 * finally vanilla handling.
 */
package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.item.CraftBoundItems;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.crafting.RecipeHolder;

public class CraftBenchScreen extends AbstractContainerScreen<CraftBenchMenu> {

    /**
     * Background for the main view; renderBg swaps it for ASSEMBLY_TEXTURE while the assembly view
     * is open, and both are drawn as a full 176 by 176 image.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("craftbound", "textures/gui/cm.png");
    private static final ResourceLocation ASSEMBLY_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("craftbound", "textures/gui/assembly_hud.png");

    private static final int TITLE_X  = 50;
    /**
     * Resolves to 23, measured from the container's top-left corner like TITLE_X.
     */
    private static final int TITLE_Y  = 50 - 27;

    // текстовые кнопки меню
    private static final int BTN_X = 33;
    private static final int BTN_Y = 44;
    /**
     * Each menu button is BTN_W by BTN_H pixels, and button n starts n * 22 pixels below BTN_Y, so
     * index 3 starts at 44 + 66 = 110.
     */
    private static final int BTN_W = 110;
    private static final int BTN_H = 11;
    /**
     * Eased hover amount per menu button, indexed 0 to 3 as in renderAssemblyButton, each moving
     * 35% of the way toward 0 or 1 every frame.
     */
    private final float[] buttonHover = new float[4];
    /**
     * True while a working panel replaces the main menu; render closes it once the tools for
     * woodKind leave the bench.
     */
    private boolean woodOpen = false;
    /**
     * Points at whichever of woodPanel, stonePanel or leatherPanel is active; panelFor maps
     * woodKind to it, and init rebinds it after the panels are rebuilt.
     */
    private WoodWorkingPanel wood;
    private WoodWorkingPanel woodPanel;
    private WoodWorkingPanel stonePanel;
    private WoodWorkingPanel leatherPanel;
    /**
     * Survives init calls, so after a resize init rebinds wood to the rebuilt panel of the same
     * kind.
     */
    private String woodKind = "wood";
    private static final float  TEXT_SCALE = 1.1f;

    // кнопка-книга в меню сборки
    private static final int BOOK_X    = 19;
    private static final int BOOK_Y    = 19;
    private static final int BOOK_SIZE = 16;

    // панель-список рецептов слева от экрана
    private static final int PANEL_X = -112;
    private static final int PANEL_Y = 0;
    private static final int PANEL_WIDTH = 108;
    private static final int PANEL_HEIGHT = 150;
    private static final int RESULT_WIDTH = 140;
    private static final int RESULT_HEIGHT = 18;
    private static final int RESULT_X = 36;
    private static final int RESULT_Y = 0;
    /**
     * With eight visible rows, the list covers 112 pixels from RECIPE_LIST_Y and ends at 136,
     * inside the 150-pixel panel.
     */
    private static final int RECIPE_ROW_HEIGHT = 14;
    private static final int RECIPE_LIST_Y = 24;
    private static final int SEARCH_X = 6;
    private static final int SEARCH_Y = 7;
    private static final int SEARCH_HEIGHT = 14;
    private boolean assemblyOpen = false;
    private boolean recipeBookOpen = false;
    /**
     * Index of the first filtered recipe shown; clampRecipeScroll keeps it between 0 and the
     * recipe count minus the visible rows.
     */
    private int recipeScroll = 0;

    // кэш отфильтрованного списка рецептов
    private List<RecipeHolder<AssemblyRecipe>> cachedFilterSource;
    /**
     * The cache is keyed on the identity of the source list and on the trimmed, lowercased query;
     * cachedFiltered is what the book shows until either one changes.
     */
    private String cachedFilterQuery = "";
    private List<RecipeHolder<AssemblyRecipe>> cachedFiltered = List.of();

    /**
     * Client copy of the chosen recipe id, seeded from the block entity in init; null makes
     * getSelectedRecipe fall back to the first recipe.
     */
    private net.minecraft.resources.ResourceLocation selectedRecipeId;
    private EditBox recipeSearch;
    /**
     * The image size matches the 176 by 176 region blitted in renderBg, and leftPos and topPos are
     * centred from it.
     */
    public CraftBenchScreen(CraftBenchMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth  = 176;
        this.imageHeight = 176;
        // супер-игрек → системные надписи игрока/контейнера уходят за экран
        this.titleLabelY     = 1000;
        this.inventoryLabelY = 1000;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on every resize, so the selection is reloaded from the block entity each
        // time.
        selectedRecipeId = this.menu.getBlockEntity().getSelectedAssemblyRecipeId();
        // The search box sits at the panel's corner plus the SEARCH offsets and stays hidden until
        // render shows it along with the recipe book.
        recipeSearch = new EditBox(this.font, this.leftPos + PANEL_X + SEARCH_X,
                this.topPos + PANEL_Y + SEARCH_Y, 96, SEARCH_HEIGHT, net.minecraft.network.chat.Component.literal("Search recipes"));
        recipeSearch.setHint(net.minecraft.network.chat.Component.literal("Search..."));
        recipeSearch.setMaxLength(64);
        recipeSearch.setBordered(true);
        recipeSearch.setVisible(false);
        // All three panels are rebuilt and laid out against the current leftPos and topPos on each
        // init.
        woodPanel = new WoodWorkingPanel(this.menu, this.font, "wood");
        woodPanel.init(this.leftPos, this.topPos);
        stonePanel = new WoodWorkingPanel(this.menu, this.font, "stone");
        stonePanel.init(this.leftPos, this.topPos);
        leatherPanel = new WoodWorkingPanel(this.menu, this.font, "leather");
        leatherPanel.init(this.leftPos, this.topPos);
        wood = panelFor(woodKind);
    }

    /**
     * Assembly is allowed only while the blueprint slot holds the BI item; both the assembly
     * button and render depend on this check.
     */
    private boolean hasBlueprint() {
        return this.menu.getBlockEntity().getItem(CraftBenchBlockEntity.BLUEPRINT_SLOT).is(CraftBoundItems.BI.get());
    }

    /**
     * Leaves a working mode. It clears the panel, sends "!reset" and then "!mode:none" for this
     * bench position to the server, and turns wood mode off in the menu.
     */
    private void closeWood() {
        this.woodOpen = false;
        this.wood.reset();
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new SelectWoodRecipePayload(
                        this.menu.getBlockEntity().getBlockPos(), "!reset"));
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new SelectWoodRecipePayload(
                        this.menu.getBlockEntity().getBlockPos(), "!mode:none"));
        this.menu.setWoodMode(false);
    }

    /**
     * Any kind other than "stone" or "leather", including "wood", resolves to the wood panel.
     */
    private WoodWorkingPanel panelFor(String kind) {
        return switch (kind) {
            case "stone" -> stonePanel;
            case "leather" -> leatherPanel;
            default -> woodPanel;
        };
    }

    /**
     * Enters a working mode. It rebinds wood to the panel for kind, resets that panel and switches
     * the menu into wood mode for that kind. It then sends "!mode:" plus the kind, e.g.
     * "!mode:stone".
     */
    private void openWood(String kind) {
        this.woodKind = kind;
        this.wood = panelFor(kind);
        this.woodOpen = true;
        this.wood.reset();
        this.menu.setWoodMode(true);
        this.menu.setWoodKind(kind);
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new SelectWoodRecipePayload(
                        this.menu.getBlockEntity().getBlockPos(), "!mode:" + kind));
    }

    /**
     * The block entity decides per kind whether the tools are present; render uses this to close
     * an open panel once they are removed.
     */
    private boolean hasToolsFor(String kind) {
        return this.menu.getBlockEntity().hasWoodTools(kind);
    }

    /**
     * The button checks read slots directly: wood working needs the HANDSAW in the saw slot, and
     * stone cutting needs the IRON_HAMMER and the CHISEL together.
     */
    private boolean hasSaw() {
        return this.menu.getBlockEntity().getItem(CraftBenchBlockEntity.SAW_SLOT)
                .is(CraftBoundItems.HANDSAW.get());
    }

    private boolean hasKnife() {
        return hasToolsFor("leather");
    }

    private boolean hasStoneTools() {
        return this.menu.getBlockEntity().getItem(CraftBenchBlockEntity.HAMMER_SLOT)
                .is(CraftBoundItems.IRON_HAMMER.get())
                && this.menu.getBlockEntity().getItem(CraftBenchBlockEntity.CHISEL_SLOT).is(
                        CraftBoundItems.CHISEL.get());
    }

    /**
     * Shows the given text through HudMessage and plays a bass note, and does nothing when there
     * is no client player.
     */
    private void showToolRequiredMessage(String text) {
        net.minecraft.client.Minecraft mc =
                net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null) return;
        HudMessage.show(text);
        mc.getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance
                        .forUI(net.minecraft.sounds.SoundEvents
                                .NOTE_BLOCK_BASS.value(), 0.7f, 1.0f));
    }

    /**
     * Gives the same feedback as showToolRequiredMessage, with a fixed blueprint prompt.
     */
    private void showBlueprintRequiredMessage() {
        net.minecraft.client.Minecraft mc =
                net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null) return;
        HudMessage.show("put a blueprint.");
        mc.getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance
                        .forUI(net.minecraft.sounds.SoundEvents
                                .NOTE_BLOCK_BASS.value(), 0.7f, 1.0f));
    }

    /**
     * Without a client level this returns an empty list, so callers treat a missing level the same
     * as having no recipes.
     */
    private java.util.List<net.minecraft.world.item.crafting.RecipeHolder<AssemblyRecipe>> getAssemblyRecipes() {
        net.minecraft.client.Minecraft mc =
                net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null) return java.util.List.of();
        return AssemblyRecipes
                .getAll(mc.level);
    }

    /**
     * Trims and lowercases the query with Locale.ROOT, then recomputes only when the source list
     * is a different instance or the query changed. The scroll returns to the top only on a query
     * change, so a new source with the same query keeps its position.
     */
    private List<net.minecraft.world.item.crafting.RecipeHolder<AssemblyRecipe>> getFilteredAssemblyRecipes() {
        final List<net.minecraft.world.item.crafting.RecipeHolder<AssemblyRecipe>> source = getAssemblyRecipes();
        final String query = recipeSearch == null ? ""
                : recipeSearch.getValue().trim().toLowerCase(java.util.Locale.ROOT);

        // пересчитываем только при смене источника или запроса
        if (source != cachedFilterSource || !query.equals(cachedFilterQuery)) {
            if (!query.equals(cachedFilterQuery)) {
                recipeScroll = 0;
            }
            cachedFilterSource = source;
            cachedFilterQuery = query;
            cachedFiltered = computeFilteredAssemblyRecipes();
        }

        return cachedFiltered;
    }

    /**
     * Fixed row count; the list area, the scrollbar track and the click test all derive their
     * sizes from it together with RECIPE_ROW_HEIGHT.
     */
    private int getVisibleRecipeRows() {
        return 8;
    }

    /**
     * For example, 12 recipes with 8 rows allow a maximum scroll of 4, so a scroll of 6 becomes 4;
     * with 8 or fewer recipes the scroll is pinned to 0.
     */
    private void clampRecipeScroll(int total) {
        final int maxScroll = Math.max(0, total - getVisibleRecipeRows());
        recipeScroll = Math.max(0, Math.min(recipeScroll, maxScroll));
    }

    /**
     * The active panel gets the wheel first. With the book open, each notch moves the list one
     * row, and a positive scrollY (wheel up) lowers the index. The result is clamped against the
     * filtered count.
     */
    @Override
    public boolean mouseScrolled(final double mouseX, final double mouseY, final double scrollX, final double scrollY) {
        if (woodOpen && wood.mouseScrolled(mouseX, mouseY, scrollY, leftPos)) return true;
        if (assemblyOpen && recipeBookOpen && scrollY != 0.0D) {
            recipeScroll -= (int) Math.signum(scrollY);
            clampRecipeScroll(getFilteredAssemblyRecipes().size());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Reads the source list and the query again itself. An empty query returns the source
     * unchanged; otherwise it keeps recipes whose result display name, result item id or recipe id
     * contains the query as a substring.
     */
    private List<net.minecraft.world.item.crafting.RecipeHolder<AssemblyRecipe>> computeFilteredAssemblyRecipes() {
        final List<net.minecraft.world.item.crafting.RecipeHolder<AssemblyRecipe>> recipes = getAssemblyRecipes();
        final String query = recipeSearch == null ? "" : recipeSearch.getValue().trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) return recipes;

        final net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level == null) return List.of();

        return recipes.stream().filter(holder -> {
            final net.minecraft.world.item.ItemStack result = holder.value().getResultItem(mc.level.registryAccess());
            final String itemName = result.getHoverName().getString().toLowerCase(Locale.ROOT);
            // An empty result yields no item id, so only its display name and the recipe id can
            // match.
            final String itemId = result.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(result.getItem()).toString().toLowerCase(Locale.ROOT);
            final String recipeId = holder.id().toString().toLowerCase(Locale.ROOT);
            return itemName.contains(query) || itemId.contains(query) || recipeId.contains(query);
        }).toList();
    }

    /**
     * Resolves the selection against the current recipes. An empty list clears it and returns
     * null; a missing or unknown id falls back to the first recipe, whose id becomes the new
     * selection.
     */
    private net.minecraft.world.item.crafting.RecipeHolder<AssemblyRecipe>
    getSelectedRecipe() {
        java.util.List<net.minecraft.world.item.crafting.RecipeHolder<AssemblyRecipe>> recipes
                = getAssemblyRecipes();
        if (recipes.isEmpty()) {
            selectedRecipeId = null;
            return null;
        }
        if (selectedRecipeId != null) {
            for (net.minecraft.world.item.crafting.RecipeHolder<AssemblyRecipe> holder
                    : recipes) {
                if (holder.id().equals(selectedRecipeId)) {
                    return holder;
                }
            }
        }
        selectedRecipeId = recipes.get(0).id();
        return recipes.get(0);
    }

    /**
     * Updates the block entity and the server only when the id differs from what the block entity
     * already holds, so the per-frame calls from getSelectedResult do not send a packet every
     * frame. Null is sent as an empty string.
     */
    private void syncSelectedRecipe(net.minecraft.resources.ResourceLocation
                                            recipeId) {
        final com.zenderia.craftbound.blocks.CraftBenchBlockEntity blockEntity = this.menu.getBlockEntity();
        if (java.util.Objects.equals(blockEntity.getSelectedAssemblyRecipeId(), recipeId)) return;
        blockEntity.setSelectedAssemblyRecipeId(recipeId);
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new SelectAssemblyRecipePayload(
                        blockEntity.getBlockPos(),
                        recipeId == null ? "" : recipeId.toString()));
    }

    /**
     * Called every frame from renderSelectedResult, so it also pushes any fallback chosen by
     * getSelectedRecipe to the block entity and the server.
     */
    private net.minecraft.world.item.ItemStack getSelectedResult() {
        net.minecraft.world.item.crafting.RecipeHolder<AssemblyRecipe> selected
                = getSelectedRecipe();
        syncSelectedRecipe(selected == null ? null : selected.id());
        net.minecraft.client.Minecraft mc =
                net.minecraft.client.Minecraft.getInstance();
        if (selected != null && mc.level != null) {
            return selected.value().getResultItem(mc.level.registryAccess());
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mouseX, int mouseY) {
        // A working panel draws its own background and fully replaces the bench texture and
        // buttons.
        if (woodOpen) {
            wood.renderBg(g, leftPos, topPos, mouseX, mouseY);
            return;
        }
        ResourceLocation currentTexture = assemblyOpen ? ASSEMBLY_TEXTURE : TEXTURE;
        g.blit(currentTexture, leftPos, topPos, 0.0F, 0.0F, 176, 176, 176, 176);
        // Menu buttons appear only on the main view; the assembly view draws the book highlight
        // instead.
        if (!assemblyOpen) {
            renderAssemblyButton(g, mouseX, mouseY);
        } else {
            renderBookHighlight(g, mouseX, mouseY);
        }
    }

    // плавная подсветка кнопки-книги
    private float bookHover = 0f;

    private boolean isOverBook(double mouseX, double mouseY) {
        return mouseX >= this.leftPos + BOOK_X
                && mouseX <  this.leftPos + BOOK_X + BOOK_SIZE
                && mouseY >= this.topPos  + BOOK_Y
                && mouseY <  this.topPos  + BOOK_Y + BOOK_SIZE;
    }

    /**
     * Eases bookHover 35% toward its target each frame: 1 when hovered, 0.55 while the book is
     * open, otherwise 0. At full hover the fill alpha is 70 and the outline alpha 255; below 0.02
     * nothing is drawn.
     */
    private void renderBookHighlight(GuiGraphics g, int mouseX, int mouseY) {
        float target = isOverBook(mouseX, mouseY) ? 1f
                : recipeBookOpen ? 0.55f : 0f;
        bookHover += (target - bookHover) * 0.35f;
        if (bookHover < 0.02f) return;
        int x = this.leftPos + BOOK_X;
        int y = this.topPos  + BOOK_Y;
        int rgb = 0xFFE066;
        int fillA = (int) (bookHover * 70) << 24;
        int lineA = (int) (bookHover * 255) << 24;
        g.fill(x, y, x + BOOK_SIZE, y + BOOK_SIZE, fillA | rgb);
        g.renderOutline(x - 1, y - 1, BOOK_SIZE + 2, BOOK_SIZE + 2, lineA | rgb);
    }

    /**
     * Row y is BTN_Y plus index * 22, and the bounds are half-open, so the right and bottom edges
     * miss.
     */
    private boolean isOverButton(int index, double mouseX, double mouseY) {
        int y = this.topPos + BTN_Y + index * 22;
        return mouseX >= this.leftPos + BTN_X
                && mouseX <  this.leftPos + BTN_X + BTN_W
                && mouseY >= y
                && mouseY <  y + BTN_H;
    }

    /**
     * Uses the same bounds as isOverButton with index 0.
     */
    private boolean isOverAssemblyButton(double mouseX, double mouseY) {
        int y = this.topPos + BTN_Y;
        return mouseX >= this.leftPos + BTN_X
                && mouseX <  this.leftPos + BTN_X + BTN_W
                && mouseY >= y
                && mouseY <  y + BTN_H;
    }

    /**
     * Interpolates the red, green and blue channels linearly and forces full alpha, ignoring the
     * top bytes of both inputs. For example, 0x9E7429 to 0xE0A838 at t = 0.5 gives red (158 + 224)
     * / 2 = 191.
     */
    private static int lerpColor(int from, int to, float t) {
        int r = (int) (((from >> 16) & 0xFF) * (1 - t) + ((to >> 16) & 0xFF) * t);
        int gCol = (int) (((from >> 8) & 0xFF) * (1 - t) + ((to >> 8) & 0xFF) * t);
        int b = (int) ((from & 0xFF) * (1 - t) + (to & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (gCol << 8) | b;
    }

    /**
     * Draws the four buttons top to bottom in index order; each one is dimmed unless its tool or
     * blueprint check passes.
     */
    private void renderAssemblyButton(GuiGraphics g, int mouseX, int mouseY) {
        renderMenuButton(g, mouseX, mouseY, 0, "ASSEMBLY",
                hasBlueprint());
        renderMenuButton(g, mouseX, mouseY, 1, "WOOD WORKING",
                hasSaw());
        renderMenuButton(g, mouseX, mouseY, 2, "STONE CUTTING",
                hasStoneTools());
        renderMenuButton(g, mouseX, mouseY, 3, "LEATHER CUTTING",
                hasKnife());
    }

    /**
     * Hover is eased even for unavailable buttons, but their blend factor is cut to 40%, so it
     * never passes 0.4. The label is centred in the BTN_W by BTN_H box and drawn in a fixed muted
     * colour when the button is unavailable.
     */
    private void renderMenuButton(GuiGraphics g, int mouseX, int mouseY,
                                  int index, String label, boolean available) {
        boolean hov = isOverButton(index, mouseX, mouseY);
        buttonHover[index] += ((hov ? 1f : 0f) - buttonHover[index]) * 0.35f;
        int x = this.leftPos + BTN_X;
        int y = this.topPos + BTN_Y + index * 22;
        int base = 0x9E7429;
        int lit = 0xE0A838;
        float t = available ? buttonHover[index] : buttonHover[index] * 0.4f;
        g.fill(x, y, x + BTN_W, y + BTN_H, lerpColor(base, lit, t));
        g.fill(x, y, x + BTN_W, y + 1, lerpColor(0xBE9040, 0xFFE9A0, t));
        g.fill(x, y + BTN_H - 1, x + BTN_W, y + BTN_H, lerpColor(0x7A5A22, 0xB07A20, t));
        // The outline alpha follows t, so the glow fades in with the hover.
        if (t > 0.05f) {
            int glow = (int) (t * 255) << 24 | 0xFFE066;
            g.renderOutline(x - 1, y - 1, BTN_W + 2, BTN_H + 2, glow);
        }
        int color = available ? lerpColor(0xFFFFFF, 0xFFFF55, t) : 0xFFB0A080;
        g.drawString(this.font, label,
                x + (BTN_W - this.font.width(label)) / 2,
                y + (BTN_H - this.font.lineHeight) / 2 + 1, color, true);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // 1-е меню
        if (!assemblyOpen && !woodOpen) {
            // The label pass is already offset to the container's corner. Scaling by TEXT_SCALE
            // and dividing the coordinates keeps the position: 50 / 1.1 rounds to 45, which scales
            // back to 49.5.
            g.pose().pushPose();
            g.pose().scale(TEXT_SCALE, TEXT_SCALE, 1.0f);
            g.drawString(font, "CRAFT MENU",
                    Math.round(TITLE_X / TEXT_SCALE),
                    Math.round(TITLE_Y / TEXT_SCALE), 0xFFFFFF, false);
            g.pose().popPose();
        }

    }

    /**
     * Validates state before drawing. A working panel whose tools were removed is closed, and the
     * menu's wood mode is resynced to woodOpen. Removing the blueprint drops the assembly view,
     * the book, the selection and the scroll back to the main menu.
     */
    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        if (woodOpen && !hasToolsFor(woodKind)) closeWood();
        this.menu.setWoodMode(woodOpen);
        if (assemblyOpen && !hasBlueprint()) {
            assemblyOpen = false;
            recipeBookOpen = false;
            selectedRecipeId = null;
            recipeScroll = 0;
        }

        // The search box is shown only while the book is open and is repositioned every frame from
        // leftPos and topPos.
        if (recipeSearch != null) {
            recipeSearch.setVisible(assemblyOpen && recipeBookOpen);
            recipeSearch.setX(this.leftPos + PANEL_X + SEARCH_X);
            recipeSearch.setY(this.topPos + PANEL_Y + SEARCH_Y);
        }

        // Panels, the selected result and the book are drawn after super.render, so they appear
        // above the background and the slots.
        super.render(g, mouseX, mouseY, pt);
        if (woodOpen) wood.render(g, leftPos, topPos, mouseX, mouseY, pt);

        if (assemblyOpen) {
            renderSelectedResult(g, mouseX, mouseY);
            if (recipeBookOpen) {
                renderRecipeBook(g, mouseX, mouseY);
                if (recipeSearch != null) {
                    recipeSearch.render(g, mouseX, mouseY, pt);
                }
            }
        }

        if (assemblyOpen && !recipeBookOpen && isOverBook(mouseX, mouseY)) {
            g.renderTooltip(this.font, Component.literal("Recipe book"), mouseX, mouseY);
        }

        // Vanilla slot tooltips and the HUD message come last; the message is centred horizontally
        // near the top of the background.
        renderTooltip(g, mouseX, mouseY);
        HudMessage.render(g, this.font,
                this.leftPos + this.imageWidth / 2,
                this.topPos + 4);
    }

    /**
     * Draws the selected result's icon and name along the top edge of the background. Names wider
     * than 115 pixels are cut to 109 pixels plus "...", and hovering the 140 by 18 strip shows the
     * item tooltip.
     */
    private void renderSelectedResult(GuiGraphics g, int mouseX, int mouseY) {
        net.minecraft.world.item.ItemStack result = getSelectedResult();
        if (result.isEmpty()) return;

        int x = this.leftPos + RESULT_X;
        int y = this.topPos + RESULT_Y;

        g.renderItem(result, x + 2, y + 1);
        String name = result.getHoverName().getString();
        int textLimit = RESULT_WIDTH - 25;
        if (this.font.width(name) > textLimit) {
            name = this.font.plainSubstrByWidth(name, textLimit - 6) + "...";
        }

        g.drawString(this.font, name, x + 23, y + 5, 0xFFFFFF, true);

        boolean hovering = mouseX >= x + 1 && mouseX < x + RESULT_WIDTH && mouseY >= y && mouseY < y + RESULT_HEIGHT;

        if (hovering) {
            g.renderTooltip(this.font, result, mouseX, mouseY);
        }
    }

    private void playBookSound() {
        net.minecraft.client.Minecraft.getInstance().getSoundManager()
                .play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        SoundEvents.VILLAGER_WORK_SHEPHERD, 1.0F));
    }

    /**
     * Draws the panel frame, then either an empty-state line or up to eight rows starting at
     * recipeScroll. The empty-state line reads "No recipes found" only when search text is
     * entered.
     */
    private void renderRecipeBook(GuiGraphics g, int mouseX, int mouseY) {
        int x = this.leftPos + PANEL_X;
        int y = this.topPos + PANEL_Y;
        g.fill(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, 0xFF315C35);
        g.fill(x + 3, y + 3, x + PANEL_WIDTH - 3, y + PANEL_HEIGHT - 3, 0xFFE2E8D0);
        g.renderOutline(x, y, PANEL_WIDTH, PANEL_HEIGHT, 0xFF1B3920);
        java.util.List<net.minecraft.world.item.crafting.RecipeHolder<AssemblyRecipe>> recipes
                = getFilteredAssemblyRecipes();
        if (recipes.isEmpty()) {
            String emptyText = recipeSearch != null && !recipeSearch.getValue().isBlank() ? "No recipes found" : "No recipes";
            g.drawString(this.font, emptyText, x + 7, y + RECIPE_LIST_Y + 3, 0xFF7A3028, false);
            return;
        }

        final int visibleRows = getVisibleRecipeRows();
        final net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft.level == null) return;

        clampRecipeScroll(recipes.size());

        // The scrollbar appears only when rows overflow. With 20 recipes the track is 112 pixels
        // and the thumb max(6, 112 * 8 / 20) = 44; at the maximum scroll of 12 the thumb sits 68
        // pixels down, flush with the bottom.
        if (recipes.size() > visibleRows) {
            int trackX = x + PANEL_WIDTH - 3;
            int trackY = y + RECIPE_LIST_Y;
            int trackH = visibleRows * RECIPE_ROW_HEIGHT;
            int thumbH = Math.max(6, trackH * visibleRows / recipes.size());
            int thumbY = trackY + (trackH - thumbH) * recipeScroll / Math.max(1, recipes.size() - visibleRows);
            g.fill(trackX, thumbY, trackX + 2, thumbY + thumbH, 0xFF5E7A52);
        }

        net.minecraft.world.item.crafting.RecipeHolder<AssemblyRecipe> hoveredHolder = null;

        for (int i = 0; i < visibleRows && recipeScroll + i < recipes.size(); i++) {
            net.minecraft.world.item.crafting.RecipeHolder<AssemblyRecipe> holder = recipes.get(recipeScroll + i);
            net.minecraft.world.item.ItemStack result = holder.value().getResultItem(minecraft.level.registryAccess());
            int rowY = y + RECIPE_LIST_Y + i * RECIPE_ROW_HEIGHT;

            // The selected highlight takes precedence over the hover highlight. The hovered row is
            // remembered, and its popup is drawn after all rows so it covers them.
            boolean selected = holder.id().equals(selectedRecipeId);
            boolean hovered = mouseX >= x + 4 && mouseX < x + PANEL_WIDTH - 4 && mouseY >= rowY && mouseY < rowY + RECIPE_ROW_HEIGHT;

            if (hovered) hoveredHolder = holder;

            if (selected) g.fill(x + 4, rowY, x + PANEL_WIDTH - 4, rowY + RECIPE_ROW_HEIGHT, 0xFF9CB58B);
            else if (hovered) g.fill(x + 4, rowY, x + PANEL_WIDTH - 4, rowY + RECIPE_ROW_HEIGHT, 0xFFCCD8B9);

            if (!result.isEmpty()) {
                g.renderItem(result, x + 5, rowY - 1);
            }

            // Results with no item fall back to the recipe id's path; names wider than 74 pixels
            // are cut to 68 pixels plus "...".
            String name = result.isEmpty() ? holder.id().getPath() : result.getHoverName().getString();
            int textLimit = PANEL_WIDTH - 34;
            if (this.font.width(name) > textLimit) {
                name = this.font.plainSubstrByWidth(name, textLimit - 6) + "...";
            }
            g.drawString(this.font, name, x + 24, rowY + 3, 0xFF263C24, false);
        }

        if (hoveredHolder != null) {
            renderGridPopup(g, hoveredHolder.value(), mouseX, mouseY);
        }
    }

    /**
     * Tallies the cells by the display name of each cell's first ingredient option, keeping
     * first-seen grid order in the LinkedHashMap. It then draws a three-column grid with the tally
     * lines below it.
     */
    private void renderGridPopup(GuiGraphics g,
                                 AssemblyRecipe
                                         recipe, int mouseX, int mouseY) {
        java.util.Map<String, Integer> summary
                = new java.util.LinkedHashMap<>();
        for (int i = 0; i < AssemblyRecipe.GRID_SIZE; i++) {
            net.minecraft.world.item.ItemStack[] opts
                    = recipe.ingredientAt(i).getItems();
            if (opts.length > 0) {
                summary.merge(opts[0].getHoverName().getString(), 1,
                        Integer::sum);
            }
        }
        int gridSize = 62; // 3 * 18 + паддинг
        // Height adds 10 pixels per tally line plus margins, e.g. two distinct ingredients give 62
        // + 2 + 20 + 2 = 86; width grows to fit the widest line plus 10.
        int totalH = gridSize + 2 + summary.size() * 10 + 2;
        int totalW = gridSize;
        for (java.util.Map.Entry<String, Integer> en : summary.entrySet()) {
            totalW = Math.max(totalW, this.font.width(en.getValue() + "x " + en.getKey()) + 10);
        }
        // The popup opens to the lower right of the cursor but is pulled back so it stays 2 pixels
        // inside the screen's right and bottom edges.
        int px = Math.min(mouseX + 10, this.width - totalW - 2);
        int py = Math.min(mouseY + 4, this.height - totalH - 2);
        g.pose().pushPose();
        // Raising z by 400 draws the popup over the item icons already rendered in the list and
        // the slots.
        g.pose().translate(0, 0, 400);
        g.fill(px - 1, py - 1, px + totalW + 1, py + totalH + 1, 0xFF1B3920);
        g.fill(px, py, px + totalW, py + totalH, 0xFFE2E8D0);
        // Whole seconds pick the option shown in cells that accept several items, so such a cell
        // cycles to its next option once a second.
        long time = System.currentTimeMillis() / 1000;
        for (int i = 0; i < AssemblyRecipe.GRID_SIZE; i++) {
            int cx = px + 4 + (i % 3) * 18;
            int cy = py + 4 + (i / 3) * 18;
            g.fill(cx, cy, cx + 18, cy + 18, 0xFFC8D7B8);
            g.renderOutline(cx, cy, 18, 18, 0xFF7D9270);
            net.minecraft.world.item.ItemStack[] opts
                    = recipe.ingredientAt(i).getItems();
            if (opts.length > 0) {
                g.renderItem(opts[(int) (time % opts.length)], cx + 1, cy + 1);
            }
        }

        // сводка ингредиентов под сеткой
        int ty = py + gridSize + 1;
        for (java.util.Map.Entry<String, Integer> en : summary.entrySet()) {
            String line = en.getValue() + "x " + en.getKey();
            g.drawString(this.font, line, px + 4, ty, 0xFF263C24, false);
            ty += 10;
        }
        g.pose().popPose();
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button,
                                double dragX, double dragY) {
        // The active working panel gets drags first and receives the container's corner for its
        // layout.
        if (woodOpen && wood.mouseDragged(mouseX, mouseY, button,
                leftPos, topPos)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // In a working mode, only the panel and vanilla handling see clicks; the menu and book
        // checks below are skipped.
        if (woodOpen) {
            if (wood.mouseClicked(mouseX, mouseY, button, leftPos, topPos)) {
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }


        // Buttons 1 to 3 play the click sound before the tool check, so a refused click still
        // sounds and then shows its message.
        if (button == 0 && !assemblyOpen && isOverButton(1, mouseX, mouseY)) {
            net.minecraft.client.Minecraft.getInstance().getSoundManager()
                    .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                            .forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            if (!hasSaw()) {
                showToolRequiredMessage("put a saw.");
                return true;
            }
            openWood("wood");
            return true;
        }

        if (button == 0 && !assemblyOpen && isOverButton(2, mouseX, mouseY)) {
            net.minecraft.client.Minecraft.getInstance().getSoundManager()
                    .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                            .forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            if (!hasStoneTools()) {
                showToolRequiredMessage(
                        "put a hammer and a chisel.");
                return true;
            }
            openWood("stone");
            return true;
        }
        if (button == 0 && !assemblyOpen && isOverButton(3, mouseX, mouseY)) {
            net.minecraft.client.Minecraft.getInstance().getSoundManager()
                    .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                            .forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            if (!hasKnife()) {
                showToolRequiredMessage("put a knife.");
                return true;
            }
            openWood("leather");
            return true;
        }

        if (button == 0 && !assemblyOpen && isOverAssemblyButton(mouseX, mouseY)) {
            net.minecraft.client.Minecraft.getInstance().getSoundManager()
                    .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                            .forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            if (!hasBlueprint()) {
                showBlueprintRequiredMessage();
                return true;
            }
            // Opening assembly always starts with the book closed. getSelectedRecipe is called so
            // that a fallback selection is chosen and stored at once.
            assemblyOpen = true;
            recipeBookOpen = false;
            getSelectedRecipe();
            return true;
        }

        if (assemblyOpen && button == 0) {
            int bookX = this.leftPos + BOOK_X;
            int bookY = this.topPos + BOOK_Y;
            // Uses the same bounds as isOverBook. Toggling drops search focus and plays the book
            // sound.
            if (mouseX >= bookX && mouseX < bookX + BOOK_SIZE && mouseY >= bookY && mouseY < bookY + BOOK_SIZE) {
                recipeBookOpen = !recipeBookOpen;
                if (recipeSearch != null) {
                    recipeSearch.setFocused(false);
                }
                playBookSound();
                return true;
            }

            if (recipeBookOpen) {
                int panelX = this.leftPos + PANEL_X;
                int panelY = this.topPos + PANEL_Y;

                // A click on the search box focuses it and hands the click to the box; any other
                // left click while the book is open unfocuses it.
                if (recipeSearch != null && mouseX >= recipeSearch.getX() && mouseX < recipeSearch.getX() + recipeSearch.getWidth() && mouseY >= recipeSearch.getY() && mouseY < recipeSearch.getY() + recipeSearch.getHeight()) {
                    recipeSearch.setFocused(true);
                    return recipeSearch.mouseClicked(mouseX, mouseY, button);
                }

                if (recipeSearch != null) {
                    recipeSearch.setFocused(false);
                }

                List<RecipeHolder<AssemblyRecipe>> recipes = getFilteredAssemblyRecipes();
                int listTop = panelY + RECIPE_LIST_Y;
                // The list area runs to the panel's bottom. The row is the pixel offset divided by
                // 14, e.g. 30 pixels below listTop is row 2, and the index is recipeScroll plus
                // that row. Clicks past the last recipe or below the eighth row are consumed
                // without changing the selection.
                if (mouseX >= panelX + 4 && mouseX < panelX + PANEL_WIDTH - 4 && mouseY >= listTop && mouseY < panelY + PANEL_HEIGHT) {
                    int row = (int) ((mouseY - listTop) / RECIPE_ROW_HEIGHT);
                    final int visibleRows = getVisibleRecipeRows();
                    int index = recipeScroll + row;
                    if (row >= 0 && index < recipes.size() && row < visibleRows) {
                        selectedRecipeId = recipes.get(index).id();
                        syncSelectedRecipe(selectedRecipeId);
                        playBookSound();
                        return true;
                    }
                    return true;
                }

                // Any click outside the panel, including one over the container's slots, only
                // closes the book and is consumed; clicks inside the panel that hit nothing are
                // consumed too.
                if (mouseX < panelX || mouseX >= panelX + PANEL_WIDTH || mouseY < panelY || mouseY >= panelY + PANEL_HEIGHT) {
                    recipeBookOpen = false;
                    playBookSound();
                    return true;
                }

                return true;
            }
        }

        // Right clicks, and left clicks on the main view that hit no button, reach vanilla slot
        // handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is the GLFW escape key. ESC backs out one level per press: the panel may
        // consume it, otherwise the working mode closes. After that, a focused search box loses
        // focus, an open book closes, and the assembly view returns to the main menu. Only then
        // does vanilla close the screen.
        if (woodOpen) {
            if (wood.keyPressed(keyCode, scanCode, modifiers)) return true;
            if (keyCode == 256) { // ESC
                // сначала ESC обрабатывает панель; если она не поглотила его — выходим из режима
                if (!wood.escape()) {
                    closeWood();
                    this.menu.setWoodMode(false);
                }
                return true;
            }
        }
        if (recipeBookOpen && recipeSearch != null && recipeSearch.isFocused()) {
            if (keyCode == 256) { // ESC
                recipeSearch.setFocused(false);
                return true;
            }
            // Keys the search box does not take fall through to the checks below.
            if (recipeSearch.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        if (assemblyOpen && keyCode == 256) {
            if (recipeBookOpen) {
                recipeBookOpen = false;
                if (recipeSearch != null) {
                    recipeSearch.setFocused(false);
                }
                playBookSound();
            } else {
                assemblyOpen = false;
            }
            return true;
        }
        // оставшийся ESC отдаём ванильной обработке
        if (keyCode == 256) return super.keyPressed(keyCode, scanCode, modifiers);
        net.minecraft.client.Minecraft mc =
                net.minecraft.client.Minecraft.getInstance();
        // Besides ESC, only hotbar keys reach vanilla handling, so number-key slot swapping still
        // works. Every other key, including the inventory key, is swallowed.
        for (net.minecraft.client.KeyMapping m
                : mc.options.keyHotbarSlots) {
            if (m.matches(keyCode, scanCode)) {
                return super.keyPressed(keyCode, scanCode, modifiers);
            }
        }
        return true; // прочие клавиши, кроме хотбара, блокируем
    }
    @Override
    public boolean charTyped(char chr, int modifiers) {
        // Typed characters go to the working panel first, then to the search box only while it is
        // focused with the book open.
        if (woodOpen && wood.charTyped(chr, modifiers)) return true;
        if (recipeBookOpen && recipeSearch != null && recipeSearch.isFocused())
            return recipeSearch.charTyped(chr, modifiers);
        return super.charTyped(chr, modifiers);
    }
}
