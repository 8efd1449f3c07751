/*
 * Drives the clay table end to end through a started Game. Each test places a table at POS, picks
 * a recipe through ClayTablePayload commands, aims both players at a bottom-layer cell and uses
 * the block with a held stack, sneaking or not. Assertions read the block entity's clay, template,
 * hits and selected recipe, the player's inventory and newest chat line, and the level's drops.
 * The last two tests check the ClayFormingRecipe codec on the shipped JSON recipe and on malformed
 * layers. Call recipe before table, and aim before use, because placement and removal follow the
 * players' current view.
 */
package com.zenderia.craftbound.blocks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class ClayTableTest {
    static final BlockPos POS = BlockPos.ZERO;
    /**
     * Sixteen rows of sixteen '#' make a one-layer template over the whole 16 by 16 bottom layer,
     * so any bottom cell accepts clay.
     */
    static final String[] PLATE = Collections.nCopies(16, "#".repeat(16)).toArray(String[]::new);

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own game, and
     * no test sees another's blocks, recipes or messages.
     */
    private final Game game = Launcher.start();

    /** Adds a one-layer clay recipe yielding a hammer head. */
    static ResourceLocation recipe(Game game, String name, int hits, String... rows) {
        // Ids take the form craftbound:w8_<name>; payloadRules compares against craftbound:w8_dot.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("craftbound", "w8_" + name);
        // The rows form a single layer, passed as a list holding one list; the result is always
        // one hammer head, and hits is the strike count the recipe asks for.
        game.addRecipes(List.of(new RecipeHolder<>(id, new ClayFormingRecipe(ClayFormingRecipe.bitsFromLayers(
                List.of(List.of(rows))), new ItemStack(CraftBoundItems.HAMMER_HEAD.get()), hits))));
        return id;
    }

    /** A north-facing table at POS, with the recipe (if any) picked through the table's payload. */
    static ClayTableBlockEntity table(Game game, ResourceLocation recipe) {
        game.place(POS, CraftBoundBlocks.CLAY_TABLE.get(), Direction.NORTH);
        // A null recipe leaves the table with no selection, for the no-recipe cases.
        if (recipe != null) PacketDistributor.sendToServer(new ClayTablePayload(POS, "!recipe:" + recipe));
        return (ClayTableBlockEntity) game.level.getBlockEntity(POS);
    }

    /** Both players stand at (0.5, 0, z) and look at the top of bottom-layer cell (cx, 0, cz). */
    static void aim(Game game, double z, int cx, int cz) {
        // dx and dz run from the player's position to the centre of cell (cx, cz), with cells 1/16
        // block wide; dy runs from the standing eye height 1.62 down to y 1.3125. For aim(15, 0)
        // at z 2.5: dx = 0.46875, dz = -2.46875, dy = -0.3075.
        double dx = (cx + 0.5) / 16 - 0.5, dy = 1.3125 - 1.62, dz = (cz + 0.5) / 16 - z;
        // The server player and the local player get the same pose, so both sides see the same
        // aim.
        for (Player p : List.<Player>of(game.player, game.localPlayer)) {
            p.setPos(0.5, 0, z);
            // Minecraft yaw faces -sin(yaw) on x and cos(yaw) on z, hence atan2(-dx, dz); the
            // example above gives about -169.25 degrees.
            p.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
            // Positive pitch looks down: with -dy = 0.3075 over a horizontal distance of about
            // 2.51, the example pitches about 7 degrees down.
            p.setXRot((float) Math.toDegrees(Math.atan2(-dy, Math.hypot(dx, dz))));
        }
    }

    /**
     * Every instance-level aim stands the players at z 2.5; payloadRules also uses it to bring a
     * far-off player back into reach.
     */
    private void aim(int cx, int cz) {
        aim(game, 2.5, cx, cz);
    }

    private ResourceLocation recipe(String name, int hits, String... rows) {
        return recipe(game, name, hits, rows);
    }

    private void command(String command) {
        PacketDistributor.sendToServer(new ClayTablePayload(POS, command));
    }

    /**
     * The block reads sneak and held stack at the moment of use, so both are set first. The stack
     * instance itself is held, so tests can check its count afterwards.
     */
    private void use(ItemStack held, boolean sneak) {
        game.sneak(sneak);
        game.hold(held);
        game.use(POS);
    }

    private static ItemStack pixels(int count) {
        return new ItemStack(CraftBoundItems.CLAY_PIXEL.get(), count);
    }

    private int carried(Item item) {
        // Sums the counts of every matching stack in the main inventory list only.
        return game.player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private String lastMessage() {
        List<Component> messages = game.player.messages;
        // Null when no message has arrived; otherwise the plain text of the newest one.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getString();
    }

    @Test
    void edgeButtonRotatesFigureAndTemplate() {
        ClayTableBlockEntity table = table(game, recipe("bar", 3, "##"));
        aim(15, 0);
        // Only one clay cell is filled even though four pixels are held.
        use(pixels(4), false);

        // A click on the north face at x 0.4375, y 1.15, close to the face plane, hits an edge
        // button. Afterward the template covers (14, 0, 0) and (14, 0, 1) but no longer (15, 0,
        // 0), where the clay was, and the clay has moved with it to (14, 0, 1).
        game.use(POS, Direction.NORTH, new Vec3(0.4375, 1.15, 0.0125));

        assertTrue(table.hasTemplate(14, 0, 0) && table.hasTemplate(14, 0, 1) && !table.hasTemplate(15, 0, 0));
        assertTrue(table.hasClay(14, 0, 1));
        assertEquals(1, table.getClayCount());
    }

    @Test
    void pixelUseFillsTemplateCellsUnderTheBrush() {
        ClayTableBlockEntity table = table(game, recipe("plate", 3, PLATE));
        // Brush 2 on the default axis covers the aimed cell and the next one along +x: (5, 0, 5)
        // and (6, 0, 5).
        command("!brush:2");
        ItemStack held = pixels(10);
        aim(5, 5);
        use(held, false);

        assertTrue(table.hasClay(5, 0, 5) && table.hasClay(6, 0, 5));
        assertEquals(2, table.getClayCount());
        // One pixel per filled cell: 10 - 2 = 8.
        assertEquals(8, held.getCount());
        // The placed clay also shows on the client-side block entity.
        assertTrue(((ClayTableBlockEntity) game.clientLevel.getBlockEntity(POS)).hasClay(6, 0, 5));
    }

    @Test
    void sneakUseRemovesClayUnderTheBrushAndGivesPixelsBack() {
        ClayTableBlockEntity table = table(game, recipe("plate", 3, PLATE));
        command("!brush:2");
        aim(5, 5);
        use(pixels(2), false);

        // An empty-hand sneak under the same aim removes both cells and puts the two pixels into
        // the inventory.
        use(ItemStack.EMPTY, true);

        assertEquals(0, table.getClayCount());
        assertEquals(2, carried(CraftBoundItems.CLAY_PIXEL.get()));
    }

    @Test
    void placingAndRemovingRules() {
        ClayTableBlockEntity table = table(game, null);
        ResourceLocation plate = recipe("plate", 3, PLATE);
        aim(5, 5);
        ItemStack held = pixels(1);
        use(held, false);
        assertEquals(0, table.getClayCount(), "no recipe: nothing is placed");
        assertTrue(game.minecraft.screen instanceof ClayTableScreen, "no recipe: the picker opens");

        // Once a recipe and brush are selected, the same aim and the leftover one-pixel stack can
        // place clay.
        command("!recipe:" + plate);
        command("!brush:2");
        game.minecraft.setScreen(null);
        use(held, false);
        assertEquals(1, table.getClayCount(), "one pixel fills one cell of the brush");
        assertTrue(held.isEmpty());

        game.player.setXRot(-90);
        use(pixels(1), false);
        assertEquals("Aim at the table or at the clay figure.", lastMessage());

        // At (6, 5) the brush covers (6, 5) and (7, 5), both empty, which takes two of the three
        // pixels for a total of 3. Back at (5, 5), both brush cells already hold clay, so the last
        // pixel stays in the stack.
        aim(6, 5);
        ItemStack more = pixels(3);
        use(more, false);
        assertEquals(3, table.getClayCount());
        aim(5, 5);
        use(more, false);
        assertEquals("Clay is not needed here.", lastMessage());
        assertEquals(1, more.getCount());

        aim(10, 10);
        use(ItemStack.EMPTY, true);
        assertEquals(3, table.getClayCount(), "sneaking with no clay under the ray removes nothing");
        // A refused sneak-use opens the picker, as the plain use without a recipe did.
        assertTrue(game.minecraft.screen instanceof ClayTableScreen);
    }

    @Test
    void sneakHammerStrikesAndTheLastHitGivesTheResultAndWearsTheHammer() {
        ClayTableBlockEntity table = table(game, recipe("dot", 2, "#"));
        // A one-cell recipe is complete after a single pixel, so strikes are accepted.
        aim(15, 0);
        use(pixels(1), false);
        ItemStack hammer = new ItemStack(CraftBoundItems.IRON_HAMMER.get());

        use(hammer, true);
        assertEquals(1, table.getHits());
        // Ten ticks let the hammer cooldown run out; without them the second strike would fall in
        // the cooldown, as hammerRules shows.
        game.tick(10);
        use(hammer, true);

        // The two strikes leave 2 damage. The final strike also hands over the hammer head,
        // empties the table and clears the selected recipe.
        assertEquals(2, hammer.getDamageValue());
        assertEquals(1, carried(CraftBoundItems.HAMMER_HEAD.get()));
        assertEquals(0, table.getClayCount());
        assertNull(table.getSelectedRecipeId());
    }

    @Test
    void hammerRules() {
        ClayTableBlockEntity table = table(game, null);
        ItemStack hammer = new ItemStack(CraftBoundItems.IRON_HAMMER.get());
        use(hammer, true);
        assertEquals("Pick a recipe first.", lastMessage());

        // The bar recipe needs two cells, (14, 0, 0) and (15, 0, 0); with only one filled, the
        // strike is refused.
        command("!recipe:" + recipe("bar", 3, "##"));
        aim(15, 0);
        use(pixels(1), false);
        use(hammer, true);
        assertEquals("The figure doesn't match the recipe yet.", lastMessage());
        assertEquals(0, hammer.getDamageValue(), "a refused strike does not wear the hammer");

        aim(14, 0);
        use(pixels(1), false);
        use(hammer, true);
        // No ticks pass between these two strikes.
        use(hammer, true);
        assertEquals(1, table.getHits(), "the second strike falls in the cooldown");

        // Item cooldowns are kept per item, so the iron hammer's cooldown does not block the stone
        // hammer, and this strike counts. The stone hammer is one use from breaking.
        ItemStack worn = new ItemStack(CraftBoundItems.STONE_HAMMER.get());
        worn.setDamageValue(worn.getMaxDamage() - 1);
        use(worn, true);
        assertEquals(2, table.getHits());
        assertTrue(game.player.getMainHandItem().isEmpty(), "a broken hammer leaves the hand");
    }

    @Test
    void plainUseOnCompleteFigureGivesTheResult() {
        ClayTableBlockEntity table = table(game, recipe("dot", 3, "#"));
        aim(15, 0);
        use(pixels(1), false);
        // A complete figure prompts for pickup. A plain empty-hand use then hands over the result
        // with no strikes, even though the recipe asks for 3.
        assertEquals("Right click to pick up", lastMessage());

        use(ItemStack.EMPTY, false);

        assertEquals(1, carried(CraftBoundItems.HAMMER_HEAD.get()));
        assertEquals(0, table.getClayCount());
        assertNull(table.getSelectedRecipeId());
    }

    @Test
    void aCompleteFigureWhoseRecipeIsGoneAfterAReloadGivesNothing() {
        ResourceLocation dot = recipe("dot", 3, "#");
        ClayTableBlockEntity table = table(game, dot);
        aim(15, 0);
        use(pixels(1), false);
        // Replacing the manager's recipes with all but dot removes the selected recipe, as a
        // reload would.
        game.level.getRecipeManager().replaceRecipes(
                game.level.getRecipeManager().getRecipes().stream().filter(h -> !h.id().equals(dot)).toList());

        // The figure is still complete but no recipe is found, so nothing is paid out and the clay
        // stays.
        use(ItemStack.EMPTY, false);

        assertEquals(0, carried(CraftBoundItems.HAMMER_HEAD.get()));
        assertEquals(1, table.getClayCount());
    }

    @Test
    void recipeChangeAndBreakingDropTheClayAsPixelStacksOfUpTo64() {
        ClayTableBlockEntity table = table(game, recipe("plate", 3, PLATE));
        ResourceLocation other = recipe("plate2", 3, PLATE);
        // With axis 1, brush 4 and instabuild set, each single-pixel use below fills 16 cells. The
        // five aims are 4 cells apart, so they do not overlap and give 80.
        game.player.getAbilities().instabuild = true;
        command("!axis:1");
        command("!brush:4");
        for (int[] cell : new int[][] {{1, 1}, {5, 1}, {9, 1}, {13, 1}, {1, 5}}) {
            aim(cell[0], cell[1]);
            use(pixels(1), false);
        }
        assertEquals(80, table.getClayCount());

        command("!recipe:" + other);
        // Changing recipe drops the 80 cells as pixel stacks capped at 64: 64, then 16.
        assertEquals(List.of(64, 16), game.level.getDrops().stream().map(ItemStack::getCount).toList());
        assertEquals(0, table.getClayCount());

        // The players still aim at (1, 5) from the loop, so this use refills 16 cells.
        use(pixels(1), false);
        game.breakBlock(POS);
        List<ItemStack> drops = game.level.getDrops();
        // The drop list still holds the earlier 64 and 16, followed by the 16 from breaking the
        // block.
        assertEquals(List.of(64, 16, 16), drops.stream().map(ItemStack::getCount).toList());
        assertTrue(drops.stream().allMatch(s -> s.is(CraftBoundItems.CLAY_PIXEL.get())));
    }

    @Test
    void payloadCommandsSetAxisBrushAndRecipe() {
        ClayTableBlockEntity table = table(game, null);
        ResourceLocation dot = recipe("dot", 3, "#");

        command("!axis:0");
        command("!brush:3");
        command("!recipe:" + dot);

        assertEquals(0, table.getBrushAxis());
        assertEquals(3, table.getBrush());
        assertEquals(dot, table.getSelectedRecipeId());
        // Only the newest message is checked: the brush-direction hint.
        assertEquals("Hold R + mouse wheel to change brush direction", lastMessage());
    }

    @Test
    void payloadRules() {
        ClayTableBlockEntity table = table(game, recipe("dot", 3, "#"));
        // Axis 4 is refused and the default 1 kept, while brush 9 is capped at 4.
        command("!axis:4");
        command("!brush:9");
        assertEquals(1, table.getBrushAxis());
        assertEquals(4, table.getBrush());
        // A non-numeric brush, an unknown command, an unknown recipe id and an unparsable id all
        // leave the brush and the selection unchanged.
        command("!brush:x");
        command("!size:2");
        command("!recipe:craftbound:w8_missing");
        command("!recipe:Not An Id");
        assertEquals(4, table.getBrush());
        assertEquals(ResourceLocation.fromNamespaceAndPath("craftbound", "w8_dot"), table.getSelectedRecipeId());

        // At z 9 the player is out of reach, so even a clearing command is ignored; aim moves the
        // players back to z 2.5.
        game.player.setPos(0.5, 0, 9);
        command("!recipe:");
        assertNotNull(table.getSelectedRecipeId(), "too far away: ignored");
        aim(15, 0);
        command("!recipe:");
        // An empty recipe id clears the selection.
        assertNull(table.getSelectedRecipeId());

        // A figure click aimed at a position without a table must not throw.
        assertDoesNotThrow(() -> PacketDistributor.sendToServer(new ClayFigureClickPayload(POS.east())));
    }

    @Test
    void shippedClayFormingRecipeLoadsFromJsonAndRoundTrips() {
        // Loads the shipped craftbound:clay_hammerhead recipe from the level's recipes.
        ClayFormingRecipe recipe = ClayForming.find(game.level,
                ResourceLocation.fromNamespaceAndPath("craftbound", "clay_hammerhead")).value();

        assertEquals(8, recipe.pixelCount());
        assertEquals(ClayFormingRecipe.DEFAULT_HITS, recipe.requiredHits());
        assertTrue(recipe.result().is(CraftBoundItems.HAMMER_HEAD.get()));
        // Cells (14, 0, 14) and (15, 1, 15) are filled, so the figure spans two layers, while (13,
        // 0, 15) is empty.
        assertTrue(recipe.has(14, 0, 14) && recipe.has(15, 1, 15) && !recipe.has(13, 0, 15));
        Codec<ClayFormingRecipe> codec = ClayFormingRecipe.CODEC.codec();
        // Encoding to JSON and parsing back must give an equal bits array.
        assertArrayEquals(recipe.bits(),
                codec.parse(JsonOps.INSTANCE, codec.encodeStart(JsonOps.INSTANCE, recipe).getOrThrow()).getOrThrow().bits());
    }

    @Test
    void clayFormingJsonRules() {
        Codec<ClayFormingRecipe> codec = ClayFormingRecipe.CODEC.codec();
        String result = "\"result\": {\"id\": \"craftbound:hammerhead\"}";
        String row17 = "#".repeat(17);
        // Each case breaks one rule: a row with no '#', zero required hits, a 17-character row, or
        // 17 layers. Each must make parse throw IllegalArgumentException rather than return an
        // error. The 17-layer case relies on List.toString rendering nCopies as [["#"], ...],
        // which is valid JSON.
        for (String bad : List.of("{\"layers\": [[\"..\"]], " + result + "}",
                "{\"layers\": [[\"#\"]], \"required_hits\": 0, " + result + "}",
                "{\"layers\": [[\"" + row17 + "\"]], " + result + "}",
                "{\"layers\": " + Collections.nCopies(17, List.of("\"#\"")) + ", " + result + "}")) {
            JsonElement json = JsonParser.parseString(bad);
            assertThrows(IllegalArgumentException.class, () -> codec.parse(JsonOps.INSTANCE, json), bad);
        }
        // A missing result comes back as an error result instead of a throw, and one required hit
        // is enough for a valid recipe.
        assertTrue(codec.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"layers\": [[\"#\"]]}")).isError());
        assertFalse(codec.parse(JsonOps.INSTANCE, JsonParser.parseString("{\"layers\": [[\"#\"]], " + result
                + ", \"required_hits\": 1}")).isError());
    }
}
