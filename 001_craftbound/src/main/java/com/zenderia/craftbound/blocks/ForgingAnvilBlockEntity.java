/*
 * Keeps a two-slot inventory (slot 0 input, slot 1 output), a hammer-hit counter and the id of a
 * chosen forging recipe. hitWithHammer runs only on the server: it checks the selected recipe
 * against the input and counts a hit, and once hits reach the recipe's requirement, finishRecipe
 * consumes ingredients and merges the assembled result into the output. Changing the input slot or
 * the selected recipe resets hits to zero. Each change marks the entity dirty and sends a block
 * update, so clients get the same fields through the update tag that saveAdditional writes to
 * disk.
 */
package com.zenderia.craftbound.blocks;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

public class ForgingAnvilBlockEntity extends BlockEntity {
    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_SLOT = 1;

    /**
     * Strikes counted toward the selected recipe; reset to 0 on input change, recipe change and
     * completion.
     */
    private int hits = 0;
    /**
     * Null means no recipe is chosen. The id is resolved against the level on each use, so an id
     * with no loaded recipe behaves like no selection.
     */
    private ResourceLocation selectedRecipe = null;

    private final ItemStackHandler inventory = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            // Any input change resets progress, including the extraction done by finishRecipe, so
            // partial hits never carry over to a different stack.
            if (slot == INPUT_SLOT) {
                hits = 0;
            }

            setChanged();
            syncBlock();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Inserts into the output slot are refused here; finishRecipe fills it directly with
            // setStackInSlot.
            return slot == INPUT_SLOT;
        }
    };

    public ForgingAnvilBlockEntity(BlockPos pos, BlockState state) {
        super(CraftBoundBlockEntity.FORGING_ANVIL.get(), pos, state);
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public ItemStack getInputItem() {
        return inventory.getStackInSlot(INPUT_SLOT);
    }

    public ItemStack getOutputItem() {
        return inventory.getStackInSlot(OUTPUT_SLOT);
    }

    public ResourceLocation getSelectedRecipe() {
        return selectedRecipe;
    }

    public void setSelectedRecipe(ResourceLocation recipe_id) {
        // Re-selecting the current id returns early and keeps the accumulated hits; Objects.equals
        // also covers null on either side.
        if (Objects.equals(selectedRecipe, recipe_id)) return;

        selectedRecipe = recipe_id;
        hits = 0;

        setChanged();
        syncBlock();
    }

    public int getProgress() {
        ForgingRecipe recipe = getSelectedRecipeValue();
        if (recipe == null) return 0;

        // Percentage with integer division: 3 hits of 5 gives 300 / 5 = 60, and 2 of 3 gives 66;
        // min caps the value at 100.
        return Math.min(100, hits * 100 / recipe.requiredHits());
    }

    public int getHits() {
        return hits;
    }

    private ForgingRecipe getSelectedRecipeValue() {
        // level is null before the entity is placed in a world, and an unknown id yields an empty
        // Optional, so both give null.
        if (level == null || selectedRecipe == null) return null;

        return ForgingRecipes.get(level, selectedRecipe)
                .map(RecipeHolder::value)
                .orElse(null);
    }

    public boolean hitWithHammer() {
        // Only the server changes state, which then reaches clients through syncBlock.
        if (level == null || level.isClientSide()) {
            return false;
        }

        ForgingRecipe recipe = getSelectedRecipeValue();

        if (recipe == null) {
            return false;
        }

        ItemStack input = getInputItem();

        if (!recipe.matches(new SingleRecipeInput(input), level)) {
            return false;
        }

        ItemStack result = recipe.assemble(new SingleRecipeInput(input), level.registryAccess());

        // The completing strike is refused if the output can't take the result, so hits stay one
        // short instead of reaching the target and stalling. Example: requiredHits 4, hits 3,
        // output holding a different item gives false and hits stays 3.
        if (hits + 1 >= recipe.requiredHits() && !canAcceptResult(result)) {
            return false;
        }

        hits++;

        // finishRecipe resets hits on success, so the counter doesn't stay at the requirement.
        if (hits >= recipe.requiredHits()) {
            finishRecipe(recipe);
        }

        setChanged();
        syncBlock();
        return true;
    }

    /**
     * An empty output accepts any result that fits in one stack. A filled one needs the same item
     * and components, with the combined count within the smaller max stack size: 60 held plus 8
     * with max 64 makes 68, which is refused.
     */
    private boolean canAcceptResult(ItemStack result) {
        ItemStack output = getOutputItem();

        if (result.isEmpty()) return false;
        if (output.isEmpty()) return result.getCount() <= result.getMaxStackSize();

        if (!ItemStack.isSameItemSameComponents(output, result)) return false;

        int maxSize = Math.min(output.getMaxStackSize(), result.getMaxStackSize());
        return output.getCount() + result.getCount() <= maxSize;
    }

    private void finishRecipe(ForgingRecipe recipe) {
        ItemStack input = getInputItem();

        // The input is checked again; a mismatch clears the progress instead of producing output.
        if (!recipe.matches(new SingleRecipeInput(input), level)) {
            hits = 0;
            return;
        }

        ItemStack result = recipe.assemble(new SingleRecipeInput(input), level.registryAccess());
        // If the output is full, this returns without resetting, leaving hits at the target.
        if (!canAcceptResult(result)) return;

        // Extracting from the input fires onContentsChanged for slot 0, which also resets hits and
        // syncs.
        inventory.extractItem(INPUT_SLOT, recipe.ingredientCount(), false);

        ItemStack output = getOutputItem();
        if (output.isEmpty()) {
            inventory.setStackInSlot(OUTPUT_SLOT, result);
        } else {
            // Growing a copy and writing it back with setStackInSlot fires the change notification
            // for the output slot.
            ItemStack updated_output = output.copy();
            updated_output.grow(result.getCount());
            inventory.setStackInSlot(OUTPUT_SLOT, updated_output);
        }

        hits = 0;
        setChanged();
        syncBlock();
    }

    private void syncBlock() {
        if (level != null && !level.isClientSide()) {
            // Sending the update with identical old and new states makes clients request the
            // update packet built below.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_ALL);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Carries the same three fields as saveAdditional so the client copy holds the inventory,
        // hits and selection.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt("Hits", hits);
        tag.put("Inventory", inventory.serializeNBT(registries));

        if (selectedRecipe != null) {
            tag.putString("SelectedRecipe", selectedRecipe.toString());
        }

        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet's payload comes from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        super.onDataPacket(connection, packet, registries);

        CompoundTag tag = packet.getTag();
        if (tag != null) {
            // The client applies the packet through the same parser used for loading from disk.
            loadAdditional(tag, registries);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        tag.putInt("Hits", hits);
        tag.put("Inventory", inventory.serializeNBT(registries));

        if (selectedRecipe != null) {
            tag.putString("SelectedRecipe", selectedRecipe.toString());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        // A missing key reads as 0, and negative stored values are clamped to 0.
        hits = Math.max(0, tag.getInt("Hits"));

        if (tag.contains("Inventory")) {
            inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        }

        // tryParse returns null for a malformed id, so bad data clears the selection instead of
        // throwing.
        selectedRecipe =  tag.contains("SelectedRecipe") ? ResourceLocation.tryParse(tag.getString("SelectedRecipe")) : null;
    }
}
