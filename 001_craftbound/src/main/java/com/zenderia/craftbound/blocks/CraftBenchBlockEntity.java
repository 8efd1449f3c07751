/*
 * Runs a crafting bench whose 16 slots hold tools, a blueprint, a 3x3 assembly grid and a wood
 * input/output pair, and drives two server-side workflows over them. Assembly counts hammer hits
 * against the selected recipe and, once the grid matches and enough hits land, replaces the grid
 * with the result. Pattern cutting takes one unit from the input into woodAttempt and sets one bit
 * of woodMask per cut cell until the mask equals the recipe pattern. Every state change ends in
 * syncToClient, and the update tag is a full save, so clients see items, mask, piece and recipe
 * ids. The Container overrides reset the hit count when grid slots change and clear the assembly
 * recipe when the blueprint slot is emptied.
 */
package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.item.CraftBoundItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Slot layout: 0 to 3 are tools, 4 is the blueprint, 5 to 13 form the assembly grid, 14 and 15 are
 * wood input and output, so INVENTORY_SIZE must stay one past the last slot.
 */
public class CraftBenchBlockEntity extends BlockEntity implements Container {
    public static final int HAMMER_SLOT = 0;
    public static final int SAW_SLOT = 1;
    public static final int KNIFE_SLOT = 2;
    public static final int CHISEL_SLOT = 3;
    public static final int BLUEPRINT_SLOT = 4;
    public static final int ASSEMBLY_START_SLOT = 5;
    public static final int ASSEMBLY_SLOT_COUNT = 9;
    public static final int WOOD_INPUT_SLOT = 14;
    public static final int WOOD_OUTPUT_SLOT = 15;
    public static final int INVENTORY_SIZE = 16;

    /**
     * Fixed-size list whose empty slots hold ItemStack.EMPTY rather than null, so every slot read
     * can call isEmpty directly.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    /**
     * Null means no assembly recipe is chosen, and getSelectedAssemblyRecipe then returns null.
     */
    private ResourceLocation selectedAssemblyRecipeId;
    private ResourceLocation woodRecipeId;
    /**
     * Bit n set means cell n has been cut; zero means no cut yet, which cutWoodCell reads as the
     * cue to take a fresh unit from the input.
     */
    private long woodMask = 0L;
    /**
     * The single unit pulled from the input slot for the piece being cut; it lives outside the
     * slot list, so it is saved under its own tag and dropped or returned separately.
     */
    private ItemStack woodAttempt = ItemStack.EMPTY;

    /** Outcome of one attempt to cut a cell of the wood pattern. */
    public enum WoodCutResult {
        OK, CRAFTED, NO_RECIPE, NO_INPUT, WRONG_INPUT, OUTPUT_FULL, NO_TOOL, ALREADY_CUT
    }

    // Hammer hits counted on the server; the HUD eases the drawn progress toward the target on the client.
    private int assemblyHits = 0;
    /**
     * Client-side drawing state only, never saved; a negative animatedAt marks that no frame has
     * been drawn yet.
     */
    private float animatedProgress = 0f;
    private float animatedAt = -1f;

    public CraftBenchBlockEntity(BlockPos pos, BlockState state) {
        super(CraftBoundBlockEntity.CRAFTBENCH.get(), pos, state);
    }

    public ResourceLocation getSelectedAssemblyRecipeId() {
        return selectedAssemblyRecipeId;
    }

    public void setSelectedAssemblyRecipeId(ResourceLocation id) {
        // Choosing a different id discards the hits counted so far, while re-selecting the same id
        // keeps them.
        if (!Objects.equals(selectedAssemblyRecipeId, id)) assemblyHits = 0;
        selectedAssemblyRecipeId = id;
        syncToClient();
    }

    private static boolean isAssemblyGridSlot(int slot) {
        return slot >= ASSEMBLY_START_SLOT && slot < ASSEMBLY_START_SLOT + ASSEMBLY_SLOT_COUNT;
    }

    // ---- wood cutting (36-cell pattern) --------------------------------

    public ResourceLocation getWoodRecipeId() {
        return woodRecipeId;
    }

    public long getWoodMask() {
        return woodMask;
    }

    public boolean isWoodCellCut(int cell) {
        // Shift binds tighter than the bitwise and, so this tests (woodMask >> cell) & 1; for a
        // mask of 0b1000, cell 3 gives 1 (cut) and cell 2 gives 0.
        return cell >= 0 && cell < WoodWorkingRecipe.CELLS && (woodMask >> cell & 1L) != 0;
    }

    public RecipeHolder<WoodWorkingRecipe> getSelectedWoodRecipe() {
        if (level == null || woodRecipeId == null) return null;
        return WoodWorkingRecipes.find(level, woodRecipeId);
    }

    /** Whether the bench currently has the tool this kind of work needs. */
    public boolean hasWoodTools(String kind) {
        // Stone work needs both hammer and chisel, leather needs the knife, and every other kind,
        // including unknown ones, falls back to the handsaw.
        return switch (kind) {
            case "stone" -> items.get(HAMMER_SLOT).is(CraftBoundItems.IRON_HAMMER.get())
                    && items.get(CHISEL_SLOT).is(CraftBoundItems.CHISEL.get());
            case "leather" -> items.get(KNIFE_SLOT).is(CraftBoundItems.IRON_KNIFE.get());
            default -> items.get(SAW_SLOT).is(CraftBoundItems.HANDSAW.get());
        };
    }

    public ItemStack getWoodAttempt() {
        return woodAttempt;
    }

    /** Clears the cut pattern and discards the piece in progress. */
    public void resetWoodGrid() {
        if (level == null || level.isClientSide) return;
        // Skips the save and block update when there is nothing to clear.
        if (woodMask == 0 && woodAttempt.isEmpty()) return;
        woodMask = 0;
        woodAttempt = ItemStack.EMPTY;
        setChanged();
        syncToClient();
    }

    /** Closes the wood-cutting window: hands back the piece mid-cut and the input/output items. */
    public void closeWoodHud(Player player) {
        if (level == null || level.isClientSide) return;
        // Recorded before the fields are wiped so clients are only updated when something actually
        // changed.
        boolean changed = woodMask != 0 || woodRecipeId != null || !woodAttempt.isEmpty();
        woodMask = 0;
        woodRecipeId = null;
        // giveBack hands over a copy, so the field and slots are replaced with EMPTY afterwards.
        giveBack(player, woodAttempt);
        woodAttempt = ItemStack.EMPTY;
        for (int slot = WOOD_INPUT_SLOT; slot <= WOOD_OUTPUT_SLOT; slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                giveBack(player, stack);
                items.set(slot, ItemStack.EMPTY);
                changed = true;
            }
        }
        if (changed) {
            setChanged();
            syncToClient();
        }
    }

    private static void giveBack(Player player, ItemStack stack) {
        if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack.copy());
    }

    /**
     * Selects the active wood pattern. Refused while a finished piece awaits
     * pickup; switching to another one discards any in-progress piece and
     * starts a fresh grid.
     */
    public boolean selectWoodRecipe(ResourceLocation id) {
        if (level == null || level.isClientSide) return false;
        // While a finished piece sits in the output, the pattern cannot be switched, which keeps
        // that piece tied to its recipe until collected.
        if (!items.get(WOOD_OUTPUT_SLOT).isEmpty()) return false;
        // A null id is allowed and deselects the pattern; a non-null id must resolve to a known
        // recipe.
        if (id != null && WoodWorkingRecipes.find(level, id) == null) return false;
        // Re-selecting the current pattern succeeds without touching the mask or the piece in
        // progress.
        if (Objects.equals(woodRecipeId, id)) return true;
        woodRecipeId = id;
        woodMask = 0;
        // The piece the old pattern's first cut took from the input drops at the bench.
        Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, woodAttempt);
        woodAttempt = ItemStack.EMPTY;
        syncToClient();
        return true;
    }

    /** One attempt to cut the given cell of the selected pattern. */
    public WoodCutResult cutWoodCell(int cell) {
        // Client calls and out-of-range cells are all reported as NO_RECIPE, and nothing changes.
        if (level == null || level.isClientSide || cell < 0 || cell >= WoodWorkingRecipe.CELLS) return WoodCutResult.NO_RECIPE;
        RecipeHolder<WoodWorkingRecipe> holder = getSelectedWoodRecipe();
        if (holder == null) return WoodCutResult.NO_RECIPE;
        if (!items.get(WOOD_OUTPUT_SLOT).isEmpty()) return WoodCutResult.OUTPUT_FULL;

        // While a piece is already being cut, keep cutting it; otherwise one
        // item is taken from the input slot for a new attempt.
        boolean usingInInput = woodMask == 0 || woodAttempt.isEmpty();
        ItemStack source = usingInInput ? items.get(WOOD_INPUT_SLOT) : woodAttempt;
        if (source.isEmpty()) return WoodCutResult.NO_INPUT;
        // The recipe decides from the source stack whether it fits and what it yields; an empty
        // result means the wrong material.
        ItemStack result = WoodWorkingRecipes.resultFor(holder.value(), source);
        if (result.isEmpty()) return WoodCutResult.WRONG_INPUT;
        // Checked after the input so a wrong or missing input is reported first, even on a cell
        // already cut.
        if (isWoodCellCut(cell)) return WoodCutResult.ALREADY_CUT;
        String kind = holder.value().kind();
        if (!hasWoodTools(kind)) return WoodCutResult.NO_TOOL;

        if (usingInInput) {
            // Pull exactly one unit from the input slot as the piece being cut.
            woodAttempt = source.copyWithCount(1);
            // The slot holds this same stack, so shrinking it consumes the unit directly; the slot
            // is then reset to EMPTY once it runs out.
            source.shrink(1);
            if (source.isEmpty()) items.set(WOOD_INPUT_SLOT, ItemStack.EMPTY);
        }
        // Each cut wears the tools needed for this kind of work.
        switch (kind) {
            case "stone" -> {
                ToolWear.damage(items.get(HAMMER_SLOT), level, worldPosition);
                ToolWear.damage(items.get(CHISEL_SLOT), level, worldPosition);
            }
            case "leather" -> ToolWear.damage(items.get(KNIFE_SLOT), level, worldPosition);
            default -> ToolWear.damage(items.get(SAW_SLOT), level, worldPosition);
        }
        // The long literal 1L keeps shifts past 31 correct; with an int 1 the shift amount would
        // wrap, so cell 40 would set bit 8 instead of bit 40.
        woodMask |= 1L << cell;

        // Crafting needs the cut cells to equal the pattern bits exactly; for a pattern 0b101,
        // cutting cell 0 gives 0b001 (OK) and then cell 2 gives 0b101 (CRAFTED).
        if (woodMask == holder.value().pattern()) {
            // Filling the output blocks further cuts and pattern changes until the player takes
            // it.
            items.set(WOOD_OUTPUT_SLOT, result);
            woodMask = 0;
            woodAttempt = ItemStack.EMPTY;
            setChanged();
            syncToClient();
            return WoodCutResult.CRAFTED;
        }
        setChanged();
        syncToClient();
        return WoodCutResult.OK;
    }

    public int getAssemblyHits() {
        return assemblyHits;
    }

    public RecipeHolder<AssemblyRecipe> getSelectedAssemblyRecipe() {
        if (level == null || selectedAssemblyRecipeId == null) return null;
        return AssemblyRecipes.find(level, selectedAssemblyRecipeId);
    }

    /**
     * The drawn fill drops at once when the target falls, otherwise it creeps
     * toward the target at a fixed rate per unit of elapsed time.
     */
    public float getAnimatedProgress(float target, float now) {
        // With progress 0.2 and target 1, a gap of 5 time units raises the fill to 0.2 + 5 * 0.12
        // = 0.8, and the next 5 units cap it at 1.
        final float SPEED = 0.12f;
        // The first call snaps to the target so the bar does not animate up from zero when first
        // shown.
        if (animatedAt < 0) {
            animatedProgress = target;
        } else if (target < animatedProgress) {
            animatedProgress = target;
        } else {
            float dt = Math.max(0f, now - animatedAt);
            animatedProgress = Math.min(target, animatedProgress + dt * SPEED);
        }
        animatedAt = now;
        return animatedProgress;
    }

    public enum HammerResult { NO_RECIPE, MISMATCH, HIT, FINISHED }

    /** One hammer hit on the assembly grid; enough hits on a matching grid craft the selected recipe. */
    public HammerResult hitWithHammer() {
        if (level == null || level.isClientSide) return HammerResult.NO_RECIPE;
        RecipeHolder<AssemblyRecipe> holder = getSelectedAssemblyRecipe();
        if (holder == null) return HammerResult.NO_RECIPE;
        AssemblyRecipe recipe = holder.value();
        AssemblyRecipeInput input = getAssemblyInput();
        // A grid that no longer matches loses all counted hits; the sync is skipped when the count
        // was already zero.
        if (!recipe.matches(input, level)) {
            if (assemblyHits != 0) {
                assemblyHits = 0;
                syncToClient();
            }
            return HammerResult.MISMATCH;
        }
        assemblyHits++;
        // For a recipe needing 3 hits, the first two calls return HIT and the third crafts and
        // returns FINISHED.
        if (assemblyHits >= recipe.requiredHits()) {
            ItemStack result = recipe.assemble(input, level.registryAccess());
            // Whole stacks in all nine grid cells are removed, however many items each one held.
            for (int i = 0; i < ASSEMBLY_SLOT_COUNT; i++) {
                items.set(ASSEMBLY_START_SLOT + i, ItemStack.EMPTY);
            }
            // The result is placed in the center cell of the assembly grid.
            items.set(ASSEMBLY_START_SLOT + 4, result);
            assemblyHits = 0;
            syncToClient();
            return HammerResult.FINISHED;
        }
        syncToClient();
        return HammerResult.HIT;
    }

    private void syncToClient() {
        // Marks the entity dirty on either side, but only the server sends the block update that
        // triggers getUpdatePacket.
        setChanged();
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full saved state, so clients receive the mask, piece and recipe ids along with
        // the items.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public ItemStack getAssemblySlot(int index) {
        // Indexes are relative to the grid (0 to 8); anything outside reads as empty.
        if (index < 0 || index >= ASSEMBLY_SLOT_COUNT) return ItemStack.EMPTY;
        return getItem(ASSEMBLY_START_SLOT + index);
    }

    public void setAssemblyItem(int index, ItemStack stack) {
        if (index < 0 || index >= ASSEMBLY_SLOT_COUNT) return;
        setItem(ASSEMBLY_START_SLOT + index, stack);
    }

    public AssemblyRecipeInput getAssemblyInput() {
        List<ItemStack> stacks = new ArrayList<>(ASSEMBLY_SLOT_COUNT);
        for (int i = 0; i < ASSEMBLY_SLOT_COUNT; i++) {
            // Copies are handed to the recipe so matching and assembling cannot change the stacks
            // in the slots.
            stacks.add(getAssemblySlot(i).copy());
        }
        return new AssemblyRecipeInput(stacks);
    }

    /**
     * Returns the first recipe in getAll order that matches the grid, whatever recipe is currently
     * selected.
     */
    public RecipeHolder<AssemblyRecipe> getMatchingAssemblyRecipe() {
        if (level == null) return null;
        AssemblyRecipeInput input = getAssemblyInput();
        for (RecipeHolder<AssemblyRecipe> holder : AssemblyRecipes.getAll(level)) {
            if (holder.value().matches(input, level)) {
                return holder;
            }
        }
        return null;
    }

    public boolean canCraftAssembly() {
        return getMatchingAssemblyRecipe() != null;
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= INVENTORY_SIZE) return ItemStack.EMPTY;
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= INVENTORY_SIZE || amount <= 0) return ItemStack.EMPTY;
        // Splits up to amount items off the slot, leaving the rest in place.
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) {
            // Taking anything from the grid invalidates the hits counted toward the current
            // arrangement.
            if (isAssemblyGridSlot(slot)) {
                assemblyHits = 0;
            }
            // Only fully emptying the blueprint slot drops the selected recipe; taking part of a
            // stack leaves it.
            if (slot == BLUEPRINT_SLOT && items.get(slot).isEmpty()) {
                resetAssemblyRecipe();
            }
            syncToClient();
        }
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= INVENTORY_SIZE) return ItemStack.EMPTY;
        // Takes the whole stack without a block update unless the blueprint slot was the one
        // emptied.
        ItemStack result = ContainerHelper.takeItem(items, slot);
        if (slot == BLUEPRINT_SLOT && !result.isEmpty()) {
            resetAssemblyRecipe();
            syncToClient();
        }
        return result;
    }


    /**
     * Resets the selected assembly recipe and the hit count once the blueprint
     * slot is empty, and syncs the change to clients.
     */
    public void checkBlueprint() {
        if (level == null || level.isClientSide()) return;
        // Syncs only when there is a selection or hit count left to clear, so repeated calls stay
        // quiet.
        if (items.get(BLUEPRINT_SLOT).isEmpty() && (selectedAssemblyRecipeId != null || assemblyHits != 0)) {
            resetAssemblyRecipe();
            syncToClient();
        }
    }


    private void resetAssemblyRecipe() {
        selectedAssemblyRecipeId = null;
        assemblyHits = 0;
    }

    /** Drops the assembly grid, the piece being cut and the wood input/output items on the floor. */
    public void dropAssemblyItems() {
        if (level == null || level.isClientSide) return;
        // Tools and the blueprint stay in their slots; only the grid, the piece being cut and the
        // wood slots are dropped at the block's center.
        for (int i = 0; i < ASSEMBLY_SLOT_COUNT; i++) {
            ItemStack stack = items.get(ASSEMBLY_START_SLOT + i);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, stack);
                items.set(ASSEMBLY_START_SLOT + i, ItemStack.EMPTY);
            }
        }
        if (!woodAttempt.isEmpty()) {
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, woodAttempt);
            woodAttempt = ItemStack.EMPTY;
        }
        for (int slot = WOOD_INPUT_SLOT; slot <= WOOD_OUTPUT_SLOT; slot++) {
            ItemStack stack = items.get(slot);
            if (!stack.isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, stack);
                items.set(slot, ItemStack.EMPTY);
            }
        }
        // The selected wood and assembly recipes are kept, so work can restart on the same
        // patterns.
        woodMask = 0;
        assemblyHits = 0;
        syncToClient();
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= INVENTORY_SIZE) return;
        ItemStack previous = items.get(slot);
        // The same stack object is stored and then clamped, so the limit below also applies to the
        // stored stack.
        items.set(slot, stack);
        if (isAssemblyGridSlot(slot)) {
            assemblyHits = 0;
        }
        // Only a slot going from filled to empty clears the recipe; replacing one blueprint with
        // another keeps it.
        if (slot == BLUEPRINT_SLOT && stack.isEmpty() && !previous.isEmpty()) {
            resetAssemblyRecipe();
        }
        if (!stack.isEmpty() && stack.getCount() > getMaxStackSize()) {
            stack.setCount(getMaxStackSize());
        }
        syncToClient();
    }

    @Override
    public boolean stillValid(Player player) {
        if (level == null || level.getBlockEntity(worldPosition) != this) return false;
        // 64 is the squared distance, so players farther than 8 blocks from the bench center lose
        // access.
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clearContent() {
        // Also clears the recipe ids, mask and hit count so no progress survives without its
        // items.
        for (int i = 0; i < items.size(); i++) {
            items.set(i, ItemStack.EMPTY);
        }
        selectedAssemblyRecipeId = null;
        woodRecipeId = null;
        woodMask = 0;
        assemblyHits = 0;
        syncToClient();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Written before the extra fields; ContainerHelper saves only non-empty slots.
        ContainerHelper.saveAllItems(tag, items, registries);
        tag.putInt("AssemblyHits", assemblyHits);
        tag.putLong("WoodMask", woodMask);
        if (!woodAttempt.isEmpty()) tag.put("WoodAttempt", woodAttempt.save(registries));
        if (woodRecipeId != null) tag.putString("WoodRecipe", woodRecipeId.toString());
        if (selectedAssemblyRecipeId != null) {
            tag.putString("SelectedAssemblyRecipe", selectedAssemblyRecipeId.toString());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Slots are emptied first because loading fills only the slots present in the tag, so
        // slots emptied since the last save would otherwise keep stale stacks.
        for (int i = 0; i < items.size(); i++) {
            items.set(i, ItemStack.EMPTY);
        }
        ContainerHelper.loadAllItems(tag, items, registries);
        // A missing key reads as 0, and a negative stored count is raised to 0.
        assemblyHits = Math.max(0, tag.getInt("AssemblyHits"));
        woodMask = tag.getLong("WoodMask");
        woodAttempt = tag.contains("WoodAttempt")
                ? ItemStack.parseOptional(registries, tag.getCompound("WoodAttempt"))
                : ItemStack.EMPTY;
        // A malformed stored id parses to null, which leaves no pattern selected.
        woodRecipeId = tag.contains("WoodRecipe")
                ? ResourceLocation.tryParse(tag.getString("WoodRecipe"))
                : null;
        selectedAssemblyRecipeId = tag.contains("SelectedAssemblyRecipe")
                ? ResourceLocation.tryParse(tag.getString("SelectedAssemblyRecipe"))
                : null;
    }
}
