/*
 * Drives the clay table's client side through the test host: the recipe picker opened by a plain
 * use, with its brush, reset, scroll and search controls, the rules that close it, the
 * R-plus-wheel brush plane cycle, the use key aimed at the figure, and what the block entity
 * renderer draws. Helpers from ClayTableTest place the table, add recipes and aim the player, and
 * PacketDistributor.SENT is cleared before each action so assertions see only the payloads that
 * action sent.
 */
package com.zenderia.craftbound.blocks;

import static com.zenderia.craftbound.blocks.ClayTableTest.POS;
import static com.zenderia.craftbound.blocks.ClayTableTest.aim;
import static com.zenderia.craftbound.blocks.ClayTableTest.recipe;
import static com.zenderia.craftbound.blocks.ClayTableTest.table;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;

import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClayTableClientTest {
    /**
     * Each test method gets its own instance, and with it a freshly started game.
     */
    private final Game game = Launcher.start();

    @AfterEach
    void releaseKeys() {
        // HELD_KEYS is static, so R added by a test would otherwise stay held in the next one.
        InputConstants.HELD_KEYS.remove(InputConstants.KEY_R);
    }

    /** Seven recipes w8_clay_1..7 of 1..7 pixels beside the shipped 8-pixel one; a plain use opens the picker. */
    private ClayTableBlockEntity openPicker() {
        for (int i = 1; i <= 7; i++) recipe(game, "clay_" + i, 3, "#".repeat(i));
        ClayTableBlockEntity table = table(game, null);
        game.hold(ItemStack.EMPTY);
        game.use(POS);
        // Clearing after the use drops anything sent while opening, leaving tests only their own
        // payloads.
        PacketDistributor.SENT.clear();
        return table;
    }

    /**
     * Keeps only the pixel-count badges, in the order they are drawn.
     */
    private List<String> badges() {
        return game.render(0, 0).strings.stream().filter(s -> s.endsWith(" px")).toList();
    }

    /**
     * Reports whether a handler cancelled the event, that is, whether the mod took the wheel step
     * for itself.
     */
    private boolean scrollWheel(double amount) {
        PacketDistributor.SENT.clear();
        return NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0, amount)).isCanceled();
    }

    /**
     * true posts the use key and false the attack key; the result tells whether the mod consumed
     * the press.
     */
    private boolean useKey(boolean use) {
        PacketDistributor.SENT.clear();
        return NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(use)).isCanceled();
    }

    @Test
    void plainUseOpensThePickerAndPickingARecipeSelectsItAndCloses() {
        ClayTableBlockEntity table = openPicker();
        assertInstanceOf(ClayTableScreen.class, game.minecraft.screen);

        // This point selects w8_clay_1, the row listed second after the shipped 8-pixel recipe.
        game.click(200, 105);

        // One payload carries the '!recipe:' command with the full id; the table's selection
        // changes and the picker closes.
        assertEquals(List.of(new ClayTablePayload(POS, "!recipe:craftbound:w8_clay_1")), PacketDistributor.SENT);
        assertEquals("craftbound:w8_clay_1", table.getSelectedRecipeId().toString());
        assertNull(game.minecraft.screen);
    }

    @Test
    void brushButtonAndResetChangeTheTableAndKeepThePickerOpen() {
        ClayTableBlockEntity table = openPicker();
        // A recipe is selected first by sending the payload directly, so the reset afterwards has
        // something to clear.
        PacketDistributor.sendToServer(new ClayTablePayload(POS, "!recipe:craftbound:w8_clay_2"));
        PacketDistributor.SENT.clear();

        // The first click picks brush 3 and the second is reset, which sends '!recipe:' with
        // nothing after it and clears the selection.
        game.click(227, 215);
        game.click(300, 215);

        assertEquals(List.of(new ClayTablePayload(POS, "!brush:3"), new ClayTablePayload(POS, "!recipe:")),
                PacketDistributor.SENT);
        assertEquals(3, table.getBrush());
        assertNull(table.getSelectedRecipeId());
        assertInstanceOf(ClayTableScreen.class, game.minecraft.screen);
    }

    @Test
    void wheelScrollsAndSearchFiltersTheList() {
        openPicker();
        // Six of the eight recipes fit at once.
        assertEquals(List.of("8 px", "1 px", "2 px", "3 px", "4 px", "5 px"), badges());

        // One step down shifts the window by one row; five more only reach rows 2 to 7, so with
        // eight entries and six rows the offset stops at 2.
        game.scroll(200, 100, -1);
        assertEquals(List.of("1 px", "2 px", "3 px", "4 px", "5 px", "6 px"), badges());
        for (int i = 0; i < 5; i++) game.scroll(200, 100, -1);
        assertEquals(List.of("2 px", "3 px", "4 px", "5 px", "6 px", "7 px"), badges());

        // Clicking the search box before typing is what lets the text filter the list down to one
        // recipe.
        game.click(150, 70);
        game.type("clay_7");
        assertEquals(List.of("7 px"), badges());
    }

    @Test
    void pickerClosesBeyondEightBlocksOrWhenTheTableIsGone() {
        openPicker();
        // After one tick in place the picker is still open, so the close that follows comes from
        // the move.
        game.tick(1);
        assertInstanceOf(ClayTableScreen.class, game.minecraft.screen);
        game.localPlayer.setPos(0.5, 0, 9);
        game.tick(1);
        assertNull(game.minecraft.screen);

        // The picker is reopened near the table, then breaking the table must close it within one
        // tick.
        game.localPlayer.setPos(0.5, 0, 3.5);
        game.use(POS);
        game.breakBlock(POS);
        game.tick(1);
        assertNull(game.minecraft.screen);
    }

    @Test
    void rHeldWithTheWheelOnATableCyclesTheBrushPlane() {
        ClayTableBlockEntity table = table(game, null);
        // The crosshair rests on the table's top face.
        game.minecraft.hitResult = new BlockHitResult(POS.getCenter(), Direction.UP, POS, false);
        InputConstants.HELD_KEYS.add(InputConstants.KEY_R);

        // With R held, one step up is consumed, sends '!axis:0', sets axis 0 and tells the player
        // the side plane.
        assertTrue(scrollWheel(1));

        assertEquals(List.of(new ClayTablePayload(POS, "!axis:0")), PacketDistributor.SENT);
        assertEquals(0, table.getBrushAxis());
        assertEquals("Brush plane: side (left-right)", game.localPlayer.messages.get(0).getString());
    }

    @Test
    void brushPlaneScrollRules() {
        ClayTableBlockEntity table = table(game, null);
        game.minecraft.hitResult = new BlockHitResult(POS.getCenter(), Direction.UP, POS, false);
        // Each check adds one condition: without R, aimed at the block east of the table, or with
        // a screen open, the wheel is not consumed and the axis stays at 2.
        assertFalse(scrollWheel(1), "R not held");
        InputConstants.HELD_KEYS.add(InputConstants.KEY_R);
        game.minecraft.hitResult = new BlockHitResult(POS.getCenter(), Direction.UP, POS.east(), false);
        assertFalse(scrollWheel(1), "not looking at a table");
        game.minecraft.hitResult = new BlockHitResult(POS.getCenter(), Direction.UP, POS, false);
        game.use(POS);
        assertFalse(scrollWheel(1), "a screen is open");
        assertEquals(2, table.getBrushAxis());

        // Three steps down bring axis 2 back to 2, so the axis wraps over three values.
        game.minecraft.setScreen(null);
        assertTrue(scrollWheel(-1));
        assertTrue(scrollWheel(-1));
        assertTrue(scrollWheel(-1));
        assertEquals(2, table.getBrushAxis(), "three steps down wrap around");
    }

    @Test
    void useKeyAimedAtTheFigureSendsAFigureClickThatPlacesClay() {
        // The bar recipe's '##' pattern gives the table a two-cell figure, and the player holds
        // two clay pixels.
        ClayTableBlockEntity table = table(game, recipe(game, "bar", 3, "##"));
        ItemStack held = new ItemStack(CraftBoundItems.CLAY_PIXEL.get(), 2);
        game.hold(held);
        aim(game, 2.5, 15, 0);

        // The press is consumed, sends one figure click, places clay at 15,0,0 and takes one pixel
        // from the held stack.
        assertTrue(useKey(true));

        assertEquals(List.of(new ClayFigureClickPayload(POS)), PacketDistributor.SENT);
        assertTrue(table.hasClay(15, 0, 0));
        assertEquals(1, held.getCount());
    }

    @Test
    void useKeyRules() {
        table(game, recipe(game, "bar", 3, "##"));
        game.hold(new ItemStack(CraftBoundItems.CLAY_PIXEL.get(), 2));
        aim(game, 2.5, 15, 0);
        // Each case below must leave the press unconsumed; the messages name what blocks it.
        assertFalse(useKey(false), "attack key");
        game.minecraft.hitResult = new BlockHitResult(new Vec3(0.5, 1, 0.9), Direction.UP, POS, false);
        assertFalse(useKey(true), "the crosshair is on the table");
        BlockPos wall = new BlockPos(0, 1, 1);
        game.minecraft.hitResult = new BlockHitResult(new Vec3(0.5, 1.62, 1.8), Direction.SOUTH, wall, false);
        assertFalse(useKey(true), "a nearer block hides the figure");
        game.minecraft.hitResult = null;
        game.hold(ItemStack.EMPTY);
        assertFalse(useKey(true), "nothing to do with an empty hand on an unfinished figure");
        game.sneak(true);
        // The player sneaks with an empty hand and aims from x 7.5.
        aim(game, 7.5, 15, 0);
        assertFalse(useKey(true), "the table is beyond the 6-block scan");
        assertTrue(PacketDistributor.SENT.isEmpty());
    }

    @Test
    void rendererDrawsClayTemplateBrushOutlineButtonHighlightAndPickupLabel() {
        table(game, recipe(game, "bar", 3, "##"));
        game.hold(new ItemStack(CraftBoundItems.CLAY_PIXEL.get(), 2));
        aim(game, 2.5, 15, 0);
        // One pixel is placed at cell 15; the aim then moves to cell 14 and the crosshair to the
        // table's north face.
        game.use(POS);
        aim(game, 2.5, 14, 0);
        game.minecraft.hitResult = new BlockHitResult(new Vec3(0.625, 1.15, 0.0125), Direction.NORTH, POS, false);
        ClayTableRenderer renderer = (ClayTableRenderer) game.mod.renderers().get(CraftBoundBlockEntity.CLAY_TABLE.get())
                .create(new BlockEntityRendererProvider.Context());
        ClayTableBlockEntity table = (ClayTableBlockEntity) game.clientLevel.getBlockEntity(POS);

        MultiBufferSource.Counting buffers = new MultiBufferSource.Counting();
        renderer.render(table, 0, new PoseStack(), buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        // Vertex counts per render type: 24 is one cube of six four-vertex faces, 20 is five such
        // faces, and 4 * 24 is four boxes of 24 vertices each.
        assertEquals(24, buffers.count("entity_cutout_no_cull"), "one clay voxel, six faces");
        assertEquals(20, buffers.count("entity_translucent"), "the missing cell, its face on the clay hidden");
        assertEquals(4 * 24, buffers.count("lines"), "button (two boxes), brush outline, the cell to fill");

        // After a second use the font batch, cleared first, must hold only the pickup label.
        game.use(POS);
        game.minecraft.font.batchStrings.clear();
        renderer.render(table, 0, new PoseStack(), new MultiBufferSource.Counting(), LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY);
        assertEquals(List.of("Right click to pick up"), game.minecraft.font.batchStrings);
    }
}
