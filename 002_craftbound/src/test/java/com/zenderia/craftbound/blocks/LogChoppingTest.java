/*
 * Tests chopping a placed log into planks by right-clicking it with a handsaw. Three clicks spaced
 * by the cooldown cut the log and each click wears the saw. The planks come from the log's
 * crafting recipe or, failing that, from the planks item named after the log. Helpers register the
 * named blocks and items when missing, bind them into the vanilla log and planks tags, place logs
 * in a row and click with cooldown waits. Further tests cover the stonecutter recipes built for
 * each tagged log and their rebuild only on server data loads.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.item.CraftBoundItems;
import host.Game;
import host.Launcher;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import org.junit.jupiter.api.Test;

class LogChoppingTest {
    private static final BlockPos POS = new BlockPos(2, 0, 0);

    /** A vanilla log block with its item (in block tag minecraft:logs), or a planks item (in item tag minecraft:planks). */
    private static Item vanilla(String name) {
        // Registration runs only when the id is absent, so a later call for the same name, even
        // from another test, returns the item already registered.
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            // Names ending in _planks become plain items bound to the planks item tag; every other
            // name becomes a block with its block item, bound to the logs block tag.
            if (name.endsWith("_planks")) {
                Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
                BuiltInRegistries.ITEM.bindTag(ItemTags.PLANKS, List.of(BuiltInRegistries.ITEM.get(id)));
            } else {
                Block block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(BlockBehaviour.Properties.of()));
                Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
                BuiltInRegistries.BLOCK.bindTag(BlockTags.LOGS, List.of(block));
            }
        }
        return BuiltInRegistries.ITEM.get(id);
    }

    private static RecipeHolder<?> planksRecipe(Item log, Item planks, int count) {
        // The recipe id is the planks' own item id, such as minecraft:spruce_planks.
        return new RecipeHolder<>(BuiltInRegistries.ITEM.getKey(planks),
                new ShapelessRecipe("", new ItemStack(planks, count), NonNullList.of(Ingredient.EMPTY, Ingredient.of(log))));
    }

    /**
     * Places one log per argument starting at POS and stepping east, then puts the saw with the
     * given damage in the main hand.
     */
    private static Game withSaw(int damage, Item... logs) {
        Game game = Launcher.start();
        BlockPos pos = POS;
        for (Item log : logs) {
            game.place(pos, ((BlockItem) log).getBlock(), Direction.NORTH);
            pos = pos.east();
        }
        ItemStack saw = new ItemStack(CraftBoundItems.HANDSAW.get());
        saw.setDamageValue(damage);
        game.hold(saw);
        return game;
    }

    /** Right-clicks the block n times, each after the per-player cooldown. */
    private static void chop(Game game, BlockPos pos, int n) {
        for (int i = 0; i < n; i++) {
            // Waiting the full cooldown before each use makes every click count.
            game.tick(LogChopping.COOLDOWN_TICKS);
            game.use(pos);
        }
    }

    private static List<String> texts(Game game) {
        return game.player.messages.stream().map(Component::getString).toList();
    }

    @Test
    void threeSawClicksTurnTheLogIntoThePlanksOfItsRecipe() {
        Item log = vanilla("spruce_log");
        Item planks = vanilla("spruce_planks");
        Game game = withSaw(0, log);
        game.addRecipes(List.of(planksRecipe(log, planks, 4)));

        // Only the first two clicks report progress; the third cuts the log, drops the recipe's 4
        // planks and brings the saw's damage to 3, one per click.
        chop(game, POS, 3);

        assertTrue(game.level.getBlockState(POS).isAir());
        ItemStack drop = game.level.getDrops().get(0);
        assertEquals(List.of(planks, 4), List.of(drop.getItem(), drop.getCount()));
        assertEquals(List.of("1/3", "2/3"), texts(game));
        assertEquals(3, game.player.getMainHandItem().getDamageValue());
    }

    @Test
    void planksComeFromTheCraftingRecipeElseByNameTimesFour() {
        // The bamboo block has a recipe giving 2; the stripped cherry log has none and gets
        // cherry_planks by name at 4; pale_oak_log has no registered planks item at all.
        Item bamboo = vanilla("bamboo_block");
        Item bambooPlanks = vanilla("bamboo_planks");
        Item stripped = vanilla("stripped_cherry_log");
        Item cherryPlanks = vanilla("cherry_planks");
        Item bare = vanilla("pale_oak_log");
        Game game = withSaw(0, bamboo, stripped, bare);
        game.addRecipes(List.of(planksRecipe(bamboo, bambooPlanks, 2)));

        for (int i = 0; i < 3; i++) chop(game, POS.offset(i, 0, 0), 3);

        assertEquals(List.of(bambooPlanks, 2, cherryPlanks, 4), game.level.getDrops().stream()
                .flatMap(stack -> Stream.of(stack.getItem(), stack.getCount())).toList());
        // With no planks to give, the third log stays in place and its clicks report nothing, so
        // only four progress messages appear.
        assertSame(((BlockItem) bare).getBlock(), game.level.getBlockState(POS.offset(2, 0, 0)).getBlock());
        assertEquals(List.of("1/3", "2/3", "1/3", "2/3"), texts(game));
    }

    @Test
    void fewerClicksClicksTooFarApartAndClicksInTheCooldownLeaveTheLog() {
        Item log = vanilla("spruce_log");
        vanilla("spruce_planks");
        Game game = withSaw(0, log);

        // The second use comes one tick short of the cooldown: it sends no message and does not
        // wear the saw.
        game.use(POS);
        game.tick(LogChopping.COOLDOWN_TICKS - 1);
        game.use(POS);
        assertEquals(List.of("1/3"), texts(game));
        assertEquals(1, game.player.getMainHandItem().getDamageValue());

        game.tick(1);
        game.use(POS);
        // A gap of 101 ticks after the "2/3" click restarts progress at 1/3, while the following
        // gap of exactly 100 keeps it, giving "2/3".
        game.tick(101);
        game.use(POS);
        game.tick(100);
        game.use(POS);
        assertEquals(List.of("1/3", "2/3", "1/3", "2/3"), texts(game));
        assertFalse(game.level.getBlockState(POS).isAir());

        // One more click after the cooldown is then the third in sequence and cuts the log.
        chop(game, POS, 1);
        assertTrue(game.level.getBlockState(POS).isAir());
    }

    @Test
    void theSawWearsAndBreaksOnTheLastClickWhichStillCuts() {
        Item log = vanilla("spruce_log");
        Item planks = vanilla("spruce_planks");
        Game game = withSaw(497, log);

        // From 497, two clicks reach 499; the third click's wear breaks the saw, yet that click
        // still cuts the log.
        chop(game, POS, 2);
        assertEquals(499, game.player.getMainHandItem().getDamageValue());
        chop(game, POS, 1);

        assertTrue(game.player.getMainHandItem().isEmpty());
        assertTrue(game.level.getBlockState(POS).isAir());
        assertEquals(planks, game.level.getDrops().get(0).getItem());
    }

    @Test
    void tagsLoadAddsAStonecutterRecipeOfSixPlanksPerLog() {
        Item log = vanilla("birch_log");
        Item planks = vanilla("birch_planks");
        // The log tag is bound before Launcher.start, so the tag load at start already sees the
        // log.
        BuiltInRegistries.ITEM.bindTag(ItemTags.LOGS, List.of(log));
        Game game = Launcher.start();

        // The generated id is craftbound:chop/ followed by the log's namespace and path.
        Recipe<?> chop = game.level.getRecipeManager().byKey(ResourceLocation.parse("craftbound:chop/minecraft/birch_log"))
                .orElseThrow().value();

        assertTrue(chop instanceof StonecutterRecipe);
        assertTrue(chop.getIngredients().get(0).test(new ItemStack(log)));
        ItemStack out = chop.getResultItem(game.level.registryAccess());
        assertEquals(List.of(planks, 6), List.of(out.getItem(), out.getCount()));
    }

    @Test
    void onlyServerDataLoadsRebuildChopRecipesAndClearProgressAndCachedPlanks() {
        Item log = vanilla("birch_log");
        Item planks = vanilla("birch_planks");
        BuiltInRegistries.ITEM.bindTag(ItemTags.LOGS, List.of(log));
        Game game = withSaw(0, log);
        ResourceLocation stale = ResourceLocation.parse("craftbound:chop/minecraft/stale_log");
        // A crafting recipe gives 2 planks and a stale recipe sits under the craftbound:chop/
        // prefix; the two clicks that follow leave progress at 2/3.
        game.addRecipes(List.of(planksRecipe(log, planks, 2),
                new RecipeHolder<>(stale, new StonecutterRecipe("", Ingredient.of(log), new ItemStack(planks)))));
        chop(game, POS, 2);

        // A client-side tag update leaves the recipes alone; only the server data load removes the
        // stale chop recipe and builds exactly one for the bound birch log, while other recipes
        // such as the planks one remain.
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED));
        assertTrue(game.level.getRecipeManager().byKey(stale).isPresent());
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));

        assertFalse(game.level.getRecipeManager().byKey(stale).isPresent());
        assertEquals(1, game.level.getRecipeManager().getRecipes().stream()
                .filter(holder -> holder.id().toString().equals("craftbound:chop/minecraft/birch_log")).count());
        assertTrue(game.level.getRecipeManager().byKey(ResourceLocation.parse("minecraft:birch_planks")).isPresent());
        // Three clicks after the reload report 1/3 and 2/3 again before cutting, so progress from
        // before the reload was dropped; the drop of 2 follows the crafting recipe, not the
        // stonecutter's 6.
        chop(game, POS, 3);
        assertEquals(List.of("1/3", "2/3", "1/3", "2/3"), texts(game));
        assertEquals(2, game.level.getDrops().get(0).getCount());
    }
}
