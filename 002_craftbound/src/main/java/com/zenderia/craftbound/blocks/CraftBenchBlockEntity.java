/*
 * Implements a crafting bench block entity that holds sixteen item slots and runs two crafts.
 * Assembly: a blueprint-selected recipe is struck with a hammer until the nine-slot grid has taken
 * enough hits, then the output is placed in the grid. Wood cutting: an input item is cut cell by
 * cell on a grid until the bitmask of cut cells equals the recipe pattern. Both crafts change
 * state only on the server, and each change goes through syncToClient. That method marks the
 * entity dirty and sends the full saved tag to clients, and loadAdditional rebuilds every field
 * from that tag.
 */
package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.forge.ForgeQuality;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CraftBenchBlockEntity extends BlockEntity implements Container {
    /**
     * Slot layout: tools in slots 0–3, blueprint in 4, the assembly grid in 5–13 (nine slots
     * starting at 5), then wood input 14 and wood output 15, for sixteen in all.
     */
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

    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    /**
     * Null means no assembly recipe is selected; it is cleared when the blueprint slot empties or
     * the last repeat finishes.
     */
    private ResourceLocation selectedAssemblyRecipeId;
    private ResourceLocation woodRecipeId;
    /**
     * Bitset of cut cells, bit n set when cell n is cut; for example, cutting cells 0 and 2 gives
     * 0b101 = 5.
     */
    private long woodMask;
    /**
     * The single item taken from the input by the first cut of a pattern; it stays here until the
     * pattern completes or is abandoned.
     */
    private ItemStack woodAttempt = ItemStack.EMPTY;

    /** Результат клика по клетке в HUD рубки. */
    public enum WoodCutResult { OK, CRAFTED, NO_RECIPE, NO_INPUT, WRONG_INPUT, OUTPUT_FULL, NO_TOOL, ALREADY_CUT }
    /** Флаг «крафт закончен — результат ждёт забора». */
    private boolean assemblyResultReady;

    /** Сколько раз ещё повторить выбранный рецепт. */
    private int assemblyRepeat = 1;
    /** Сколько крафтов выполнено. */
    private int assemblyCrafts = 0;
    /**
     * Hammer hits on the current recipe; reset to 0 on any grid change, recipe change, mismatch or
     * finished craft.
     */
    private int assemblyHits;
    /** Состояние плавной анимации HUD-прогресса. */
    private float animatedProgress = 0.0F;
    /**
     * A negative value marks that no frame has been animated yet, so the first call jumps straight
     * to the target.
     */
    private float animatedAt = -1.0F;

    /**
     * Outcome of hitWithHammer; NO_RECIPE is also returned when called on the client.
     */
    public enum HammerResult {
        NO_RECIPE,
        MISMATCH,
        HIT,
        FINISHED
    }

    public CraftBenchBlockEntity(BlockPos pos, BlockState state) {
        super(CraftBoundBlockEntity.CRAFTBENCH.get(), pos, state);
    }

    public ResourceLocation getSelectedAssemblyRecipeId() {
        return selectedAssemblyRecipeId;
    }

    public int getAssemblyRepeat() { return assemblyRepeat; }
    public int getAssemblyCrafts() { return assemblyCrafts; }

    public void setAssemblyRepeat(int repeat) {
        // Clamped to 1–64, so 100 becomes 64 and 0 or a negative value becomes 1.
        this.assemblyRepeat = Math.max(1, Math.min(64, repeat));
        setChanged();
        syncToClient();
    }

    /** Завершение одного крафта: счётчик крафтов и остаток повторов. */
    private void finishAssemblyCraft() {
        assemblyCrafts++;
        // With repeat 3, one craft leaves 2 and the recipe stays selected; with repeat 1 it drops
        // to 0, so the repeat resets to 1 and the recipe and hits are cleared.
        assemblyRepeat--;
        if (assemblyRepeat <= 0) { assemblyRepeat = 1; selectedAssemblyRecipeId = null; assemblyHits = 0; }
        setChanged();
        syncToClient();
    }

    public void setSelectedAssemblyRecipeId(ResourceLocation recipeId) {
        // Hits are reset only when the recipe actually changes, so reselecting the same recipe
        // keeps the hammer progress.
        if (!Objects.equals(this.selectedAssemblyRecipeId, recipeId)) {
            assemblyHits = 0;
        }
        if (recipeId == null) assemblyRepeat = 1;
        this.selectedAssemblyRecipeId = recipeId;
        syncToClient();
    }

    private static boolean isAssemblyGridSlot(int slot) {
        // Slots 5 through 13, which are the nine grid slots.
        return slot >= ASSEMBLY_START_SLOT && slot < WOOD_INPUT_SLOT;
    }

    public ResourceLocation getWoodRecipeId() { return this.woodRecipeId; }
    public long getWoodMask() { return this.woodMask; }

    public boolean isWoodCellCut(int cell) {
        // Bits outside 0..CELLS-1 are never tested, so an out-of-range cell reads as uncut.
        return cell >= 0 && cell < WoodWorkingRecipe.CELLS && ((this.woodMask >> cell) & 1L) != 0L;
    }

    public RecipeHolder<WoodWorkingRecipe> getSelectedWoodRecipe() {
        return this.level == null || this.woodRecipeId == null ? null : WoodWorkingRecipes.find(this.level, this.woodRecipeId);
    }

    /** Годится ли в слоте инструмент под эту рубку: молот+стамеска / нож / пила. */
    public boolean hasWoodTools(String kind) {
        // Kind "stone" needs both the iron hammer and the chisel, "leather" needs the iron knife,
        // and any other kind falls through to the handsaw.
        return switch (kind) {
            case "stone" -> this.items.get(HAMMER_SLOT).is(CraftBoundItems.IRON_HAMMER.get())
                    && this.items.get(CHISEL_SLOT).is(CraftBoundItems.CHISEL.get());
            case "leather" -> this.items.get(KNIFE_SLOT).is(CraftBoundItems.IRON_KNIFE.get());
            default -> this.items.get(SAW_SLOT).is(CraftBoundItems.HANDSAW.get());
        };
    }

    public ItemStack getWoodAttempt() { return this.woodAttempt; }

    public void resetWoodGrid() {
        if (this.level == null || this.level.isClientSide) return;
        // Skips the update when nothing is cut, so no packet is sent; the partially cut item is
        // discarded here, not returned to anyone.
        if (this.woodMask == 0 && this.woodAttempt.isEmpty()) return;
        this.woodMask = 0;
        this.woodAttempt = ItemStack.EMPTY;
        setChanged(); syncToClient();
    }

    /** Закрыл HUD — всё обрабатываемое возвращается игроку. */
    public void closeWoodHud(net.minecraft.world.entity.player.Player player) {
        if (this.level == null || this.level.isClientSide) return;
        // Tracks whether any state existed, so a sync is sent only when something actually
        // changed.
        boolean changed = this.woodMask != 0 || this.woodRecipeId != null || !this.woodAttempt.isEmpty();
        this.woodMask = 0;
        this.woodRecipeId = null;
        giveBack(player, this.woodAttempt);
        this.woodAttempt = ItemStack.EMPTY;
        for (int slot = WOOD_INPUT_SLOT; slot <= WOOD_OUTPUT_SLOT; slot++) {
            ItemStack stack = this.items.get(slot);
            if (!stack.isEmpty()) {
                giveBack(player, stack);
                this.items.set(slot, ItemStack.EMPTY);
                changed = true;
            }
        }
        if (changed) { this.setChanged(); syncToClient(); }
    }

    private static void giveBack(net.minecraft.world.entity.player.Player player, ItemStack stack) {
        // A copy is placed, so the caller's stack is left as it was and is cleared separately.
        if (!stack.isEmpty()) player.getInventory().placeItemBackInInventory(stack.copy());
    }

    /** Выбор рубки для HUD. Только пока выходной слот пуст. */
    public boolean selectWoodRecipe(ResourceLocation recipeId) {
        if (this.level == null || this.level.isClientSide) return false;
        // A new pattern cannot be chosen while a finished piece still sits in the output slot.
        if (!this.items.get(WOOD_OUTPUT_SLOT).isEmpty()) return false;
        if (recipeId != null && WoodWorkingRecipes.find(this.level, recipeId) == null) return false;
        // Reselecting the current recipe keeps the cut mask and the attempt, so progress is not
        // lost.
        if (Objects.equals(this.woodRecipeId, recipeId)) return true;
        this.woodRecipeId = recipeId;
        this.woodMask = 0;
        // The piece the old pattern's first cut took from the input drops at the bench.
        net.minecraft.world.Containers.dropItemStack(this.level, this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.5, this.worldPosition.getZ() + 0.5, this.woodAttempt);
        this.woodAttempt = ItemStack.EMPTY;
        syncToClient();
        return true;
    }

    /** Рубка по сетке: первый срез забирает 1 предмет из входного слота; когда маска совпала с узором — результат. */
    public WoodCutResult cutWoodCell(int cell) {
        // Client calls and cells outside the grid are reported as NO_RECIPE rather than getting a
        // separate result.
        if (this.level == null || this.level.isClientSide || cell < 0 || cell >= WoodWorkingRecipe.CELLS) return WoodCutResult.NO_RECIPE;
        RecipeHolder<WoodWorkingRecipe> recipe = getSelectedWoodRecipe();
        if (recipe == null) return WoodCutResult.NO_RECIPE;
        if (!this.items.get(WOOD_OUTPUT_SLOT).isEmpty()) return WoodCutResult.OUTPUT_FULL;

        // An attempt is in progress only if cells are cut and the taken item still exists;
        // otherwise the next cut starts fresh from the input slot.
        boolean inAttempt = this.woodMask != 0 && !this.woodAttempt.isEmpty();
        ItemStack inputStack = this.items.get(WOOD_INPUT_SLOT);
        ItemStack source = inAttempt ? this.woodAttempt : inputStack;
        if (source.isEmpty()) return WoodCutResult.NO_INPUT;

        // The result is computed before the mask check so that a wrong input is reported even for
        // an already cut cell.
        ItemStack possibleResult = WoodWorkingRecipes.resultFor(recipe.value(), source);
        if (possibleResult.isEmpty()) return WoodCutResult.WRONG_INPUT;
        if (isWoodCellCut(cell)) return WoodCutResult.ALREADY_CUT;

        String kind = recipe.value().kind();
        if (!hasWoodTools(kind)) return WoodCutResult.NO_TOOL;

        // Only the first cut of a pattern consumes an input item, and it takes exactly one; later
        // cuts work on woodAttempt.
        if (!inAttempt) {
            this.woodAttempt = inputStack.copyWithCount(1);
            inputStack.shrink(1);
            if (inputStack.isEmpty()) this.items.set(WOOD_INPUT_SLOT, ItemStack.EMPTY);
        }

        // Each successful cut wears the tools for that kind; stone cuts damage both the hammer and
        // the chisel.
        switch (kind) {
            case "stone" -> {
                ToolWear.damage(this.items.get(HAMMER_SLOT), this.level, this.worldPosition);
                ToolWear.damage(this.items.get(CHISEL_SLOT), this.level, this.worldPosition);
            }
            case "leather" -> ToolWear.damage(this.items.get(KNIFE_SLOT), this.level, this.worldPosition);
            default -> ToolWear.damage(this.items.get(SAW_SLOT), this.level, this.worldPosition);
        }

        this.woodMask |= 1L << cell;
        // The mask must equal the pattern exactly, so a cell cut outside the pattern leaves an
        // extra bit and the mask cannot match until the grid is reset or the recipe changes.
        if (this.woodMask == recipe.value().pattern()) {
            this.items.set(WOOD_OUTPUT_SLOT, possibleResult);
            this.woodMask = 0;
            this.woodAttempt = ItemStack.EMPTY;
            setChanged(); syncToClient();
            return WoodCutResult.CRAFTED;
        }

        setChanged();
        syncToClient();
        return WoodCutResult.OK;
    }

    public boolean isAssemblyResultReady() {
        // Slot 9 is grid index 4 of 0–8, where hitWithHammer puts the output; the flag counts only
        // while that slot still holds something.
        return this.assemblyResultReady && !this.items.get(9).isEmpty();
    }

    public boolean takeAssemblyResult(Player player) {
        if (this.level == null || this.level.isClientSide || !isAssemblyResultReady()) return false;

        ItemStack result = this.items.get(9).copy();
        this.items.set(9, ItemStack.EMPTY);
        this.assemblyResultReady = false;
        // If the inventory cannot take the result, it is dropped at the player instead.
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }

        // Collecting the result counts as one craft and uses up one repeat.
        finishAssemblyCraft();
        setChanged();
        syncToClient();
        return true;
    }
    public int getAssemblyHits() {
        return this.assemblyHits;
    }

    public RecipeHolder<AssemblyRecipe> getSelectedAssemblyRecipe() {
        if (this.level == null || this.selectedAssemblyRecipeId == null) {
            return null;
        }
        return AssemblyRecipes.find(this.level, this.selectedAssemblyRecipeId);
    }

    /**
     * HUD-прогресс движется плавно: рост догоняет цель со скоростью 0.12 за единицу времени, спад — мгновенно.
     */
    public float getAnimatedProgress(float target, float gameTime) {
        // Example: progress 0.2, target 1.0 and a gameTime step of 2 gives 0.2 + 2 × 0.12 = 0.44;
        // a target below the current value is taken at once.
        if (this.animatedAt < 0F) {
            this.animatedProgress = target;                       // первый кадр — без анимации
        } else if (target < this.animatedProgress) {
            this.animatedProgress = target;                       // сброс — мгновенно
        } else {
            // A negative time step, such as a clock reset, is treated as zero, so progress never
            // moves backwards by animation.
            float dt = Math.max(0F, gameTime - this.animatedAt);
            this.animatedProgress = Math.min(target, this.animatedProgress + dt * 0.12F);
        }
        this.animatedAt = gameTime;
        return this.animatedProgress;
    }

    public HammerResult hitWithHammer() {
        if (this.level == null || this.level.isClientSide) {
            return HammerResult.NO_RECIPE;
        }

        RecipeHolder<AssemblyRecipe> holder = getSelectedAssemblyRecipe();
        if (holder == null) {
            return HammerResult.NO_RECIPE;
        }

        AssemblyRecipe recipe = holder.value();
        AssemblyRecipeInput input = getAssemblyInput();
        if (!recipe.matches(input, this.level)) {
            // A grid that no longer matches loses all its hits, and a sync is sent only if there
            // were hits to clear.
            if (this.assemblyHits != 0) {
                this.assemblyHits = 0;
                syncToClient();
            }
            return HammerResult.MISMATCH;
        }

        this.assemblyHits++;
        if (this.assemblyHits >= recipe.requiredHits()) {
            // The input passed here is a copy of the grid, so assembling does not touch the real
            // slots.
            ItemStack result = recipe.assemble(input, this.level.registryAccess());
            // Качество результата считается по деталям из сетки сборки.
            List<ItemStack> parts = new ArrayList<>();
            // The parts list holds the live grid stacks, so quality must be applied before the
            // loop below empties the grid.
            for (int i = 0; i < CraftBenchBlockEntity.ASSEMBLY_SLOT_COUNT; i++) parts.add(this.items.get(CraftBenchBlockEntity.ASSEMBLY_START_SLOT + i));
            ForgeQuality.applyAssembled(result, parts);
            for (int i = 0; i < CraftBenchBlockEntity.ASSEMBLY_SLOT_COUNT; i++) this.items.set(CraftBenchBlockEntity.ASSEMBLY_START_SLOT + i, ItemStack.EMPTY);
            // Результат кладётся в центральную клетку сетки сборки.
            this.items.set(9, result);
            this.assemblyResultReady = true;
            this.assemblyHits = 0;
            syncToClient();
            return HammerResult.FINISHED;
        }

        syncToClient();
        return HammerResult.HIT;
    }

    /** Синк для HUD: прогресс и результат должны быть видны клиенту. */
    private void syncToClient() {
        this.setChanged();
        if (this.level != null && !this.level.isClientSide) {
            BlockState state = this.getBlockState();
            // Asks the server to send this block's update, so clients receive the packet built by
            // getUpdatePacket.
            this.level.sendBlockUpdated(this.worldPosition, state, state, 3);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag is the full save data, so clients receive the items, hits, masks and
        // recipe ids through loadAdditional.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public ItemStack getAssemblySlot(int slot) {
        // Index is relative to the grid (0–8); anything outside gives an empty stack instead of an
        // exception.
        if (slot < 0 || slot >= ASSEMBLY_SLOT_COUNT) {
            return ItemStack.EMPTY;
        }
        return this.getItem(ASSEMBLY_START_SLOT + slot);
    }

    public void setAssemblyItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= ASSEMBLY_SLOT_COUNT) {
            return;
        }
        this.setItem(ASSEMBLY_START_SLOT + slot, stack);
    }

    public AssemblyRecipeInput getAssemblyInput() {
        List<ItemStack> input = new ArrayList<>(ASSEMBLY_SLOT_COUNT);
        for (int slot = 0; slot < ASSEMBLY_SLOT_COUNT; slot++) {
            // Copies are used so recipe matching can never alter the grid stacks.
            input.add(this.getAssemblySlot(slot).copy());
        }
        return new AssemblyRecipeInput(input);
    }

    public RecipeHolder<AssemblyRecipe> getMatchingAssemblyRecipe() {
        if (this.level == null) {
            return null;
        }

        // Returns the first recipe in getAll order that matches; the grid is re-copied for each
        // candidate.
        for (RecipeHolder<AssemblyRecipe> holder : AssemblyRecipes.getAll(this.level)) {
            if (holder.value().matches(this.getAssemblyInput(), this.level)) {
                return holder;
            }
        }

        return null;
    }

    public boolean canCraftAssembly() {
        return this.getMatchingAssemblyRecipe() != null;
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : this.items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= INVENTORY_SIZE) {
            return ItemStack.EMPTY;
        }
        return this.items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= INVENTORY_SIZE || amount <= 0) {
            return ItemStack.EMPTY;
        }
        // Забрали готовый результат из слота — это засчитывается как завершение крафта.
        boolean resultWasReady = slot == 9 && this.assemblyResultReady && this.level != null && !this.level.isClientSide;
        ItemStack result = ContainerHelper.removeItem(this.items, slot, amount);
        if (!result.isEmpty()) {
            if (isAssemblyGridSlot(slot)) {
                this.assemblyHits = 0;
                // A partial take from slot 9 keeps the result ready; any take from another grid
                // slot clears the ready flag.
                this.assemblyResultReady = resultWasReady && !this.items.get(slot).isEmpty();
            }
            // A partial take leaves the result in place and ready, and does not count as a craft.
            if (resultWasReady && this.items.get(slot).isEmpty()) {
                finishAssemblyCraft();
            }
            // Taking the whole blueprint stack clears the selected recipe, its hits and its repeat
            // count.
            if (slot == BLUEPRINT_SLOT && this.items.get(slot).isEmpty()) {
                this.resetAssemblyRecipe();
            }
            syncToClient();
        }
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= INVENTORY_SIZE) {
            return ItemStack.EMPTY;
        }
        // Unlike removeItem, only a blueprint removal triggers a reset and sync here; other slots
        // change silently.
        ItemStack taken = ContainerHelper.takeItem(this.items, slot);
        // Убрали чертёж — выбранный рецепт и прогресс сбрасываем.
        if (slot == BLUEPRINT_SLOT && !taken.isEmpty()) { this.resetAssemblyRecipe(); syncToClient(); }
        return taken;
    }

    /** Сбрасывает выбранный рецепт и прогресс, если слот чертежа опустел. */
    public void checkBlueprint() {
        if (this.level == null || this.level.isClientSide()) return;
        // Acts only when the blueprint slot is empty and there is a recipe or progress left to
        // clear.
        if (this.items.get(BLUEPRINT_SLOT).isEmpty() && (this.selectedAssemblyRecipeId != null || this.assemblyHits != 0)) {
            this.resetAssemblyRecipe();
            syncToClient();
        }
    }

    private void resetAssemblyRecipe() {
        this.selectedAssemblyRecipeId = null;
        this.assemblyHits = 0;
        this.assemblyRepeat = 1;
    }

    /** Выбрасывает на пол сетку сборки и всё обрабатываемое в рубке. */
    public void dropAssemblyItems() {
        // Tools, the blueprint and the wood recipe selection stay in place; only the grid, the cut
        // attempt and both wood slots go to the floor.
        if (this.level == null || this.level.isClientSide) return;
        for (int slot = 0; slot < ASSEMBLY_SLOT_COUNT; slot++) {
            ItemStack stack = this.items.get(ASSEMBLY_START_SLOT + slot);
            if (!stack.isEmpty()) {
                net.minecraft.world.Containers.dropItemStack(this.level, this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.5, this.worldPosition.getZ() + 0.5, stack);
                this.items.set(ASSEMBLY_START_SLOT + slot, ItemStack.EMPTY);
            }
        }
        if (!this.woodAttempt.isEmpty()) {
            net.minecraft.world.Containers.dropItemStack(this.level, this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.5, this.worldPosition.getZ() + 0.5, this.woodAttempt);
            this.woodAttempt = ItemStack.EMPTY;
        }
        for (int slot = WOOD_INPUT_SLOT; slot <= WOOD_OUTPUT_SLOT; slot++) {
            ItemStack stack = this.items.get(slot);
            if (!stack.isEmpty()) {
                net.minecraft.world.Containers.dropItemStack(this.level, this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.5, this.worldPosition.getZ() + 0.5, stack);
                this.items.set(slot, ItemStack.EMPTY);
            }
        }
        this.woodMask = 0;
        this.assemblyHits = 0;
        syncToClient();
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= INVENTORY_SIZE) {
            return;
        }
        ItemStack previous = this.items.get(slot);
        // Слот готового результата опустел — засчитываем крафт, как в takeAssemblyResult.
        boolean resultWasReady = slot == 9 && this.assemblyResultReady && stack.isEmpty() && !previous.isEmpty()
                && this.level != null && !this.level.isClientSide;
        this.items.set(slot, stack);
        // Any write to a grid slot, including slot 9, clears hits and the ready flag, so changing
        // the grid invalidates progress.
        if (isAssemblyGridSlot(slot)) {
            this.assemblyHits = 0;
            this.assemblyResultReady = false;
        }
        if (resultWasReady) {
            finishAssemblyCraft();
        }
        if (slot == BLUEPRINT_SLOT && stack.isEmpty() && !previous.isEmpty()) {
            this.resetAssemblyRecipe();
        }
        // The cap applies to the stored stack itself, since the same object was just placed in the
        // list.
        if (!stack.isEmpty() && stack.getCount() > this.getMaxStackSize()) {
            stack.setCount(this.getMaxStackSize());
        }
        syncToClient();
    }

    @Override
    public boolean stillValid(Player player) {
        if (this.level == null || this.level.getBlockEntity(this.worldPosition) != this) {
            return false;
        }
        // 64.0 is the squared distance, so the player must be within 8 blocks of the block centre.
        return player.distanceToSqr(this.worldPosition.getX() + 0.5D, this.worldPosition.getY() + 0.5D, this.worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.set(i, ItemStack.EMPTY);
        }
        this.selectedAssemblyRecipeId = null;
        this.woodRecipeId = null;
        this.woodMask = 0;
        this.assemblyHits = 0;
        syncToClient();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only non-empty slots are written, which is why loadAdditional clears all slots before
        // reading.
        ContainerHelper.saveAllItems(tag, this.items, registries);
        tag.putInt("AssemblyHits", this.assemblyHits);
        tag.putBoolean("AssemblyResultReady", this.assemblyResultReady);
        tag.putInt("AssemblyRepeat", this.assemblyRepeat);
        tag.putInt("AssemblyCrafts", this.assemblyCrafts);
        tag.putLong("WoodMask", this.woodMask);
        if (!this.woodAttempt.isEmpty()) {
            tag.put("WoodAttempt", this.woodAttempt.save(registries));
        }
        if (this.woodRecipeId != null) {
            tag.putString("WoodRecipe", this.woodRecipeId.toString());
        }
        if (this.selectedAssemblyRecipeId != null) {
            tag.putString("SelectedAssemblyRecipe", this.selectedAssemblyRecipeId.toString());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        for (int i = 0; i < this.items.size(); i++) {
            // Cleared first because loading fills only the slots present in the tag; without this,
            // a slot emptied on the server would keep its old stack on the client.
            this.items.set(i, ItemStack.EMPTY);
        }
        ContainerHelper.loadAllItems(tag, this.items, registries);
        // Missing keys read as 0 or false, so an old tag starts with no hits, no ready result and
        // a zero mask.
        this.assemblyHits = Math.max(0, tag.getInt("AssemblyHits"));
        this.assemblyResultReady = tag.getBoolean("AssemblyResultReady");
        // A missing or non-positive repeat becomes 1, matching the field's default.
        this.assemblyRepeat = tag.contains("AssemblyRepeat") ? Math.max(1, tag.getInt("AssemblyRepeat")) : 1;
        this.assemblyCrafts = tag.getInt("AssemblyCrafts");
        this.woodMask = tag.getLong("WoodMask");
        this.woodAttempt = tag.contains("WoodAttempt") ? ItemStack.parseOptional(registries, tag.getCompound("WoodAttempt")) : ItemStack.EMPTY;
        // An unparsable id becomes null, which is read as no wood recipe selected.
        this.woodRecipeId = tag.contains("WoodRecipe") ? ResourceLocation.tryParse(tag.getString("WoodRecipe")) : null;
        this.selectedAssemblyRecipeId = tag.contains("SelectedAssemblyRecipe")
                ? ResourceLocation.tryParse(tag.getString("SelectedAssemblyRecipe"))
                : null;
    }
}
