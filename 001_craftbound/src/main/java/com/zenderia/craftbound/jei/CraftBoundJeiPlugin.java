/*
 * Adds the mod's recipes to JEI through five categories: assembly on a 3x3 crafting table layout,
 * forging on a furnace layout, and three 6x6 grid kinds (wood, stone, leather) that share one
 * category class. Each category class is chosen by its kind string. Recipes are read from the
 * client level's recipe lists when JEI calls registerRecipes, and template grid recipes are first
 * expanded into one display recipe per sample input. Catalysts link the bench and anvil block
 * items to the categories. Each recipe type constant must match what its category returns from
 * getRecipeType.
 */
package com.zenderia.craftbound.jei;

import com.zenderia.craftbound.blocks.AssemblyRecipe;
import com.zenderia.craftbound.blocks.AssemblyRecipes;
import com.zenderia.craftbound.blocks.CraftBoundBlocks;
import com.zenderia.craftbound.blocks.ForgingRecipe;
import com.zenderia.craftbound.blocks.ForgingRecipes;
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
import mezz.jei.api.gui.drawable.IDrawableStatic;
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
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

@JeiPlugin
public class CraftBoundJeiPlugin implements IModPlugin {

    /**
     * Identifies this plugin to JEI and must stay stable and unique across plugins.
     */
    private static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("craftbound", "jei");

    /**
     * Vanilla container textures that the assembly and forging categories crop for their
     * backgrounds and flame sprite.
     */
    private static final ResourceLocation CRAFTING_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/crafting_table.png");
    private static final ResourceLocation FURNACE_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/furnace.png");

    /**
     * Assembly and forging are shown straight from their RecipeHolders. The grid kinds use the
     * WoodJeiRecipe record instead, because one template recipe can become many display entries.
     */
    public static final RecipeType<RecipeHolder<AssemblyRecipe>> ASSEMBLY =
            RecipeType.createRecipeHolderType(
                    ResourceLocation.fromNamespaceAndPath("craftbound", "assembly"));
    public static final RecipeType<RecipeHolder<ForgingRecipe>> FORGING =
            RecipeType.createRecipeHolderType(
                    ResourceLocation.fromNamespaceAndPath("craftbound", "forging"));
    /** A workbench recipe (template expanded to every input) shown as one JEI recipe. */
    public record WoodJeiRecipe(ResourceLocation id, long pattern, List<ItemStack> inputs,
                                ItemStack result) {}

    /**
     * All three grid types share the WoodJeiRecipe record class and differ only by uid.
     * WoodWorkingCategory picks which one it serves from its kind string.
     */
    public static final RecipeType<WoodJeiRecipe> WOOD_WORKING =
            RecipeType.create("craftbound", "wood_working", WoodJeiRecipe.class);
    public static final RecipeType<WoodJeiRecipe> LEATHER_CUTTING =
            RecipeType.create("craftbound", "leather_cutting", WoodJeiRecipe.class);
    public static final RecipeType<WoodJeiRecipe> STONE_KNAPPING =
            RecipeType.create("craftbound", "stone_knapping", WoodJeiRecipe.class);

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // The kind strings here must be the same literals handled by the switches in
        // WoodWorkingCategory. Any other string falls through to wood working, so a typo would
        // silently register a duplicate wood category.
        registration.addRecipeCategories(
                new AssemblyCategory(gui),
                new ForgingCategory(gui),
                new WoodWorkingCategory(gui, "wood"),
                new WoodWorkingCategory(gui, "stone"),
                new WoodWorkingCategory(gui, "leather"));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // JEI can call this before a world is joined. In that case the method returns early and no
        // recipes of any category are registered for that load.
        var level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        registration.addRecipes(ASSEMBLY, AssemblyRecipes.getAll(level));
        registration.addRecipes(FORGING, ForgingRecipes.getAll(level));
        // The kind string picks which recipe list WoodWorkingRecipes.getAll returns, and it must
        // line up with the category registered for the same type.
        registration.addRecipes(WOOD_WORKING, buildWoodRecipes(level, "wood"));
        registration.addRecipes(STONE_KNAPPING, buildWoodRecipes(level, "stone"));
        registration.addRecipes(LEATHER_CUTTING, buildWoodRecipes(level, "leather"));
    }

    /** Template recipes are expanded to one pseudo-recipe per input sharing the pattern. */
    private static List<WoodJeiRecipe> buildWoodRecipes(Level level, String kind) {
        // For a template recipe, each sample input gets its own entry with a single input and its
        // own result. A non-template recipe becomes one entry that lists every sample input and
        // the recipe's explicit result.
        List<WoodJeiRecipe> list = new ArrayList<>();
        for (RecipeHolder<WoodWorkingRecipe> holder : WoodWorkingRecipes.getAll(level, kind)) {
            WoodWorkingRecipe recipe = holder.value();
            if (recipe.isTemplate()) {
                for (ItemStack input : WoodWorkingRecipes.sampleInputs(recipe)) {
                    ItemStack result = WoodWorkingRecipes.resultFor(recipe, input);
                    // Inputs for which the template yields no result are left out, so JEI never
                    // shows an entry with an empty output.
                    if (result.isEmpty()) {
                        continue;
                    }
                    // For example, template id craftbound:planks with input minecraft:oak_log
                    // gives craftbound:planks/minecraft_oak_log. This keeps input items from
                    // different namespaces with the same path apart.
                    ResourceLocation key =
                            BuiltInRegistries.ITEM.getKey(input.getItem());
                    // Unique id per expanded input: template id + "/" + input item key.
                    list.add(new WoodJeiRecipe(
                            ResourceLocation.fromNamespaceAndPath(holder.id().getNamespace(),
                                    holder.id().getPath() + "/" + key.getNamespace() + "_"
                                            + key.getPath()),
                            recipe.pattern(), List.of(input), result));
                }
            } else {
                // All sample inputs go into one list, and every open grid slot will cycle through
                // that list.
                list.add(new WoodJeiRecipe(holder.id(), recipe.pattern(),
                        WoodWorkingRecipes.sampleInputs(recipe), recipe.explicitResult()));
            }
        }
        return list;
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The same bench item is the catalyst for assembly and for all three grid kinds, so
        // looking it up in JEI lists all four categories. The anvil item is the catalyst for
        // forging only.
        registration.addRecipeCatalyst(
                new ItemStack(CraftBoundBlocks.CRAFTBENCH2_ITEM.get()), ASSEMBLY);
        registration.addRecipeCatalyst(
                new ItemStack(CraftBoundBlocks.FORGING_ANVIL_ITEM.get()), FORGING);
        registration.addRecipeCatalyst(
                new ItemStack(CraftBoundBlocks.CRAFTBENCH2_ITEM.get()), WOOD_WORKING);
        registration.addRecipeCatalyst(
                new ItemStack(CraftBoundBlocks.CRAFTBENCH2_ITEM.get()), STONE_KNAPPING);
        registration.addRecipeCatalyst(
                new ItemStack(CraftBoundBlocks.CRAFTBENCH2_ITEM.get()), LEATHER_CUTTING);
    }

    /** Draws the required-hit count at the given position. */
    private static void drawHits(GuiGraphics graphics, int hits, int x, int y) {
        // The hit count fills the argument of the translation key. The text is drawn dark grey
        // with no shadow so it reads on the light vanilla backgrounds.
        graphics.drawString(Minecraft.getInstance().font,
                Component.translatable("jei.craftbound.hits", hits),
                x, y, 0xFF555555, false);
    }

    // ---------------------------------------------------------------------
    // AssemblyCategory -- 3x3 vanilla workbench layout
    // ---------------------------------------------------------------------

    private static final class AssemblyCategory implements IRecipeCategory<RecipeHolder<AssemblyRecipe>> {
        private final IDrawable icon;
        private final IDrawableStatic background;
        private final IDrawableAnimated arrow;

        /**
         * The crop at (29,16), 116x54, is the crafting table's grid-and-result area, and it
         * matches getWidth and getHeight. The arrow animation runs over a 40-tick cycle.
         */
        AssemblyCategory(IGuiHelper gui) {
            this.icon = gui.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                    new ItemStack(CraftBoundItems.BI.get()));
            this.background = gui.createDrawable(CRAFTING_TEXTURE, 29, 16, 116, 54);
            this.arrow = gui.createAnimatedRecipeArrow(40);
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
            return 116;
        }

        @Override
        public int getHeight() {
            return 54;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder,
                              RecipeHolder<AssemblyRecipe> holder,
                              IFocusGroup focuses) {
            AssemblyRecipe recipe = holder.value();
            // Grid index i maps to column i % 3 and row i / 3, at an 18 px pitch with a 1 px
            // offset. For example, i = 5 goes to column 2, row 1, at (37, 19). Null or empty
            // ingredients get no slot, so the gaps in a shaped recipe stay blank.
            for (int i = 0; i < AssemblyRecipe.GRID_SIZE; i++) {
                Ingredient ingredient = recipe.ingredientAt(i);
                if (ingredient == null || ingredient.isEmpty()) {
                    continue;
                }
                builder.addSlot(RecipeIngredientRole.INPUT, 1 + (i % 3) * 18, 1 + (i / 3) * 18)
                        .addIngredients(ingredient);
            }
            // The output slot sits right of the arrow at (95, 19), which lines up with the cropped
            // result box.
            builder.addSlot(RecipeIngredientRole.OUTPUT, 95, 19)
                    .addItemStack(recipe.getResultItem(null));
        }

        @Override
        public void draw(RecipeHolder<AssemblyRecipe> holder, IRecipeSlotsView slots,
                         GuiGraphics graphics, double mouseX, double mouseY) {
            background.draw(graphics, 0, 0);
            arrow.draw(graphics, 61, 19);
            // The required hit count is printed above the arrow, at (60, 5).
            drawHits(graphics, holder.value().requiredHits(), 60, 5);
        }
    }

    // ---------------------------------------------------------------------
    // ForgingCategory -- furnace layout + a catalyst slot for the hammer
    // ---------------------------------------------------------------------

    private static final class ForgingCategory implements IRecipeCategory<RecipeHolder<ForgingRecipe>> {
        private final IDrawable icon;
        private final IDrawableStatic background;
        private final IDrawableStatic flame;
        private final IDrawableAnimated arrow;

        /**
         * The crop at (55,16), 82x54, takes the furnace's input, fuel and output column. The 14x14
         * sprite at (176,0) is the lit flame, drawn without animation.
         */
        ForgingCategory(IGuiHelper gui) {
            this.icon = gui.createDrawableIngredient(VanillaTypes.ITEM_STACK,
                    new ItemStack(CraftBoundItems.IRON_HAMMER.get()));
            this.background = gui.createDrawable(FURNACE_TEXTURE, 55, 16, 82, 54);
            this.flame = gui.createDrawable(FURNACE_TEXTURE, 176, 0, 14, 14);
            this.arrow = gui.createAnimatedRecipeArrow(40);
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
            return 82;
        }

        @Override
        public int getHeight() {
            return 54;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder,
                              RecipeHolder<ForgingRecipe> holder,
                              IFocusGroup focuses) {
            ForgingRecipe recipe = holder.value();
            // Each matching stack is copied and given the recipe's ingredientCount, so the input
            // slot shows how many items one forge needs. The copy means setCount changes a new
            // stack rather than the ingredient's own.
            List<ItemStack> inputs = new ArrayList<>();
            for (ItemStack stack : recipe.ingredient().getItems()) {
                ItemStack copy = stack.copy();
                copy.setCount(recipe.ingredientCount());
                inputs.add(copy);
            }
            builder.addSlot(RecipeIngredientRole.INPUT, 1, 1).addItemStacks(inputs);
            // The iron hammer appears in the fuel position on every forging recipe, whatever the
            // recipe is. The slot is marked as a catalyst, not an input.
            builder.addSlot(RecipeIngredientRole.CATALYST, 1, 37)
                    .addItemStack(new ItemStack(CraftBoundItems.IRON_HAMMER.get()));
            builder.addSlot(RecipeIngredientRole.OUTPUT, 61, 19).addItemStack(recipe.result());
        }

        @Override
        public void draw(RecipeHolder<ForgingRecipe> holder, IRecipeSlotsView slots,
                         GuiGraphics graphics, double mouseX, double mouseY) {
            background.draw(graphics, 0, 0);
            // The flame is drawn between the input slot at y 1 and the hammer slot at y 37.
            flame.draw(graphics, 1, 20);
            arrow.draw(graphics, 24, 18);
            drawHits(graphics, holder.value().requiredHits(), 24, 42);
        }
    }

    // ---------------------------------------------------------------------
    // WoodWorkingCategory -- 6x6 workbench grid, shared by wood working,
    // stone knapping and leather cutting
    // ---------------------------------------------------------------------

    private static final class WoodWorkingCategory implements IRecipeCategory<WoodJeiRecipe> {
        /**
         * 18 px per cell and 6 cells per side give 36 cells, which map to bits 0 through 35 of the
         * pattern. The grid spans 1 + 6 * 18 = 109 px wide and 108 px tall, which matches
         * getHeight.
         */
        private static final int CELL = 18;
        private static final int GRID = 6;
        private final IDrawable icon;
        private final IDrawableAnimated arrow;
	        private final String kind;

        /**
         * Any kind other than "stone" or "leather" gets the handsaw, so "wood" uses the default
         * branch.
         */
        private static ItemStack toolFor(String kind) {
            return new ItemStack(switch (kind) {
                case "stone" -> CraftBoundItems.CHISEL.get();
                case "leather" -> CraftBoundItems.IRON_KNIFE.get();
                default -> CraftBoundItems.HANDSAW.get();
            });
	        }

	        /**
	         * Only the kind is stored. The icon and the catalyst slot are both rebuilt from it
	         * through toolFor.
	         */
	        WoodWorkingCategory(IGuiHelper gui, String kind) {
	            this.kind = kind;
	            this.icon = gui.createDrawableIngredient(VanillaTypes.ITEM_STACK, toolFor(kind));
	            this.arrow = gui.createAnimatedRecipeArrow(40);
	        }

	        @Override
	        public RecipeType<WoodJeiRecipe> getRecipeType() {
	            // This must return the same type that registerRecipes filled for this kind.
	            // Otherwise this category would display another kind's recipes.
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
            return 166;
        }

        @Override
        public int getHeight() {
            return 108;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, WoodJeiRecipe recipe,
                              IFocusGroup focuses) {
            // Cell index is row * 6 + col. A clear bit gives an input slot, and a set bit leaves
            // the cell empty for draw to mark. For example, row 2, column 3 is bit 15; if that bit
            // is clear, the slot is placed at (55, 37).
            for (int row = 0; row < GRID; row++) {
                for (int col = 0; col < GRID; col++) {
                    int cell = row * GRID + col;
                    if ((recipe.pattern() >> cell & 1L) == 0) {
                        builder.addSlot(RecipeIngredientRole.INPUT, 1 + col * CELL, 1 + row * CELL)
                                .setStandardSlotBackground()
                                .addItemStacks(recipe.inputs());
                    }
                }
            }
            // The output at x 148 plus its 18 px slot ends exactly at the 166 px width. The tool
            // sits in the catalyst slot above the arrow.
            builder.addSlot(RecipeIngredientRole.OUTPUT, 148, 46)
                    .setStandardSlotBackground()
                    .addItemStack(recipe.result());
            builder.addSlot(RecipeIngredientRole.CATALYST, 116, 4)
                    .addItemStack(toolFor(kind));
        }

        @Override
        public void draw(WoodJeiRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics,
                         double mouseX, double mouseY) {
            // Mark cells removed by the pattern with an X.
            for (int row = 0; row < GRID; row++) {
                for (int col = 0; col < GRID; col++) {
                    int cell = row * GRID + col;
                    if ((recipe.pattern() >> cell & 1L) == 0) {
                        continue;
                    }
                    // A marked cell gets a dark 16x16 fill, an 18x18 outline one pixel outward and
                    // an "x", at the same spot a slot would have taken. Removed cells therefore
                    // stay aligned with the open slots.
                    int x = 1 + col * CELL;
                    int y = 1 + row * CELL;
                    graphics.fill(x, y, x + 16, y + 16, 0xFF2A1E10);
                    graphics.renderOutline(x - 1, y - 1, CELL, CELL, 0xFF5A4326);
                    graphics.drawString(Minecraft.getInstance().font, "x", x + 5, y + 4,
                            0xFFB04040, false);
                }
            }
            // The arrow sits in the gap between the grid's right edge at 109 px and the output
            // slot at 148, level with the output.
            arrow.draw(graphics, 120, 46);
        }
    }
}
