/*
 * Client-side screen for the craft bench. It shows a four-row menu (assembly, wood, stone,
 * leather) that opens either an assembly view or one of three material working panels. When a
 * working panel is open, it is a WoodWorkingPanel that gets drawing, mouse and key events before
 * this screen does. Otherwise the screen draws its own texture, menu buttons, selected-result bar,
 * craft-times box and a recipe book panel to the left of the image. Some state lives here (open
 * flags, scroll, search cache); the rest lives on the bench's block entity (selected recipe,
 * repeat count, completed crafts), which render re-reads every frame. Changes made here go to the
 * server as SelectAssemblyRecipePayload and SelectWoodRecipePayload packets.
 */
package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.item.CraftBoundItems;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.KeyMapping;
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
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The menu's block entity is the source for every tool-slot and blueprint check and for the synced
 * assembly state (selected recipe, repeat count, craft counter).
 */
public class CraftBenchScreen extends AbstractContainerScreen<CraftBenchMenu> {
    /**
     * Background for the main menu view; renderBg blits it at 176x176, the same size as imageWidth
     * and imageHeight.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("craftbound", "textures/gui/cm.png");

    /**
     * Background used instead of TEXTURE while the assembly view is open.
     */
    private static final ResourceLocation ASSEMBLY_TEXTURE = ResourceLocation.fromNamespaceAndPath("craftbound", "textures/gui/assembly_hud.png");

    private static final int TITLE_X = 50;
    private static final int TITLE_Y = 23;
    /**
     * Geometry of menu row 0. isOverButton and renderMenuButton place each later row 22 px below
     * the previous one, so row 3 starts at BTN_Y + 66.
     */
    private static final int BTN_X = 33;
    private static final int BTN_Y = 44;
    private static final int BTN_W = 110;
    private static final int BTN_H = 11;

    /** Eased hover value (0..1) per menu row: 0 assembly, 1 wood, 2 stone, 3 leather. */
    private final float[] buttonHover = new float[4];
    /**
     * True while a material working panel replaces the normal view. It drives the early returns in
     * renderBg, mouseClicked and keyPressed.
     */
    private boolean woodOpen = false;
    /**
     * Alias to whichever of the three panels below is active. Every delegated call goes through
     * this field, so it must be reassigned whenever woodKind changes.
     */
    private WoodWorkingPanel wood;
    private WoodWorkingPanel woodPanel, stonePanel, leatherPanel;
    /** Which material the working panel is currently showing ("wood" | "stone" | "leather"). */
    private String woodKind = "wood";
    /**
     * Scale applied to the "CRAFT MENU" title in renderLabels.
     */
    private static final float TEXT_SCALE = 1.1F;

    /**
     * Square hit box of the recipe-book button, in image-relative pixels. It is checked both by
     * isOverBook and inline in mouseClicked.
     */
    private static final int BOOK_X = 19;
    private static final int BOOK_Y = 19;
    private static final int BOOK_SIZE = 16;

    /**
     * Negative, so the recipe book is drawn left of the main image: -112 plus a width of 108
     * leaves a 4 px gap before leftPos.
     */
    private static final int PANEL_X = -112;
    private static final int PANEL_Y = 0;
    private static final int PANEL_WIDTH = 108;
    private static final int PANEL_HEIGHT = 150;

    /**
     * Selected-result bar at the top edge of the image. The craft-times row reuses its x and size
     * but sits above the image (see countRowY).
     */
    private static final int RESULT_WIDTH = 140;
    private static final int RESULT_HEIGHT = 18;
    private static final int RESULT_X = 36;
    private static final int RESULT_Y = 0;

    /**
     * Eight visible rows of 14 px give a 112 px list, starting 24 px below the panel top.
     */
    private static final int RECIPE_ROW_HEIGHT = 14;
    /** Einheitlicher Abstand (px) zwischen Suchbox/Titelleiste und Listen-Anfang. */
    private static final int RECIPE_LIST_Y = 24;
    /**
     * Search box offset inside the recipe book panel, reapplied every frame in render.
     */
    private static final int SEARCH_X = 6;
    private static final int SEARCH_Y = 7;
    private static final int SEARCH_HEIGHT = 14;

    /**
     * Assembly view flag; the recipe book can only be open while it is true.
     */
    private boolean assemblyOpen = false;
    private boolean recipeBookOpen = false;
    /**
     * Index of the first filtered recipe shown. It is kept in 0..(total - 8) by clampRecipeScroll.
     */
    private int recipeScroll = 0;
    /**
     * Filter cache. The source list is compared by identity, so a new list object from
     * AssemblyRecipes.getAll forces a recompute even with the same query.
     */
    private List<RecipeHolder<AssemblyRecipe>> cachedFilterSource;
    private String cachedFilterQuery = "";
    private List<RecipeHolder<AssemblyRecipe>> cachedFiltered = List.of();

    private ResourceLocation selectedRecipeId;
    private EditBox recipeSearch;
    private EditBox countBox;
    /**
     * Set while render writes the server value into countBox, so the responder does not echo that
     * change back as a packet.
     */
    private boolean countSilent = false;
    /** Last-seen completed-craft counter, to detect "a craft just finished". */
    private int seenCrafts = 0;

    public CraftBenchScreen(CraftBenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Matches the 176x176 blit in renderBg, so leftPos and topPos centre the drawn texture.
        this.imageWidth = 176;
        this.imageHeight = 176;
        // Moves the vanilla title and inventory labels far outside the image; renderLabels draws
        // its own title instead.
        this.titleLabelY = 1000;
        this.inventoryLabelY = 1000;
    }

    @Override
    protected void init() {
        super.init();
        // Starts from the selection already stored on the block entity, so reopening the bench
        // keeps the chosen recipe.
        this.selectedRecipeId = this.menu.getBlockEntity().getSelectedAssemblyRecipeId();

        // Width is PANEL_WIDTH - 12 = 96 px, which with the 6 px offset leaves a 6 px margin on
        // both sides of the panel.
        this.recipeSearch = new EditBox(this.font,
                this.leftPos + PANEL_X + SEARCH_X, this.topPos + PANEL_Y + SEARCH_Y,
                PANEL_WIDTH - 12, SEARCH_HEIGHT,
                Component.literal("Search recipes"));
        this.recipeSearch.setHint(Component.literal("Search..."));
        this.recipeSearch.setMaxLength(64);
        this.recipeSearch.setBordered(true);
        // Hidden at first; render shows it only while both the assembly view and the recipe book
        // are open.
        this.recipeSearch.setVisible(false);

        // "Craft times" box next to the recipe bar — how many crafts to repeat (1–64).
        this.countBox = new EditBox(this.font, 0, 0, 30, 14,
                Component.literal("Craft times"));
        // The filter accepts an empty string or one to two digits, so "0" and "99" can be typed;
        // the responder clamps them.
        this.countBox.setMaxLength(2);
        this.countBox.setFilter(s -> s.isEmpty() || s.matches("\\d{1,2}"));
        this.countBox.setValue(String.valueOf(this.menu.getBlockEntity().getAssemblyRepeat()));
        this.countBox.setResponder(text -> {
            // Clearing the box sends nothing, and neither do server-driven updates made under
            // countSilent.
            if (this.countSilent || text.isEmpty()) {
                return;
            }
            // Clamps to 1..64: "99" becomes 64 and "0" becomes 1.
            int n = Math.max(1, Math.min(64, Integer.parseInt(text)));
            CraftBenchBlockEntity be = this.menu.getBlockEntity();
            // Sends only on a real change. The count goes through the recipe payload as a string
            // prefixed "!count:", e.g. "!count:12".
            if (be.getAssemblyRepeat() != n) {
                be.setAssemblyRepeat(n);
                PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(
                        be.getBlockPos(), "!count:" + n));
            }
        });

        // Baseline for render's craft-finished check, so an existing counter value is not taken as
        // a new craft on the first frame.
        this.seenCrafts = this.menu.getBlockEntity().getAssemblyCrafts();

        // one working panel per material; opening one selects which to render
        this.woodPanel    = new WoodWorkingPanel(this.menu, this.font, "wood");
        // Each panel is initialised with the current image origin. It is created fresh in every
        // init call.
        this.woodPanel.init(this.leftPos, this.topPos);
        this.stonePanel   = new WoodWorkingPanel(this.menu, this.font, "stone");
        this.stonePanel.init(this.leftPos, this.topPos);
        this.leatherPanel = new WoodWorkingPanel(this.menu, this.font, "leather");
        this.leatherPanel.init(this.leftPos, this.topPos);
        // Points wood at the panel for the kept woodKind, so a rebuilt screen shows the same
        // material.
        this.wood = panelFor(this.woodKind);
    }

    private boolean hasBlueprint() {
        // True only when the blueprint slot holds CraftBoundItems.BI. This gates the ASSEMBLY row,
        // and render closes the assembly view when it turns false.
        return this.menu.getBlockEntity().getItem(CraftBenchBlockEntity.BLUEPRINT_SLOT).is(CraftBoundItems.BI.get());
    }

    /**
     * Clears the panel locally, then sends "!reset" followed by "!mode:none" to the server, and
     * finally turns off the menu's wood mode.
     */
    private void closeWood() {
        this.woodOpen = false;
        this.wood.reset();
        PacketDistributor.sendToServer(new SelectWoodRecipePayload(this.menu.getBlockEntity().getBlockPos(), "!reset"));
        PacketDistributor.sendToServer(new SelectWoodRecipePayload(this.menu.getBlockEntity().getBlockPos(),
                "!mode:" + "none"));
        this.menu.setWoodMode(false);
    }

    /** Maps a kind to its working panel; falls back to wood for unknown kinds. */
    private WoodWorkingPanel panelFor(String kind) {
        return switch (kind) {
            case "stone"   -> this.stonePanel;
            case "leather" -> this.leatherPanel;
            default        -> this.woodPanel;
        };
    }

    /** Opens the working panel for {@code kind}, showing/syncing that material. */
    private void openWood(String kind) {
        this.woodKind = kind;
        this.wood = panelFor(kind);
        this.woodOpen = true;
        this.wood.reset();
        this.menu.setWoodMode(true);
        this.menu.setWoodKind(kind);
        PacketDistributor.sendToServer(new SelectWoodRecipePayload(this.menu.getBlockEntity().getBlockPos(),
                "!mode:" + kind));
    }

    /** True if the bench slots hold the tools this kind needs. */
    private boolean hasToolsFor(String kind) {
        // Delegates to the block entity. render uses it every frame to close the working panel
        // once its tools leave the slots.
        return this.menu.getBlockEntity().hasWoodTools(kind);
    }

    /**
     * The WOOD WORKING row's availability and its click both use this direct slot check for
     * HANDSAW.
     */
    private boolean hasSaw() {
        return this.menu.getBlockEntity().getItem(CraftBenchBlockEntity.SAW_SLOT).is(CraftBoundItems.HANDSAW.get());
    }

    private boolean hasKnife() {
        return hasToolsFor("leather");
    }
    /**
     * Needs both IRON_HAMMER in the hammer slot and CHISEL in the chisel slot; either one alone
     * leaves the row unavailable.
     */
    private boolean hasStoneTools() {
        return this.menu.getBlockEntity().getItem(CraftBenchBlockEntity.HAMMER_SLOT).is(CraftBoundItems.IRON_HAMMER.get())
            && this.menu.getBlockEntity().getItem(CraftBenchBlockEntity.CHISEL_SLOT).is(CraftBoundItems.CHISEL.get());
    }

    /**
     * Shows the given hint through HudMessage with a bass note. It does nothing when there is no
     * client player.
     */
    private void showToolRequiredMessage(String tool) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }

        HudMessage.show(tool);
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS.value(), 0.7F, 1.0F));
    }

    /**
     * Same feedback path as showToolRequiredMessage, with a fixed blueprint hint.
     */
    private void showBlueprintRequiredMessage() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }

        HudMessage.show("put a blueprint.");
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BASS.value(), 0.7F, 1.0F));
    }

    /**
     * Returns an empty list when no client level is loaded, so callers never need a null check.
     */
    private List<RecipeHolder<AssemblyRecipe>> getAssemblyRecipes() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return List.of();
        }

        return AssemblyRecipes.getAll(minecraft.level);
    }

    /**
     * Returns the cached filtered list unless the recipe source object or the trimmed, lower-cased
     * query has changed.
     */
    private List<RecipeHolder<AssemblyRecipe>> getFilteredAssemblyRecipes() {
        List<RecipeHolder<AssemblyRecipe>> source = getAssemblyRecipes();
        String query = this.recipeSearch == null ? "" : this.recipeSearch.getValue().trim().toLowerCase(Locale.ROOT);
        // Scroll resets only when the query changes, not when only the source list is replaced, so
        // a reload keeps the position (render clamps it later).
        if (source != cachedFilterSource || !query.equals(cachedFilterQuery)) {
            if (!query.equals(cachedFilterQuery)) {
                // Suche geändert → zur ersten Zeile zurück.
                this.recipeScroll = 0;
            }
            cachedFilterSource = source;
            cachedFilterQuery = query;
            // computeFilteredAssemblyRecipes reads the source and the search box again itself; the
            // values just cached are the same ones it sees.
            cachedFiltered = computeFilteredAssemblyRecipes();
        }
        return cachedFiltered;
    }

    /** Always the full 8 rows. */
    private int getVisibleRecipeRows() {
        return 8;
    }

    /**
     * With 20 recipes the maximum is 12, so the scroll stays in 0..12. With 8 or fewer the maximum
     * is 0.
     */
    private void clampRecipeScroll(int total) {
        int max = Math.max(0, total - getVisibleRecipeRows());
        this.recipeScroll = Math.max(0, Math.min(this.recipeScroll, max));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The open working panel gets the scroll first; the recipe list only scrolls if the panel
        // declines it.
        if (this.woodOpen && this.wood.mouseScrolled(mouseX, mouseY, scrollY, this.leftPos)) {
            return true;
        }

        if (this.assemblyOpen && this.recipeBookOpen && scrollY != 0.0) {
            // Only the sign counts: scrolling up (positive) moves one row toward the top, and any
            // downward amount moves one row down.
            this.recipeScroll -= (int) Math.signum(scrollY);
            clampRecipeScroll(getFilteredAssemblyRecipes().size());
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * A recipe matches when the query appears in the result's display name, its registry id, or
     * the recipe id, all lower-cased. An empty query returns the whole list.
     */
    private List<RecipeHolder<AssemblyRecipe>> computeFilteredAssemblyRecipes() {
        List<RecipeHolder<AssemblyRecipe>> recipes = getAssemblyRecipes();
        String query = this.recipeSearch == null ? "" : this.recipeSearch.getValue().trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return recipes;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return List.of();
        }

        return recipes.stream().filter(holder -> {
            ItemStack result = holder.value().getResultItem(minecraft.level.registryAccess());
            String name = result.getHoverName().getString().toLowerCase(Locale.ROOT);
            // Empty results contribute no item id text, so they can match only by name or recipe
            // id.
            String itemId = result.isEmpty() ? "" : BuiltInRegistries.ITEM.getKey(result.getItem()).toString().toLowerCase(Locale.ROOT);
            String recipeId = holder.id().toString().toLowerCase(Locale.ROOT);
            return name.contains(query) || itemId.contains(query) || recipeId.contains(query);
        }).toList();
    }

    /** The recipe selected for crafting, or null if none selected. */
    private RecipeHolder<AssemblyRecipe> getSelectedRecipe() {
        // Resolves the stored id against the current level. An id that no longer resolves is
        // cleared here, so stale selections drop out as soon as they are looked up.
        Minecraft minecraft = Minecraft.getInstance();
        if (this.selectedRecipeId == null || minecraft.level == null) {
            return null;
        }

        RecipeHolder<AssemblyRecipe> holder = AssemblyRecipes.find(minecraft.level, this.selectedRecipeId);
        if (holder == null) {
            this.selectedRecipeId = null;
        }

        return holder;
    }

    private void syncSelectedRecipe(ResourceLocation recipeId) {
        CraftBenchBlockEntity be = this.menu.getBlockEntity();
        // Skips the packet when the block entity already holds this id, so calls every frame send
        // at most one update per change.
        if (Objects.equals(be.getSelectedAssemblyRecipeId(), recipeId)) {
            return;
        }

        be.setSelectedAssemblyRecipeId(recipeId);
        // A cleared selection travels as an empty string.
        PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(be.getBlockPos(), recipeId == null ? "" : recipeId.toString()));
    }

    /**
     * Called every frame from renderSelectedResult, so a selection cleared by getSelectedRecipe is
     * also pushed to the block entity and the server.
     */
    private ItemStack getSelectedResult() {
        RecipeHolder<AssemblyRecipe> selected = getSelectedRecipe();
        syncSelectedRecipe(selected == null ? null : selected.id());

        Minecraft minecraft = Minecraft.getInstance();
        if (selected == null || minecraft.level == null) {
            return ItemStack.EMPTY;
        }

        return selected.value().getResultItem(minecraft.level.registryAccess());
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The working panel draws the whole background itself; none of the menu or assembly
        // background is drawn under it.
        if (this.woodOpen) {
            this.wood.renderBg(graphics, this.leftPos, this.topPos, mouseX, mouseY);
            return;
        }

        ResourceLocation currentTexture = this.assemblyOpen ? ASSEMBLY_TEXTURE : TEXTURE;
        graphics.blit(currentTexture, this.leftPos, this.topPos, 0.0F, 0.0F, 176, 176, 176, 176);
        // Slot backgrounds are drawn over the blitted texture in both menu and assembly views.
        InventoryBg.panelWithSlots(graphics, this.leftPos, this.topPos);
        if (!this.assemblyOpen) {
            renderAssemblyButton(graphics, mouseX, mouseY);
        } else {
            renderBookHighlight(graphics, mouseX, mouseY);
        }
    }

    /** Eased hover intensity 0..1 for the recipe-book button (when it's on screen). */
    private float bookHover = 0.0F;

    private boolean isOverBook(double mouseX, double mouseY) {
        return mouseX >= this.leftPos + BOOK_X && mouseX < this.leftPos + BOOK_X + BOOK_SIZE
                && mouseY >= this.topPos + BOOK_Y && mouseY < this.topPos + BOOK_Y + BOOK_SIZE;
    }

    /** Gold glow behind the recipe-book button while hovered or its panel is open. */
    private void renderBookHighlight(GuiGraphics g, int mouseX, int mouseY) {
        // The glow aims at full when hovered and 0.55 while the book is open. Each frame it moves
        // 35% of the way: from 0 toward 1 it is 0.35, then about 0.58, then about 0.73.
        float target = isOverBook(mouseX, mouseY) ? 1.0F : (this.recipeBookOpen ? 0.55F : 0.0F);
        bookHover += (target - bookHover) * 0.35F;
        // Below 0.02 the glow is skipped, so a fading highlight stops drawing instead of leaving a
        // near-invisible tint.
        if (bookHover < 0.02F) {
            return;
        }

        int x = this.leftPos + BOOK_X;
        int y = this.topPos + BOOK_Y;
        int rgb = 0xFFE066;
        // Alpha scales with the eased value: at 1.0 the fill alpha is 70 and the border alpha 255,
        // both over the same gold colour.
        int fill = (int) (bookHover * 70.0F) << 24 | rgb;
        int border = (int) (bookHover * 255.0F) << 24 | rgb;
        g.fill(x, y, x + BOOK_SIZE, y + BOOK_SIZE, fill);
        g.renderOutline(x - 1, y - 1, BOOK_SIZE + 2, BOOK_SIZE + 2, border);
    }

    private boolean isOverButton(int index, double mouseX, double mouseY) {
        int x = this.leftPos + BTN_X;
        // Rows are 22 px apart but only 11 px tall, so the 11 px gaps between them hit nothing.
        int y = this.topPos + BTN_Y + index * 22;
        return mouseX >= x && mouseX < x + BTN_W && mouseY >= y && mouseY < y + BTN_H;
    }

    private boolean isOverAssemblyButton(double mouseX, double mouseY) {
        return isOverButton(0, mouseX, mouseY);
    }

    /**
     * Blends each channel linearly and forces full alpha. For example, from 0xFFFFFF to 0xFFFF55
     * at t = 0.5, blue is 255*0.5 + 85*0.5 = 170, giving 0xFFFFFFAA.
     */
    private static int lerpColor(int from, int to, float t) {
        int r = (int) (((from >> 16) & 0xFF) * (1 - t) + ((to >> 16) & 0xFF) * t);
        int g = (int) (((from >> 8) & 0xFF) * (1 - t) + ((to >> 8) & 0xFF) * t);
        int b = (int) ((from & 0xFF) * (1 - t) + (to & 0xFF) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private void renderAssemblyButton(GuiGraphics graphics, int mouseX, int mouseY) {
        // Availability follows the same checks mouseClicked uses before opening each view, so a
        // dim row predicts the hint message.
        renderMenuButton(graphics, mouseX, mouseY, 0, "ASSEMBLY", hasBlueprint());
        renderMenuButton(graphics, mouseX, mouseY, 1, "WOOD WORKING", hasSaw());
        renderMenuButton(graphics, mouseX, mouseY, 2, "STONE CUTTING", hasStoneTools());
        renderMenuButton(graphics, mouseX, mouseY, 3, "LEATHER CUTTING", hasKnife());
    }

    private void renderMenuButton(GuiGraphics graphics, int mouseX, int mouseY, int index, String label, boolean available) {
        boolean hovered = isOverButton(index, mouseX, mouseY);
        // Ease this row's hover value toward hovered / not hovered.
        buttonHover[index] += ((hovered ? 1.0F : 0.0F) - buttonHover[index]) * 0.35F;
        int x = this.leftPos + BTN_X;
        int y = this.topPos + BTN_Y + index * 22;

        // Hover brightens from the base intensity, so an unavailable button still reads
        // dim but lifts visibly when moused over.
        float t = available ? buttonHover[index] : buttonHover[index] * 0.4F;
        Ui.button(graphics, x, y, BTN_W, BTN_H, 0xFF3A2812, available ? 0xFF9E7429 : 0xFF6E5224, t, false);

        int textColor = available
                ? lerpColor(0xFF_FF_FF, 0xFF_FF_55, t) // fine warm reveal on full buttons
                : 0xFF_B0_A0_80;
        // The label is centred horizontally; (BTN_H - 9) / 2 + 1 = 2 px top offset for a 9 px text
        // line.
        graphics.drawString(this.font, label, x + (BTN_W - this.font.width(label)) / 2, y + (BTN_H - 9) / 2 + 1, textColor, true);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // The title appears only on the plain menu; both the assembly view and the working panels
        // supply their own visuals.
        if (this.assemblyOpen || this.woodOpen) {
            return;
        }

        graphics.pose().pushPose();
        graphics.pose().scale(TEXT_SCALE, TEXT_SCALE, 1.0F);
        // Coordinates are divided by the scale before drawing, so after scaling the title lands
        // near (50, 23): 50 / 1.1 rounds to 45, which scales back to 49.5.
        graphics.drawString(this.font, "CRAFT MENU", Math.round(TITLE_X / TEXT_SCALE), Math.round(TITLE_Y / TEXT_SCALE), 0xFF_FF_FF, false);
        graphics.pose().popPose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Runs before drawing, so removing a tool from its slot closes the panel on the very next
        // frame.
        if (this.woodOpen && !hasToolsFor(this.woodKind)) {
            closeWood();
        }
        // gate player shift–double-click slot bundling to the working panel
        this.menu.setWoodMode(this.woodOpen);

        // Taking the blueprint out closes the assembly view and the book and clears the local
        // selection and scroll.
        if (this.assemblyOpen && !hasBlueprint()) {
            this.assemblyOpen = false;
            this.recipeBookOpen = false;
            this.selectedRecipeId = null;
            this.recipeScroll = 0;
        }

        // Pick up the server's selected recipe after a finished craft, and keep the count box
        // in sync with the server value (only while it isn't being typed into).
        CraftBenchBlockEntity be = this.menu.getBlockEntity();
        // A changed counter means the server finished a craft. The selection is re-read from the
        // block entity, which may have reset it.
        if (be.getAssemblyCrafts() != this.seenCrafts) {
            this.seenCrafts = be.getAssemblyCrafts();
            this.selectedRecipeId = be.getSelectedAssemblyRecipeId();
        }
        // The server value overwrites the box only while it is unfocused, so typing is never
        // interrupted; countSilent stops the responder from sending it back.
        if (this.countBox != null && !this.countBox.isFocused()) {
            String shown = String.valueOf(be.getAssemblyRepeat());
            if (!shown.equals(this.countBox.getValue())) {
                this.countSilent = true;
                this.countBox.setValue(shown);
                this.countSilent = false;
            }
        }

        // The box is repositioned every frame because leftPos and topPos can change between
        // frames.
        if (this.recipeSearch != null) {
            this.recipeSearch.setVisible(this.assemblyOpen && this.recipeBookOpen);
            this.recipeSearch.setX(this.leftPos + PANEL_X + SEARCH_X);
            this.recipeSearch.setY(this.topPos + PANEL_Y + SEARCH_Y);
        }

        // super.render draws the background, slots and items first; the panel, result bar, count
        // row, book and tooltips are layered on top in that order.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (this.woodOpen) {
            this.wood.render(graphics, this.leftPos, this.topPos, mouseX, mouseY, partialTick);
        }

        if (this.assemblyOpen) {
            renderSelectedResult(graphics, mouseX, mouseY);
            renderCountBox(graphics, mouseX, mouseY, partialTick);
        }

        if (this.assemblyOpen && this.recipeBookOpen) {
            renderRecipeBook(graphics, mouseX, mouseY);
            if (this.recipeSearch != null) {
                this.recipeSearch.render(graphics, mouseX, mouseY, partialTick);
            }
        }

        // The book's tooltip shows only while the book is closed; once open, the panel itself
        // covers the need.
        if (this.assemblyOpen && !this.recipeBookOpen && isOverBook(mouseX, mouseY)) {
            graphics.renderTooltip(this.font, Component.literal("Recipe book"), mouseX, mouseY);
        }

        // Vanilla slot tooltips come after the custom overlays, and HudMessage is drawn last,
        // centred 4 px below the image top.
        this.renderTooltip(graphics, mouseX, mouseY);
        HudMessage.render(graphics, this.font, this.leftPos + this.imageWidth / 2, this.topPos + 4);
    }

    /**
     * The count row exists only while a recipe is selected in the assembly view. All count-box
     * input handling checks this first.
     */
    private boolean countVisible() {
        return this.assemblyOpen && this.selectedRecipeId != null && this.countBox != null;
    }

    /** Y of the craft-times row, kept inside the screen when the menu is tall. */
    private int countRowY() {
        // Places the row 20 px above the image, but never above y = 2. For example, topPos 10
        // gives 2, not -10.
        return Math.max(2, this.topPos - 20);
    }

    /**
     * Uses the box's current position, which renderCountBox updates every frame.
     */
    private boolean isOverCountBox(double mouseX, double mouseY) {
        return countVisible() && mouseX >= this.countBox.getX() && mouseX < this.countBox.getX() + this.countBox.getWidth()
                && mouseY >= this.countBox.getY() && mouseY < this.countBox.getY() + this.countBox.getHeight();
    }

    /** The recipe-bar row with the craft-times label + how-many input box. */
    private void renderCountBox(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!countVisible()) {
            return;
        }
        // The label sits at the left of the bar, and the input box is right-aligned 3 px inside
        // the bar's end.
        int x = this.leftPos + RESULT_X;
        int y = countRowY();
        Ui.inset(graphics, x, y, x + RESULT_WIDTH, y + RESULT_HEIGHT, InventoryBg.WOOD);
        graphics.drawString(this.font, "Craft times (1-64):", x + 5, y + 5, 0xFF_FF_FF, true);

        this.countBox.setX(x + RESULT_WIDTH - this.countBox.getWidth() - 3);
        this.countBox.setY(y + 2);
        this.countBox.render(graphics, mouseX, mouseY, partialTick);

        if (isOverCountBox(mouseX, mouseY)) {
            graphics.renderTooltip(this.font,
                    Component.literal("How many times to repeat this craft. The recipe resets after the last one."),
                    mouseX, mouseY);
        }
    }

    // Reset-recipe button at the right end of the selected-result bar.
    private static final int RESET_RECIPE_W = 14;
    private static final int RESET_RECIPE_H = 14;

    /**
     * Same rectangle as drawn in renderSelectedResult: 14x14, ending 2 px before the bar's right
     * edge, so at leftPos + 160.
     */
    private boolean isOverResetRecipe(double mouseX, double mouseY) {
        int rx = this.leftPos + RESULT_X + RESULT_WIDTH - RESET_RECIPE_W - 2;
        int ry = this.topPos + RESULT_Y + 2;
        return mouseX >= rx && mouseX < rx + RESET_RECIPE_W && mouseY >= ry && mouseY < ry + RESET_RECIPE_H;
    }

    private void renderSelectedResult(GuiGraphics graphics, int mouseX, int mouseY) {
        // This call can clear a stale selection and sync it, so the bar disappears on the same
        // frame.
        ItemStack result = getSelectedResult();
        if (result.isEmpty()) {
            return;
        }

        int x = this.leftPos + RESULT_X;
        int y = this.topPos + RESULT_Y;

        graphics.renderItem(result, x + 2, y + 1);
        String name = result.getHoverName().getString();
        // Names wider than 99 px are cut to 93 px plus "...", which keeps them clear of the reset
        // button.
        int textWidth = 99; // leave room for the reset button on the right
        if (this.font.width(name) > textWidth) {
            name = this.font.plainSubstrByWidth(name, textWidth - 6) + "...";
        }
        graphics.drawString(this.font, name, x + 23, y + 5, 0xFF_FF_FF, true);

        // Reset-recipe button (hover brightens, styled like the assembly UI buttons).
        boolean overReset = isOverResetRecipe(mouseX, mouseY);
        int rx = x + RESULT_WIDTH - RESET_RECIPE_W - 2;
        int ry = y + 2;
        Ui.button(graphics, rx, ry, RESET_RECIPE_W, RESET_RECIPE_H,
                0xFF2A0F0C, 0xFF8E3A2E, overReset ? 1.0F : 0.0F, false);
        graphics.drawString(this.font, "x", rx + (RESET_RECIPE_W - this.font.width("x")) / 2 + 1,
                ry + (RESET_RECIPE_H - 9) / 2 + 1, 0xFFFFFFFF, true);

        if (overReset) {
            graphics.renderTooltip(this.font, Component.literal("Reset recipe"), mouseX, mouseY);
        } else if (mouseX >= x + 1 && mouseX < x + RESULT_WIDTH && mouseY >= y && mouseY < y + RESULT_HEIGHT) {
            graphics.renderTooltip(this.font, result, mouseX, mouseY);
        }
    }

    private void playBookSound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_WORK_SHEPHERD, 1.0F));
    }

    /**
     * Draws the book panel and its list, then a recipe popup for the hovered row.
     */
    private void renderRecipeBook(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = this.leftPos + PANEL_X;
        int y = this.topPos + PANEL_Y;

        Ui.panel(graphics, x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, InventoryBg.WOOD);

        // inner recess list area
        Ui.inset(graphics, x + 3, y + RECIPE_LIST_Y - 1, x + PANEL_WIDTH - 3,
                y + RECIPE_LIST_Y + getVisibleRecipeRows() * RECIPE_ROW_HEIGHT + 1,
                InventoryBg.WOOD);

        List<RecipeHolder<AssemblyRecipe>> recipes = getFilteredAssemblyRecipes();
        if (recipes.isEmpty()) {
            // "No recipes found" means the search filtered everything out; "No recipes" means the
            // level has none to show.
            String message = this.recipeSearch != null && !this.recipeSearch.getValue().isBlank() ? "No recipes found" : "No recipes";
            graphics.drawString(this.font, message, x + 7, y + RECIPE_LIST_Y + 3, 0xFF_FF_DD_DD, true);
            return;
        }

        int visibleRows = getVisibleRecipeRows();
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        // Clamped again here because the filtered list can shrink after a search or a reload,
        // which would otherwise leave the scroll past the end.
        clampRecipeScroll(recipes.size());

        // scrollbar thumb (track line + thumb come from the UI kit)
        if (recipes.size() > visibleRows) {
            int trackTop = y + RECIPE_LIST_Y;
            int trackHeight = visibleRows * RECIPE_ROW_HEIGHT;
            // Example with 20 recipes: the track is 112 px and the thumb max(6, 112*8/20) = 44 px.
            // At scroll 12 the thumb top is (112-44)*12/12 = 68, exactly at the bottom.
            int thumbHeight = Math.max(6, trackHeight * visibleRows / recipes.size());
            int thumbTop = trackTop + (trackHeight - thumbHeight) * this.recipeScroll / Math.max(1, recipes.size() - visibleRows);
            Ui.scrollbar(graphics, x + PANEL_WIDTH - 8, trackTop,
                    trackHeight, thumbTop, thumbHeight, InventoryBg.WOOD);
        }

        // Rows narrow from 100 to 95 px when the scrollbar is present, so they do not overlap it.
        int rowWidth = recipes.size() > visibleRows ? 95 : 100;
        RecipeHolder<AssemblyRecipe> hoveredHolder = null;

        for (int i = 0; i < visibleRows; i++) {
            int recipeIndex = this.recipeScroll + i;
            if (recipeIndex >= recipes.size()) {
                break;
            }

            RecipeHolder<AssemblyRecipe> holder = recipes.get(recipeIndex);
            ItemStack result = holder.value().getResultItem(minecraft.level.registryAccess());
            int rowY = y + RECIPE_LIST_Y + i * RECIPE_ROW_HEIGHT;
            // The selected recipe is highlighted even when scrolled among others; the match is by
            // recipe id.
            boolean selected = holder.id().equals(this.selectedRecipeId);
            boolean hovered = mouseX >= x + 4 && mouseX < x + PANEL_WIDTH - 4 && mouseY >= rowY && mouseY < rowY + RECIPE_ROW_HEIGHT;
            if (hovered) {
                hoveredHolder = holder;
            }
            Ui.row(graphics, x + 4, rowY, rowWidth, RECIPE_ROW_HEIGHT, InventoryBg.WOOD, recipeIndex, hovered ? 1.0F : 0.0F, selected);

            if (!result.isEmpty()) {
                graphics.renderItem(result, x + 5, rowY - 1);
            }

            // Recipes with an empty result fall back to the id's path for their label.
            String name = result.isEmpty() ? holder.id().getPath() : result.getHoverName().getString();
            int textWidth = 74;
            if (this.font.width(name) > textWidth) {
                name = this.font.plainSubstrByWidth(name, textWidth - 6) + "...";
            }

            graphics.drawString(this.font, name, x + 24, rowY + 3, 0xFF_FF_FF_FF, true);
        }

        // The popup is drawn after every row, so it overlays the list; only the last hovered row
        // found is used.
        if (hoveredHolder != null) {
            renderGridPopup(graphics, hoveredHolder.value(), mouseX, mouseY);
        }
    }

    /** Large 3x3 popup showing the hovered recipe's shaped ingredient grid. */
    private void renderGridPopup(GuiGraphics graphics, AssemblyRecipe recipe, int mouseX, int mouseY) {
        // count how many of each ingredient the recipe needs
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (int i = 0; i < AssemblyRecipe.GRID_SIZE; i++) {
            ItemStack[] variants = recipe.ingredientAt(i).getItems();
            if (variants.length > 0) {
                counts.merge(variants[0].getHoverName().getString(), 1, Integer::sum);
            }
        }

        int cell = 18;
        int grid = cell * 3 + 8;
        int lineH = 10;
        int panelW = grid;
        // grid = 3*18 + 8 = 62 px. With two ingredient lines the height is 62 + 2 + 20 + 2 = 86,
        // and the width widens to the longest line plus 10.
        int panelH = grid + 2 + counts.size() * lineH + 2;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            panelW = Math.max(panelW, this.font.width(entry.getValue() + "x " + entry.getKey()) + 10);
        }

        // Opens at the cursor offset but is pushed left or up to stay 2 px inside the screen
        // edges.
        int px = Math.min(mouseX + 10, this.width - panelW - 2);
        int py = Math.min(mouseY + 4, this.height - panelH - 2);

        graphics.pose().pushPose();
        // Raising z by 400 puts the popup above rendered items and other GUI content.
        graphics.pose().translate(0.0F, 0.0F, 400.0F);
        Ui.panel(graphics, px - 2, py - 2, px + panelW + 2, py + panelH + 2, InventoryBg.WOOD);

        // Changes once per second. Slots with several variants step through them by time, e.g.
        // three variants cycle every 3 s.
        long cycle = System.currentTimeMillis() / 1000L;
        for (int i = 0; i < AssemblyRecipe.GRID_SIZE; i++) {
            int cx = px + 4 + (i % 3) * cell;
            int cy = py + 4 + (i / 3) * cell;
            Ui.slot(graphics, cx + 1, cy + 1, InventoryBg.WOOD);

            ItemStack[] variants = recipe.ingredientAt(i).getItems();
            if (variants.length > 0) {
                ItemStack shown = variants[(int) (cycle % variants.length)];
                graphics.renderItem(shown, cx + 1, cy + 1);
            }
        }

        // ingredient list with counts
        int ty = py + grid + 1;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            String line = entry.getValue() + "x " + entry.getKey();
            graphics.drawString(this.font, line, px + 4, ty, 0xFF_EB_D9_A8, true);
            ty += lineH;
        }
        graphics.pose().popPose();
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags go to the working panel first, with the image origin passed for its own hit
        // testing.
        if (this.woodOpen && this.wood.mouseDragged(mouseX, mouseY, button, this.leftPos, this.topPos)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While a panel is open, clicks it declines go straight to slot handling; no menu, count
        // or book logic runs.
        if (this.woodOpen) {
            if (this.wood.mouseClicked(mouseX, mouseY, button, this.leftPos, this.topPos)) return true;
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Each menu row plays a click even when its tools are missing, then either opens the
        // matching panel or shows which tool to place. It always consumes the click.
        if (button == 0 && !this.assemblyOpen && isOverButton(1, mouseX, mouseY)) { // WOOD WORKING
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            if (hasSaw()) {
                openWood("wood");
            } else {
                showToolRequiredMessage("put a saw.");
            }
            return true;
        }

        if (button == 0 && !this.assemblyOpen && isOverButton(2, mouseX, mouseY)) { // STONE CUTTING
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            if (hasStoneTools()) {
                openWood("stone");
            } else {
                showToolRequiredMessage("put a hammer and a chisel.");
            }
            return true;
        }

        if (button == 0 && !this.assemblyOpen && isOverButton(3, mouseX, mouseY)) { // LEATHER CUTTING
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            if (hasKnife()) {
                openWood("leather");
            } else {
                showToolRequiredMessage("put a knife.");
            }
            return true;
        }

        if (button == 0 && !this.assemblyOpen && isOverAssemblyButton(mouseX, mouseY)) {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
            if (hasBlueprint()) {
                this.assemblyOpen = true;
                this.recipeBookOpen = false;
                // Resolves the stored selection at once so a recipe that no longer exists is
                // cleared before the first frame.
                getSelectedRecipe();
            } else {
                showBlueprintRequiredMessage();
            }
            return true;
        }

        // Clicking the box focuses it and passes the click on. Any other click removes focus
        // without being consumed.
        if (countVisible()) {
            if (isOverCountBox(mouseX, mouseY)) {
                this.countBox.setFocused(true);
                return this.countBox.mouseClicked(mouseX, mouseY, button);
            }
            this.countBox.setFocused(false);
        }

        // Reset the selected recipe (clears the bar).
        if (this.assemblyOpen && button == 0 && this.selectedRecipeId != null && isOverResetRecipe(mouseX, mouseY)) {
            this.selectedRecipeId = null;
            syncSelectedRecipe(null);
            HudMessage.show("recipe reset.");
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.8F));
            return true;
        }

        // Toggling the book always drops search focus, so keys are not captured by a hidden box.
        if (this.assemblyOpen && button == 0) {
            int bookX = this.leftPos + BOOK_X;
            int bookY = this.topPos + BOOK_Y;
            if (mouseX >= bookX && mouseX < bookX + BOOK_SIZE && mouseY >= bookY && mouseY < bookY + BOOK_SIZE) {
                this.recipeBookOpen = !this.recipeBookOpen;
                if (this.recipeSearch != null) {
                    this.recipeSearch.setFocused(false);
                }
                playBookSound();
                return true;
            }

            if (this.recipeBookOpen) {
                int panelX = this.leftPos + PANEL_X;
                int panelY = this.topPos + PANEL_Y;

                // A click on the search box focuses it; any other click inside the open book
                // unfocuses it.
                if (this.recipeSearch != null && mouseX >= this.recipeSearch.getX() && mouseX < this.recipeSearch.getX() + this.recipeSearch.getWidth()
                        && mouseY >= this.recipeSearch.getY() && mouseY < this.recipeSearch.getY() + this.recipeSearch.getHeight()) {
                    this.recipeSearch.setFocused(true);
                    return this.recipeSearch.mouseClicked(mouseX, mouseY, button);
                }

                if (this.recipeSearch != null) {
                    this.recipeSearch.setFocused(false);
                }

                List<RecipeHolder<AssemblyRecipe>> recipes = getFilteredAssemblyRecipes();
                int listTop = panelY + RECIPE_LIST_Y;
                if (mouseX >= panelX + 4 && mouseX < panelX + PANEL_WIDTH - 4 && mouseY >= listTop && mouseY < panelY + PANEL_HEIGHT) {
                    // The row comes from the offset below the list top. For example, mouseY 60 px
                    // under it gives row 4. Clicks below the eighth row fail row < visibleRows but
                    // are still consumed.
                    int row = (int) ((mouseY - listTop) / RECIPE_ROW_HEIGHT);
                    int visibleRows = getVisibleRecipeRows();
                    int index = this.recipeScroll + row;
                    if (row >= 0 && index < recipes.size() && row < visibleRows) {
                        this.selectedRecipeId = recipes.get(index).id();
                        syncSelectedRecipe(this.selectedRecipeId);
                        playBookSound();
                        // After syncing the new selection the screen calls onClose.
                        onClose();
                    }
                    return true;
                }

                // A click outside the panel rectangle closes the book and is consumed, so it never
                // reaches slots underneath.
                if (mouseX < panelX || mouseX >= panelX + PANEL_WIDTH || mouseY < panelY || mouseY >= panelY + PANEL_HEIGHT) {
                    this.recipeBookOpen = false;
                    playBookSound();
                    return true;
                }

                // Clicks inside the panel that hit neither the search box nor the list are
                // consumed too.
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys go to the open working panel before any screen handling.
        if (this.woodOpen) {
            // Any key goes to the panel first. Esc: let the panel clear its selection
            // first; only close the working panel when nothing is selected.
            if (this.wood.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
            // 256 is the GLFW Escape key code. The working panel is closed only when its escape()
            // reports nothing to clear.
            if (keyCode == 256) {
                if (!this.wood.escape()) {
                    closeWood();
                    this.menu.setWoodMode(false);
                }
                return true;
            }
        }

        // While the count box has focus, Escape, Enter (257) and keypad Enter (335) unfocus it,
        // and an emptied box becomes "1". Every other key goes to the box and is consumed.
        if (countVisible() && this.countBox.isFocused()) {
            if (keyCode == 256 || keyCode == 257 || keyCode == 335) { // Esc / Enter: commit + unfocus
                this.countBox.setFocused(false);
                if (this.countBox.getValue().isEmpty()) {
                    this.countBox.setValue("1");
                }
                return true;
            }
            this.countBox.keyPressed(keyCode, scanCode, modifiers);
            return true; // swallow (inventory keys / "e" / numbers go to the box)
        }

        // While the search box has focus, Escape only unfocuses it. Keys the box declines fall
        // through to the checks below.
        if (this.recipeBookOpen && this.recipeSearch != null && this.recipeSearch.isFocused()) {
            if (keyCode == 256) {
                this.recipeSearch.setFocused(false);
                return true;
            }
            if (this.recipeSearch.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }

        // In assembly view Escape steps back one level: first it closes the book, then it leaves
        // assembly. It never closes the screen from here.
        if (this.assemblyOpen && keyCode == 256) {
            if (this.recipeBookOpen) {
                this.recipeBookOpen = false;
                if (this.recipeSearch != null) {
                    this.recipeSearch.setFocused(false);
                }
                playBookSound();
            } else {
                this.assemblyOpen = false;
            }
            return true;
        }

        // Escape from the plain menu falls through to the default handling, which closes the
        // screen.
        if (keyCode == 256) {
            return super.keyPressed(keyCode, scanCode, modifiers);
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Hotbar number keys are passed on so slot swapping still works.
        for (KeyMapping hotbarKey : minecraft.options.keyHotbarSlots) {
            if (hotbarKey.matches(keyCode, scanCode)) {
                return super.keyPressed(keyCode, scanCode, modifiers);
            }
        }

        // Every other key is consumed, which stops bound keys such as the inventory key from
        // closing the screen.
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go first to a focused count box, then to the working panel, then to a
        // focused search box. Whatever none of them takes goes to the default handling.
        if (countVisible() && this.countBox.isFocused()) {
            return this.countBox.charTyped(codePoint, modifiers);
        }
        if (this.woodOpen && this.wood.charTyped(codePoint, modifiers)) {
            return true;
        }
        if (this.recipeBookOpen && this.recipeSearch != null && this.recipeSearch.isFocused()) {
            return this.recipeSearch.charTyped(codePoint, modifiers);
        }
        return super.charTyped(codePoint, modifiers);
    }
}
