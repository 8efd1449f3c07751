/*
 * Registers the mod's crafting processes with JEI: seven recipe categories, the recipes read from
 * the client level, and the catalyst items for each category. JEI calls registerCategories,
 * registerRecipes and registerRecipeCatalysts. The static RecipeType constants are the shared link
 * between them: a category's getRecipeType, the recipe list and the catalyst must all use the same
 * constant. Assembly, forging and clay recipes are passed on as recipe holders. Surface and
 * log-chopping recipes are first rebuilt into the WoodJeiRecipe and ChopJeiRecipe records. In
 * every category, setRecipe places the item slots, and draw paints a themed panel, slot
 * backgrounds at the same coordinates, and extra text.
 */
package com.zenderia.craftbound.jei;

import com.zenderia.craftbound.blocks.AssemblyRecipe;
import com.zenderia.craftbound.blocks.AssemblyRecipes;
import com.zenderia.craftbound.blocks.ClayForming;
import com.zenderia.craftbound.blocks.ClayFormingRecipe;
import com.zenderia.craftbound.blocks.CraftBoundBlocks;
import com.zenderia.craftbound.blocks.ForgingRecipe;
import com.zenderia.craftbound.blocks.ForgingRecipes;
import com.zenderia.craftbound.blocks.InventoryBg;
import com.zenderia.craftbound.blocks.LogChopping;
import com.zenderia.craftbound.blocks.WoodWorkingRecipe;
import com.zenderia.craftbound.blocks.WoodWorkingRecipes;
import com.zenderia.craftbound.item.CraftBoundItems;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/**
 * JEI integration. Adds recipe categories for assembly, forging, the three
 * cutting surfaces (wood, stone, leather), log chopping with the saw, and the
 * clay table. The three surface recipes are one category per surface
 * ({@link WoodWorkingCategory}, fed by {@link WoodJeiRecipe}), each with its
 * own tool as the catalyst.
 */
@JeiPlugin
public class CraftBoundJeiPlugin implements IModPlugin {

    /**
     * Id returned by getPluginUid, which JEI uses to tell this plugin apart from others.
     */
    private static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("craftbound", "jei");

    private static final ResourceLocation CRAFTING_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/crafting_table.png");
    private static final ResourceLocation FURNACE_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/furnace.png");

    /**
     * The same constant has to be used by the category's getRecipeType, by registerRecipes and by
     * the catalyst registration, or the category, its recipes and its catalyst are not connected.
     */
    public static final RecipeType<RecipeHolder<AssemblyRecipe>> ASSEMBLY =
            RecipeType.createRecipeHolderType(ResourceLocation.fromNamespaceAndPath("craftbound", "assembly"));

    public static final RecipeType<RecipeHolder<ForgingRecipe>> FORGING =
            RecipeType.createRecipeHolderType(ResourceLocation.fromNamespaceAndPath("craftbound", "forging"));

    public static final RecipeType<RecipeHolder<ClayFormingRecipe>> CLAY_FORMING =
            RecipeType.createRecipeHolderType(ResourceLocation.fromNamespaceAndPath("craftbound", "clay_forming"));

    /**
     * A surface recipe as shown in JEI: the carved {@code pattern}, the
     * accepted {@code inputs} and the {@code result}.
     */
    public record WoodJeiRecipe(ResourceLocation id, long pattern, List<ItemStack> inputs, ItemStack result) {
    }

    /**
     * The three surface types share the WoodJeiRecipe record and differ only by id.
     * registerRecipes fills each one from buildWoodRecipes with the matching kind string, and
     * WoodWorkingCategory picks one of them from its own kind.
     */
    public static final RecipeType<WoodJeiRecipe> WOOD_WORKING =
            RecipeType.create("craftbound", "wood_working", WoodJeiRecipe.class);

    public static final RecipeType<WoodJeiRecipe> LEATHER_CUTTING =
            RecipeType.create("craftbound", "leather_cutting", WoodJeiRecipe.class);

    public static final RecipeType<WoodJeiRecipe> STONE_KNAPPING =
            RecipeType.create("craftbound", "stone_knapping", WoodJeiRecipe.class);

    /** Log into planks, cut with the saw. */
    public record ChopJeiRecipe(ResourceLocation id, ItemStack log, ItemStack planks) {
    }

    /**
     * These recipes are not read from the level's recipe list; buildChopRecipes builds them from
     * the logs item tag.
     */
    public static final RecipeType<ChopJeiRecipe> LOG_CHOPPING =
            RecipeType.create("craftbound", "log_chopping", ChopJeiRecipe.class);

    /**
     * Inset in pixels from the category edge, used by most slot and label positions; slot
     * positions add one more pixel, so the first slot of a row lands at x = 7.
     */
    private static final int PAD = 6;

    /** Every cuttable log the saw recipe yields planks from ({@link LogChopping}). */
    private static List<ChopJeiRecipe> buildChopRecipes(Level level) {
        // The list stays empty when the logs tag is not bound in the item registry, because
        // ifPresent then runs nothing.
        List<ChopJeiRecipe> out = new ArrayList<>();
        BuiltInRegistries.ITEM.getTag(ItemTags.LOGS).ifPresent(tag -> {
            for (Holder<Item> h : tag) {
                ItemStack planks = LogChopping.planksFor(h.value(), level);
                // Logs for which LogChopping returns no planks in this level are skipped, so no
                // entry ever shows an empty output.
                if (planks.isEmpty()) continue;
                ResourceLocation key = BuiltInRegistries.ITEM.getKey(h.value());
                // The id is built from the log's registry key, so a log a:b becomes
                // craftbound:chop/a_b. Keeping the namespace in the path gives distinct ids to
                // logs that share a path in different namespaces.
                out.add(new ChopJeiRecipe(
                        ResourceLocation.fromNamespaceAndPath("craftbound",
                                "chop/" + key.getNamespace() + "_" + key.getPath()),
                        new ItemStack(h.value()), planks));
            }
        });
        return out;
    }

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One category per surface so each names and icons its own tool.
        var g = registration.getJeiHelpers().getGuiHelper();
        // Each WoodWorkingCategory takes its recipe type, title, icon, tool and theme from the
        // kind string, so these three strings must match the ones passed to buildWoodRecipes in
        // registerRecipes.
        registration.addRecipeCategories(
                new AssemblyCategory(g),
                new ForgingCategory(g),
                new WoodWorkingCategory(g, "wood"),
                new WoodWorkingCategory(g, "stone"),
                new WoodWorkingCategory(g, "leather"),
                new LogChoppingCategory(g),
                new ClayFormingCategory(g));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes are read from the client's current level. With no world loaded the method
        // returns before registering anything, and every category here stays empty.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        registration.addRecipes(ASSEMBLY, AssemblyRecipes.getAll(level));
        registration.addRecipes(FORGING, ForgingRecipes.getAll(level));
        // The three surfaces share one builder and differ only by the kind string, which
        // WoodWorkingRecipes.getAll uses to select that surface's recipes.
        registration.addRecipes(WOOD_WORKING, buildWoodRecipes(level, "wood"));
        registration.addRecipes(STONE_KNAPPING, buildWoodRecipes(level, "stone"));
        registration.addRecipes(LEATHER_CUTTING, buildWoodRecipes(level, "leather"));
        registration.addRecipes(LOG_CHOPPING, buildChopRecipes(level));
        registration.addRecipes(CLAY_FORMING, ClayForming.getAll(level));
    }

    /**
     * JEI shows a fixed result, but template recipes resolve theirs from the
     * input. A template is expanded into one recipe per sample input that
     * yields a result.
     */
    private static List<WoodJeiRecipe> buildWoodRecipes(Level level, String kind) {
        List<WoodJeiRecipe> out = new ArrayList<>();
        for (RecipeHolder<WoodWorkingRecipe> holder : WoodWorkingRecipes.getAll(level, kind)) {
            WoodWorkingRecipe r = holder.value();
            // A template resolves its result from the input, so it is expanded into one entry per
            // sample input. Inputs whose result comes back empty are dropped.
            if (r.isTemplate()) {
                for (ItemStack input : WoodWorkingRecipes.sampleInputs(r)) {
                    ItemStack result = WoodWorkingRecipes.resultFor(r, input);
                    if (result.isEmpty()) continue;
                    ResourceLocation k = BuiltInRegistries.ITEM.getKey(input.getItem());
                    // The id extends the template's id with the input's key: template n:t with
                    // input a:b gives n:t/a_b. This keeps the expanded entries distinct from each
                    // other and from the template.
                    out.add(new WoodJeiRecipe(
                            ResourceLocation.fromNamespaceAndPath(holder.id().getNamespace(),
                                    holder.id().getPath() + "/" + k.getNamespace() + "_" + k.getPath()),
                            r.pattern(), java.util.List.of(input), result));
                }
            } else {
                // A fixed recipe keeps its own id. It lists every sample input as alternatives,
                // which setRecipe puts in each uncarved cell, and shows the explicit result as
                // output.
                out.add(new WoodJeiRecipe(holder.id(), r.pattern(),
                        WoodWorkingRecipes.sampleInputs(r), r.explicitResult()));
            }
        }
        return out;
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The bench is the catalyst for assembly and for all three surfaces. The forging anvil,
        // the hand saw and the clay table each open one category.
        registration.addRecipeCatalyst(new ItemStack(CraftBoundBlocks.CRAFTBENCH2_ITEM.get()), ASSEMBLY);
        registration.addRecipeCatalyst(new ItemStack(CraftBoundBlocks.FORGING_ANVIL_ITEM.get()), FORGING);
        registration.addRecipeCatalyst(new ItemStack(CraftBoundBlocks.CRAFTBENCH2_ITEM.get()), WOOD_WORKING);
        registration.addRecipeCatalyst(new ItemStack(CraftBoundBlocks.CRAFTBENCH2_ITEM.get()), STONE_KNAPPING);
        registration.addRecipeCatalyst(new ItemStack(CraftBoundBlocks.CRAFTBENCH2_ITEM.get()), LEATHER_CUTTING);
        registration.addRecipeCatalyst(new ItemStack(CraftBoundItems.HANDSAW.get()), LOG_CHOPPING);
        registration.addRecipeCatalyst(new ItemStack(CraftBoundBlocks.CLAY_TABLE_ITEM.get()), CLAY_FORMING);
    }

    // === SHARED DRAWING ===

    /** Themed panel covering the whole category. */
    private static void frame(GuiGraphics g, int w, int h, InventoryBg.Theme theme) {
        // Covers the full width and height the category reports, so it must run first in draw,
        // before slots and text are painted over it.
        InventoryBg.panel(g, 0, 0, w, h, theme);
    }

    /**
     * Callers pass the same x and y they gave the matching addSlot, so the background lines up
     * under the item JEI renders there.
     */
    private static void slotAt(GuiGraphics g, int x, int y, InventoryBg.Theme theme) {
        InventoryBg.slot(g, x, y, theme);
    }

    /** Draws the translated required hit count at the given position. */
    private static void drawHits(GuiGraphics g, int hits, int x, int y, InventoryBg.Theme theme) {
        // The hit count is passed as a translation argument, so the lang entry decides the wording
        // and where the number goes.
        Component label = Component.translatable("jei.craftbound.hits", hits);
        // Drawn in the theme's text color without a shadow.
        g.drawString(Minecraft.getInstance().font, label, x, y, theme.text(), false);
    }

    // === ASSEMBLY: 3x3 grid + output ===

    private static final class AssemblyCategory implements IRecipeCategory<RecipeHolder<AssemblyRecipe>> {
        /**
         * The icon and the arrow are built once, when the category is created, and reused on every
         * draw; the other categories follow the same pattern.
         */
        private final IDrawable icon;
        private final IDrawableAnimated arrow;

        AssemblyCategory(IGuiHelper g) {
            this.icon = g.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                    new ItemStack(CraftBoundItems.BI.get()));
            // Animated arrow that JEI steps through over 40 ticks; every category in this plugin
            // uses the same timing.
            this.arrow = g.createAnimatedRecipeArrow(40);
        }

        @Override
        public RecipeType<RecipeHolder<AssemblyRecipe>> getRecipeType() {
            return ASSEMBLY;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("jei.craftbound.category.assembly");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() {
            // 128 by 66 fits three grid rows of 18 pixels plus padding, and the output slot at x =
            // 101.
            return 128;
        }

        @Override
        public int getHeight() {
            return 66;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, RecipeHolder<AssemblyRecipe> holder, IFocusGroup focus) {
            AssemblyRecipe r = holder.value();
            // Slot i sits at column i % 3 and row i / 3. For i = 5 that is column 2, row 1, so x =
            // 6 + 1 + 36 = 43 and y = 6 + 1 + 18 = 25.
            for (int i = 0; i < 9; i++) {
                Ingredient ing = r.ingredientAt(i);
                // Null or empty positions get no slot, so that cell shows as empty in JEI; draw
                // still paints all nine backgrounds.
                if (ing != null && !ing.isEmpty()) {
                    b.addSlot(RecipeIngredientRole.INPUT,
                            PAD + 1 + (i % 3) * 18, PAD + 1 + (i / 3) * 18)
                            .addIngredients(ing);
                }
            }
            // The output sits at y = PAD + 19, level with the middle grid row.
            b.addSlot(RecipeIngredientRole.OUTPUT, PAD + 95, PAD + 19)
                    .addItemStack(r.getResultItem(null));
        }

        @Override
        public void draw(RecipeHolder<AssemblyRecipe> holder, IRecipeSlotsView recipeSlotsView,
                         GuiGraphics g, double mouseX, double mouseY) {
            // Assembly always uses the wood theme, whatever the recipe.
            InventoryBg.Theme t = InventoryBg.WOOD;
            frame(g, getWidth(), getHeight(), t);
            for (int i = 0; i < 9; i++) {
                slotAt(g, PAD + 1 + (i % 3) * 18, PAD + 1 + (i / 3) * 18, t);
            }
            slotAt(g, PAD + 95, PAD + 19, t);
            arrow.draw(g, PAD + 61, PAD + 19);
            // The required hit count is written above the arrow, between the grid and the output.
            drawHits(g, holder.value().requiredHits(), PAD + 60, PAD + 5, t);
        }
    }

    // === FORGING: input + hammer tool -> product ===

    private static final class ForgingCategory implements IRecipeCategory<RecipeHolder<ForgingRecipe>> {
        private final IDrawable icon;
        private final IDrawableAnimated arrow;

        ForgingCategory(IGuiHelper g) {
            this.icon = g.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                    new ItemStack(CraftBoundItems.IRON_HAMMER.get()));
            this.arrow = g.createAnimatedRecipeArrow(40);
        }

        @Override
        public RecipeType<RecipeHolder<ForgingRecipe>> getRecipeType() {
            return FORGING;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("jei.craftbound.category.forging");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() {
            return 94;
        }

        @Override
        public int getHeight() {
            return 66;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, RecipeHolder<ForgingRecipe> holder, IFocusGroup focus) {
            ForgingRecipe r = holder.value();
            // Each stack the ingredient accepts is copied and given the recipe's ingredient count,
            // so the input slot cycles through the accepted items at the required quantity.
            // Working on copies leaves the ingredient's own stacks unchanged.
            List<ItemStack> inputs = new ArrayList<>();
            for (ItemStack s : r.ingredient().getItems()) {
                ItemStack copy = s.copy();
                copy.setCount(r.ingredientCount());
                inputs.add(copy);
            }
            b.addSlot(RecipeIngredientRole.INPUT, PAD + 1, PAD + 1)
                    .addItemStacks(inputs);
            // The iron hammer is shown as a catalyst slot inside the recipe, below the input. The
            // forging anvil is the catalyst registered for the whole category.
            b.addSlot(RecipeIngredientRole.CATALYST, PAD + 1, PAD + 37)
                    .addItemStack(new ItemStack(CraftBoundItems.IRON_HAMMER.get()));
            b.addSlot(RecipeIngredientRole.OUTPUT, PAD + 61, PAD + 19)
                    .addItemStack(r.result());
        }

        @Override
        public void draw(RecipeHolder<ForgingRecipe> holder, IRecipeSlotsView recipeSlotsView,
                         GuiGraphics g, double mouseX, double mouseY) {
            // Slot backgrounds below repeat the three setRecipe positions exactly.
            InventoryBg.Theme t = InventoryBg.FORGE;
            frame(g, getWidth(), getHeight(), t);
            slotAt(g, PAD + 1, PAD + 1, t);
            slotAt(g, PAD + 1, PAD + 37, t);
            slotAt(g, PAD + 61, PAD + 19, t);
            arrow.draw(g, PAD + 24, PAD + 18);
            // The hit count is written under the arrow, beside the hammer slot.
            drawHits(g, holder.value().requiredHits(), PAD + 24, PAD + 42, t);
        }
    }

    // One category per surface. The genre lives in the recipe, so picking the
    // category is all the player has to do: the matching surface renders, and
    // the matching tool is the catalyst.
    private static final class WoodWorkingCategory implements IRecipeCategory<WoodJeiRecipe> {
        /**
         * Cell pitch: one slot plus its border. A carved cell gets an 18-pixel outline at the same
         * pitch.
         */
        private static final int CELL = 18;
        /**
         * A 6 by 6 grid, so the pattern uses the low 36 bits of the long, with cell index gy * 6 +
         * gx.
         */
        private static final int GRID = 6;
        private final IDrawable icon;
        private final IDrawableAnimated arrow;
        private final String kind;

        /**
         * Any kind other than stone or leather gets the hand saw; getRecipeType and getTitle fall
         * back to wood in the same way.
         */
        private static ItemStack toolFor(String kind) {
            return new ItemStack(switch (kind) {
                case "stone" -> CraftBoundItems.CHISEL.get();
                case "leather" -> CraftBoundItems.IRON_KNIFE.get();
                default -> CraftBoundItems.HANDSAW.get();
            });
        }

        /**
         * kind chooses the recipe type, title, icon, tool and theme, so one class serves all three
         * surfaces.
         */
        WoodWorkingCategory(IGuiHelper g, String kind) {
            this.kind = kind;
            this.icon = g.createDrawableIngredient(VanillaTypes.ITEM_STACK, toolFor(kind));
            this.arrow = g.createAnimatedRecipeArrow(40);
        }

        @Override
        public RecipeType<WoodJeiRecipe> getRecipeType() {
            return switch (kind) {
                case "stone" -> STONE_KNAPPING;
                case "leather" -> LEATHER_CUTTING;
                default -> WOOD_WORKING;
            };
        }

        @Override
        public Component getTitle() {
            return Component.translatable(switch (kind) {
                case "stone" -> "jei.craftbound.category.stone_knapping";
                case "leather" -> "jei.craftbound.category.leather_cutting";
                default -> "jei.craftbound.category.wood_working";
            });
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() {
            // 178 wide leaves room to the right of the grid, which ends at x = 115, for the tool
            // at x = 122 and the output at x = 154. The height of 120 is the 108-pixel grid plus
            // padding.
            return 178;
        }

        @Override
        public int getHeight() {
            return 120;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, WoodJeiRecipe r, IFocusGroup focus) {
            for (int gy = 0; gy < GRID; gy++) {
                for (int gx = 0; gx < GRID; gx++) {
                    // Example: gx = 2, gy = 1 gives cell 8, which is tested as bit 8 of the
                    // pattern.
                    int cell = gy * GRID + gx;
                    // A set bit marks a carved-out cell, which takes no input.
                    if ((r.pattern() >>> cell & 1L) == 0L) {
                        // Every uncarved cell gets the same full input list, so all of them cycle
                        // through the accepted items together.
                        b.addSlot(RecipeIngredientRole.INPUT,
                                PAD + 1 + gx * CELL, PAD + 1 + gy * CELL)
                                .addItemStacks(r.inputs());
                    }
                }
            }
            // The output and tool positions are absolute rather than based on PAD; draw repeats
            // the same numbers for their backgrounds.
            b.addSlot(RecipeIngredientRole.OUTPUT, 154, 52)
                    .addItemStack(r.result());
            b.addSlot(RecipeIngredientRole.CATALYST, 122, 10)
                    .addItemStack(toolFor(kind));
        }

        @Override
        public void draw(WoodJeiRecipe r, IRecipeSlotsView recipeSlotsView,
                         GuiGraphics g, double mouseX, double mouseY) {
            // The theme comes from InventoryBg.forKind with this category's kind string.
            InventoryBg.Theme t = InventoryBg.forKind(kind);
            frame(g, getWidth(), getHeight(), t);
            int outX = 154;
            int outY = 52;
            slotAt(g, outX, outY, t);
            slotAt(g, 122, 10, t);
            for (int gy = 0; gy < GRID; gy++) {
                for (int gx = 0; gx < GRID; gx++) {
                    int cell = gy * GRID + gx;
                    int cx = PAD + 1 + gx * CELL;
                    int cy = PAD + 1 + gy * CELL;
                    // This is the same bit test as in setRecipe, so a slot background is painted
                    // exactly where an input slot was added.
                    if ((r.pattern() >>> cell & 1L) == 0L) {
                        slotAt(g, cx, cy, t);
                    } else {
                        // A carved cell gets a dark 16-pixel fill, an 18-pixel outline starting
                        // one pixel outside it, and an x mark near its middle, instead of a slot.
                        g.fill(cx, cy, cx + 16, cy + 16, t.dark());
                        g.renderOutline(cx - 1, cy - 1, CELL, CELL, t.border());
                        g.drawString(Minecraft.getInstance().font, "x",
                                cx + 5, cy + 4, 0xFFB04040, false);
                    }
                }
            }
            arrow.draw(g, 126, outY);
        }
    }

    // === CLAY FORMING: clay pixels shaped on the clay table become a clay part ===

    private static final class ClayFormingCategory implements IRecipeCategory<RecipeHolder<ClayFormingRecipe>> {
        private static final int VIEW = 32; // 16 cells at 2px
        private final IDrawable icon;
        private final IDrawableAnimated arrow;

        ClayFormingCategory(IGuiHelper g) {
            this.icon = g.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                    new ItemStack(CraftBoundBlocks.CLAY_TABLE_ITEM.get()));
            this.arrow = g.createAnimatedRecipeArrow(40);
        }

        @Override
        public RecipeType<RecipeHolder<ClayFormingRecipe>> getRecipeType() {
            return CLAY_FORMING;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("jei.craftbound.category.clay_forming");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() {
            return 112;
        }

        @Override
        public int getHeight() {
            return 98;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, RecipeHolder<ClayFormingRecipe> holder, IFocusGroup focus) {
            ClayFormingRecipe r = holder.value();
            // The stack count is capped at 64, while the label drawn in draw shows the full pixel
            // count. For example, 100 pixels shows a stack of 64 and the text 100. A pixel count
            // of zero makes this stack empty.
            b.addSlot(RecipeIngredientRole.INPUT, PAD + 1, PAD + 1)
                    .addItemStack(new ItemStack(CraftBoundItems.CLAY_PIXEL.get(),
                            Math.min(64, r.pixelCount())));
            b.addSlot(RecipeIngredientRole.CATALYST, PAD + 1, PAD + 21)
                    .addItemStack(new ItemStack(CraftBoundBlocks.CLAY_TABLE_ITEM.get()));
            // The output sits at y = PAD + 11, halfway between the input and table slots; the
            // arrow leads to it.
            b.addSlot(RecipeIngredientRole.OUTPUT, 87, PAD + 11)
                    .addItemStack(r.result());
        }

        @Override
        public void draw(RecipeHolder<ClayFormingRecipe> holder, IRecipeSlotsView recipeSlotsView,
                         GuiGraphics g, double mouseX, double mouseY) {
            InventoryBg.Theme t = InventoryBg.CLAY;
            ClayFormingRecipe r = holder.value();
            Font font = Minecraft.getInstance().font;
            frame(g, getWidth(), getHeight(), t);

            slotAt(g, PAD + 1, PAD + 1, t);
            slotAt(g, PAD + 1, PAD + 21, t);
            slotAt(g, 87, PAD + 11, t);
            arrow.draw(g, PAD + 36, PAD + 10);
            // The label sits beside the table slot, under the arrow, and carries the full pixel
            // count.
            g.drawString(font, Component.translatable("jei.craftbound.clay_pixels", r.pixelCount()),
                    PAD + 24, PAD + 28, t.text(), false);

            // Both views at once: left front (the 16-wide face), right from
            // above (16x16), each on a dark backing.
            int frontX = PAD + 1;
            // The top view starts VIEW + 18 pixels to the right of the front view: the front is at
            // x = 7 and the top at x = 57, both 32 pixels wide, starting at y = 52.
            int topX = frontX + VIEW + 18;
            int viewY = PAD + 46;
            final int cell = 2;
            final int n = 16;
            // Each backing extends one pixel past its 32-pixel view on every side.
            g.fill(frontX - 1, viewY - 1, frontX + VIEW + 1, viewY + VIEW + 1, t.dark());
            g.fill(topX - 1, viewY - 1, topX + VIEW + 1, viewY + VIEW + 1, t.dark());
            // Screen column ox shows model x = 15 - ox, and screen row oy shows the second
            // coordinate 15 - oy. Both coordinates therefore grow toward the left and the top of
            // the view.
            for (int ox = 0; ox < n; ox++) {
                int x = n - 1 - ox; // drawn mirrored
                for (int oy = 0; oy < n; oy++) {
                    int y = n - 1 - oy;
                    boolean front = false;
                    int top = -1;
                    // One scan along z fills both views. The front cell is set if any z holds a
                    // pixel at (x, y). The top cell keeps the highest second coordinate z that has
                    // a pixel at (x, z, 15 - oy).
                    for (int z = 0; z < n; z++) {
                        if (r.has(x, y, z)) front = true;
                        // From above only the topmost pixel shows.
                        if (r.has(x, z, n - 1 - oy)) top = Math.max(top, z);
                    }
                    // The front view is a flat silhouette in one fixed color, with no depth
                    // shading.
                    if (front) {
                        g.fill(frontX + ox * cell, viewY + oy * cell,
                                frontX + (ox + 1) * cell, viewY + (oy + 1) * cell, 0xFFC7774F);
                    }
                    // top stays -1 when no pixel exists in that column, and the backing shows
                    // through.
                    if (top >= 0) {
                        // Shade grows with height. top = 0 gives s = 120 and channels 190, 120,
                        // 60. top = 15 gives s = 240 and channels 255 (clamped from 310), 240,
                        // 120. Higher pixels therefore draw lighter.
                        int s = 120 + top * 8;
                        g.fill(topX + ox * cell, viewY + oy * cell,
                                topX + (ox + 1) * cell, viewY + (oy + 1) * cell,
                                0xFF000000 | (Math.min(255, s + 70) << 16) | (s << 8) | (s / 2));
                    }
                }
            }
        }
    }

    // === WOOD CHOPPING: log -> planks, with the saw ===

    private static final class LogChoppingCategory implements IRecipeCategory<ChopJeiRecipe> {
        private final IDrawable icon;
        private final IDrawableAnimated arrow;

        LogChoppingCategory(IGuiHelper g) {
            this.icon = g.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                    new ItemStack(CraftBoundItems.HANDSAW.get()));
            this.arrow = g.createAnimatedRecipeArrow(40);
        }

        @Override
        public RecipeType<ChopJeiRecipe> getRecipeType() {
            return LOG_CHOPPING;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("jei.craftbound.category.log_chopping");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() {
            return 108;
        }

        @Override
        public int getHeight() {
            // This works out to 12 + 1 + 18 + 29 = 60, leaving room under the log and plank row
            // for the clicks label at y = 48.
            return PAD * 2 + 1 + 18 + 29;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder b, ChopJeiRecipe r, IFocusGroup focus) {
            // The log and planks sit on one row at y = 26, with the saw catalyst above them at x =
            // 46.
            b.addSlot(RecipeIngredientRole.INPUT, PAD + 1, PAD + 20).addItemStack(r.log());
            b.addSlot(RecipeIngredientRole.CATALYST, PAD + 40, PAD + 1)
                    .addItemStack(new ItemStack(CraftBoundItems.HANDSAW.get()));
            // The output's x is absolute; draw repeats 81 for its background.
            b.addSlot(RecipeIngredientRole.OUTPUT, 81, PAD + 20)
                    .addItemStack(r.planks());
        }

        @Override
        public void draw(ChopJeiRecipe r, IRecipeSlotsView recipeSlotsView,
                         GuiGraphics g, double mouseX, double mouseY) {
            InventoryBg.Theme t = InventoryBg.WOOD;
            frame(g, getWidth(), getHeight(), t);
            slotAt(g, PAD + 1, PAD + 20, t);
            slotAt(g, PAD + 40, PAD + 1, t);
            slotAt(g, 81, PAD + 20, t);
            arrow.draw(g, PAD + 36, PAD + 20);
            // The label shows LogChopping.CLICKS, a single value shared by every chop recipe
            // rather than read from the recipe.
            g.drawString(Minecraft.getInstance().font,
                    Component.translatable("jei.craftbound.clicks", LogChopping.CLICKS), PAD + 28, PAD + 42, t.text(), false);
        }
    }
}
