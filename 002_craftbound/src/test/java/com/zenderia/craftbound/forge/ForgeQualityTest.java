/*
 * Covers the forge quality data component on item stacks. Quality values on parts placed in a
 * craft bench carry over, combined, to the assembled result. The component is registered under
 * craftbound:forge_quality and survives both saving and network encoding. Tooltips show it beneath
 * the item name.
 */
package com.zenderia.craftbound.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenderia.craftbound.blocks.AssemblyRecipe;
import com.zenderia.craftbound.blocks.CraftBenchBlockEntity;
import com.zenderia.craftbound.blocks.CraftBoundBlocks;
import com.zenderia.craftbound.blocks.SelectAssemblyRecipePayload;
import com.zenderia.craftbound.item.CraftBoundItems;

import host.Game;
import host.Launcher;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class ForgeQualityTest {
    private final Game game = Launcher.start();

    /**
     * Builds a hammer head with the given quality, which may be negative.
     */
    private static ItemStack head(int quality) {
        ItemStack head = new ItemStack(CraftBoundItems.HAMMER_HEAD.get());
        head.set(CraftBoundComponents.FORGE_QUALITY, quality);
        return head;
    }

    @Test
    void benchAssemblyOfQualityPartsCarriesTheirCombinedQuality() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("craftbound", "quality_test_chisel");
        // Five entries cover cells 0 to 4; only cells 3 and 4 of the middle row need hammer heads.
        game.addRecipes(List.of(new RecipeHolder<>(id, new AssemblyRecipe(List.of(Ingredient.EMPTY, Ingredient.EMPTY,
                Ingredient.EMPTY, Ingredient.of(CraftBoundItems.HAMMER_HEAD.get()), Ingredient.of(CraftBoundItems.HAMMER_HEAD.get())),
                new ItemStack(CraftBoundItems.CHISEL.get()), 1))));
        BlockPos owner = new BlockPos(1, 0, 0);
        // The bench's second half sits at the origin, west of the owner at x 1.
        game.place(BlockPos.ZERO, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        game.place(owner, CraftBoundBlocks.CRAFTBENCH2.get(), Direction.NORTH);
        PacketDistributor.sendToServer(new SelectAssemblyRecipePayload(owner, id.toString()));
        for (int cell = 3; cell <= 4; cell++) {
            game.hold(head(cell == 3 ? 20 : -10));
            // Cells step by 0.35 in both x and z from (1.34, 0.88): cell 3 is at (1.34, 0.53) on
            // the owner and cell 4 at (0.99, 0.53), which falls in the west half.
            double x = 1.34 - 0.35 * (cell % 3), z = 0.88 - 0.35 * (cell / 3);
            game.use(BlockPos.containing(x, 0, z), Direction.UP, new Vec3(x, 0.75, z));
        }
        game.sneak(true);
        game.hold(new ItemStack(CraftBoundItems.IRON_HAMMER.get()));
        game.use(owner);

        ItemStack chisel = ((CraftBenchBlockEntity) game.level.getBlockEntity(owner)).getAssemblySlot(4);
        assertTrue(chisel.is(CraftBoundItems.CHISEL.get()));
        // Qualities 20 and -10 combine to 10, equal to their sum, and the chisel's maximum
        // durability with that quality is pinned at 660.
        assertEquals(10, ForgeQuality.get(chisel));
        assertEquals(660, chisel.getMaxDamage());
    }

    @Test
    void forgeQualityIsARegisteredComponentThatIsSavedAndSynced() {
        assertSame(CraftBoundComponents.FORGE_QUALITY.get(),
                BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.fromNamespaceAndPath("craftbound", "forge_quality")));
        ItemStack part = head(30);
        // Saving and then ItemStack.parse is the disk round trip; STREAM_CODEC encode and decode
        // below is the network one.
        assertEquals(30, ForgeQuality.get(ItemStack.parse(game.level.registryAccess(), part.save(game.level.registryAccess())).orElseThrow()));
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), game.level.registryAccess());
        ItemStack.STREAM_CODEC.encode(buf, part);
        assertEquals(30, ForgeQuality.get(ItemStack.STREAM_CODEC.decode(buf)));
    }

    @Test
    void tooltipShowsTheQualityUnderTheNameOfStacksThatCarryIt() {
        List<Component> lines = new ArrayList<>(List.of(Component.literal("Hammerhead"), Component.literal("more")));
        // The quality line is inserted at index 1, right under the name and ahead of "more", and a
        // negative value is coloured red.
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(head(-10), lines));
        assertEquals("Forge quality: -10%", lines.get(1).getString());
        assertEquals((int) ChatFormatting.RED.getColor(), lines.get(1).getStyle().getColor().getValue());

        List<Component> plain = new ArrayList<>(List.of(Component.literal("Hammerhead")));
        // A stack without the component gets no added line.
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(CraftBoundItems.HAMMER_HEAD.get()), plain));
        assertEquals(1, plain.size());
    }
}
