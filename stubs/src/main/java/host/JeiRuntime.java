// Host glue of the stand-in host (not a game class): the stand-in JEI runtime; runs each @JeiPlugin and keeps, per recipe type, the category, recipes, recorded layouts and catalysts.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableAnimated;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class JeiRuntime {
    /** A drawable as the gui helper makes it: a texture region, the recipe arrow or an ingredient (drawn as an item). */
    public record Drawable(Object source) implements IDrawableStatic, IDrawableAnimated {
        /**
         * Only ingredient stacks are drawn; a texture region or the arrow draws nothing, where JEI
         * would draw the region or the animated arrow.
         */
        @Override
        public void draw(GuiGraphics graphics, int x, int y) {
            if (source instanceof ItemStack stack) graphics.renderItem(stack, x, y);
        }
    }

    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) implements IRecipeSlotBuilder {
        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> added) {
            stacks.addAll(added);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
            return addItemStacks(List.of(ingredient.getItems()));
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            return this;
        }
    }

    /** One recipe as its category laid it out (slots) and drew it (graphics). */
    public record Layout(List<Slot> slots, GuiGraphics drawn) {
    }

    /** One category: its title, icon ingredient and size, then the recipes, their layouts and the catalysts. */
    public static final class Tab {
        public final IRecipeCategory<?> category;
        public final String title;
        public final Object icon;
        public final int width;
        public final int height;
        public final List<Object> recipes = new ArrayList<>();
        public final List<Layout> layouts = new ArrayList<>();
        public final List<ItemStack> catalysts = new ArrayList<>();

        Tab(IRecipeCategory<?> category) {
            this.category = category;
            title = category.getTitle().getString();
            icon = category.getIcon() instanceof Drawable drawable ? drawable.source() : category.getIcon();
            width = category.getWidth();
            height = category.getHeight();
        }
    }

    private static final IGuiHelper GUI = new IGuiHelper() {
        @Override
        public IDrawableStatic createDrawable(ResourceLocation texture, int u, int v, int width, int height) {
            return new Drawable(texture);
        }

        @Override
        public IDrawableAnimated createAnimatedRecipeArrow(int ticksPerCycle) {
            return new Drawable("arrow");
        }

        @Override
        public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient) {
            return new Drawable(ingredient);
        }
    };

    public final Map<RecipeType<?>, Tab> tabs = new LinkedHashMap<>();

    /** Runs the plugins as JEI does: every plugin's categories, then recipes, then catalysts; then lays out each recipe. */
    JeiRuntime(List<Class<?>> pluginClasses) {
        List<IModPlugin> plugins = new ArrayList<>();
        for (Class<?> cls : pluginClasses) {
            try {
                plugins.add((IModPlugin) cls.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct JEI plugin " + cls.getName(), e);
            }
        }
        for (IModPlugin plugin : plugins) {
            plugin.registerCategories(new IRecipeCategoryRegistration() {
                @Override
                public void addRecipeCategories(IRecipeCategory<?>... categories) {
                    for (IRecipeCategory<?> category : categories) {
                        tabs.put(category.getRecipeType(), new Tab(category));
                    }
                }

                @Override
                public IJeiHelpers getJeiHelpers() {
                    return () -> GUI;
                }
            });
        }
        plugins.forEach(plugin -> plugin.registerRecipes(new IRecipeRegistration() {
            @Override
            public <T> void addRecipes(RecipeType<T> type, List<T> recipes) {
                tab(type).recipes.addAll(recipes);
            }
        }));
        plugins.forEach(plugin -> plugin.registerRecipeCatalysts((stack, types) -> {
            for (RecipeType<?> type : types) tab(type).catalysts.add(stack);
        }));
        for (Tab tab : tabs.values()) {
            for (Object recipe : tab.recipes) tab.layouts.add(layOut(tab.category, recipe));
        }
    }

    private Tab tab(RecipeType<?> type) {
        return tabs.get(type);
    }

    @SuppressWarnings("unchecked")
    private static <T> Layout layOut(IRecipeCategory<T> category, Object recipe) {
        List<Slot> slots = new ArrayList<>();
        IRecipeLayoutBuilder builder = (role, x, y) -> {
            Slot slot = new Slot(role, x, y, new ArrayList<>());
            slots.add(slot);
            return slot;
        };
        // The focus group and the slots view override nothing, so a category sees only the
        // interfaces' defaults and not JEI's focus or slot contents; draw runs once, at offset 0,
        // 0.
        category.setRecipe(builder, (T) recipe, new IFocusGroup() {
        });
        GuiGraphics graphics = new GuiGraphics();
        category.draw((T) recipe, new IRecipeSlotsView() {
        }, graphics, 0, 0);
        return new Layout(slots, graphics);
    }
}
