package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.forge.ForgeQuality;
import com.zenderia.craftbound.forge.ForgingMinigame;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Slot 0 takes ingredients and slot 1 holds forged results. Hits, the selected recipe and the
 * hard-mode fields are saved and synced. The forger is not.
 */
public class ForgingAnvilBlockEntity extends BlockEntity {
    public static final int INPUT_SLOT = 0;
    public static final int OUTPUT_SLOT = 1;

    private int hits = 0;
    private ResourceLocation selectedRecipe = null;

    // Hard-mode forging: three strikes timed against a moving slider, each
    // adding its zone's percent to one shared quality value.
    private boolean hardMode = false;
    private int quality = 0;
    private long miniStart = -1;
    private long miniLast = -1;
    // Who is mid-forge, so two players do not interleave strikes.
    // Runtime-only (not saved).
    private UUID forger = null;
    // Per-sequence strike tallies; reset with the rest of the minigame state.
    private int perfect = 0;
    private int good = 0;
    private int miss = 0;

    /** Result of a server-side {@link #hardStrike}, shown by the caller. */
    public enum HardStatus { STARTED, HIT, FINISHED, BLOCKED, BUSY }

    public record HardStrike(HardStatus status, ForgingMinigame.Zone zone, int quality) {}

    /**
     * Any change to the input slot, including the anvil consuming its own ingredients, drops the
     * hit count and the whole minigame state. Partial work never carries over to a different
     * input.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(2) {
        @Override
        protected void onContentsChanged(int slot) {
            if (slot == INPUT_SLOT) {
                hits = 0;
                resetMinigame();
            }
            setChanged();
            syncBlock();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Only the input slot accepts items through the handler's insert checks. Results are
            // placed with setStackInSlot, which skips this check.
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

    /**
     * Choosing a different recipe discards any partial work done for the
     * previous one, since each recipe has its own hit requirement.
     */
    public void setSelectedRecipe(ResourceLocation recipeId) {
        if (Objects.equals(this.selectedRecipe, recipeId)) {
            return;
        }
        this.selectedRecipe = recipeId;
        this.hits = 0;
        resetMinigame();
        setChanged();
        syncBlock();
    }

    /** 0-100 progress for the current recipe, or 0 if no recipe is selected. */
    public int getProgress() {
        ForgingRecipe recipe = getSelectedRecipeValue();
        if (recipe == null) {
            return 0;
        }
        // Capped at 100 so a hit count above the requirement cannot overshoot. Example: hard mode
        // with 2 hits gives 2 * 100 / 3 = 66.
        return Math.min(100, hits * 100 / requiredHitsFor(recipe));
    }

    public int getHits() {
        return hits;
    }

    // ── Hard mode ────────────────────────────────────────────────────────────

    public boolean isHardMode() {
        return hardMode;
    }

    /** Switching modes discards any partial progress. */
    public void setHardMode(boolean hardMode) {
        if (this.hardMode == hardMode) {
            return;
        }
        this.hardMode = hardMode;
        this.hits = 0;
        resetMinigame();
        setChanged();
        syncBlock();
    }

    public int getQuality() {
        return quality;
    }

    public long getMinigameStart() {
        return miniStart;
    }

    public long getMinigameLast() {
        return miniLast;
    }

    /** The moving-zone minigame is in progress and not yet timed out. */
    public boolean isMinigameLive(long gameTime) {
        // The window is 160 game ticks (8 seconds at 20 ticks per second) after the last accepted
        // strike. A sequence left idle longer counts as over, and the next strike starts a fresh
        // one.
        return hardMode && miniStart >= 0 && gameTime - miniLast <= ForgingMinigame.TIMEOUT_TICKS;
    }

    /** Strikes required, honoring hard mode. */
    public int requiredHitsFor(ForgingRecipe recipe) {
        // Hard mode always needs exactly 3 strikes, whatever the recipe asks.
        return hardMode ? ForgingMinigame.HITS : recipe.requiredHits();
    }

    /** Green (perfect) hits so far this sequence. */
    public int getPerfect() {
        return perfect;
    }

    /** Yellow (good) hits so far this sequence. */
    public int getGood() {
        return good;
    }

    /** Miss hits so far this sequence. */
    public int getMiss() {
        return miss;
    }

    /** Abandons a half-finished hard forge, discarding its strikes and the
     *  quality they earned. Returns whether anything was discarded. */
    public boolean cancelForging(UUID who) {
        // Nothing to discard outside hard mode, or when no sequence has started and no hits are
        // counted.
        if (!hardMode || (miniStart < 0 && hits == 0)) {
            return false;
        }
        // Only the forging player (or an unknown cause) may cancel the forge.
        if (forger != null && who != null && !forger.equals(who)) {
            return false;
        }
        hits = 0;
        resetMinigame();
        setChanged();
        syncBlock();
        return true;
    }

    private void resetMinigame() {
        forger = null;
        perfect = 0;
        good = 0;
        miss = 0;
        quality = 0;
        miniStart = -1;
        miniLast = -1;
    }

    private ForgingRecipe getSelectedRecipeValue() {
        if (level == null || selectedRecipe == null) {
            return null;
        }
        return ForgingRecipes.get(level, selectedRecipe)
                .map(RecipeHolder::value)
                .orElse(null);
    }

    /**
     * Apply one hammer hit toward the currently selected recipe. Server-side
     * only: the hit that reaches the recipe's required count consumes the
     * ingredients and places the result. Hammer durability damage is left to
     * the caller so this stays a pure state transition.
     *
     * @return {@code true} if a hit was applied (or the recipe finished).
     */
    public boolean hitWithHammer() {
        if (level == null || level.isClientSide()) {
            return false;
        }

        ForgingRecipe recipe = getSelectedRecipeValue();
        if (recipe == null) {
            return false;
        }

        ItemStack stack = getInputItem();
        if (!recipe.matches(new SingleRecipeInput(stack), level)) {
            return false;
        }

        // Don't accept the final hit at all if its result does not fit the
        // output slot; that prevents a completed recipe from appearing to vanish.
        ItemStack result = recipe.assemble(new SingleRecipeInput(stack), level.registryAccess());
        // Checked before counting the hit. finishRecipe keeps the count when the output is full,
        // so without this the hits could sit at the requirement with nothing produced.
        if (hits + 1 >= recipe.requiredHits() && !canAcceptResult(result)) {
            return false;
        }

        hits++;
        if (hits >= recipe.requiredHits()) {
            finishRecipe(recipe);
        }
        setChanged();
        syncBlock();
        return true;
    }

    /** Hard-mode strike: start the sliding minigame, or score a hit.
     *  {@code who} owns the sequence until it finishes, so a second player
     *  may not interleave and corrupt the shared slider/quality state. */
    public HardStrike hardStrike(UUID who) {
        if (level == null || level.isClientSide() || !hardMode) {
            return null;
        }
        ForgingRecipe recipe = getSelectedRecipeValue();
        if (recipe == null || !recipe.matches(new SingleRecipeInput(getInputItem()), level)) {
            return null;
        }
        long gameTime = level.getGameTime();

        // Another player is turned away only while the sequence is live. Once it times out, anyone
        // may take the anvil over.
        if (isMinigameLive(gameTime) && forger != null && !forger.equals(who)) {
            return new HardStrike(HardStatus.BUSY, null, 0);
        }

        // First strike of a set (idle, or the last set timed out): the
        // hammering player takes over the anvil until the set resolves.
        if (!isMinigameLive(gameTime)) {
            forger = who;
            hits = 0;
            quality = 0;
            perfect = 0;
            good = 0;
            miss = 0;
            // Backdated by 0 to 17 ticks, so the slider starts at a varying position rather than
            // the same spot every time.
            miniStart = gameTime - level.random.nextInt(ForgingMinigame.PERIOD_TICKS);
            miniLast = gameTime;
            setChanged();
            syncBlock();
            return new HardStrike(HardStatus.STARTED, null, 0);
        }

        // The zone depends only on ticks elapsed since miniStart.
        ForgingMinigame.Zone zone =
                ForgingMinigame.zoneAt(ForgingMinigame.sliderPos(gameTime - miniStart));
        int newQuality = quality + zone.percent();

        // The final result is validated before inputs are consumed. A full
        // output slot makes the attempt a no-op rather than destroying the
        // third strike and its accumulated quality.
        if (hits + 1 >= ForgingMinigame.HITS) {
            ItemStack result = ForgeQuality.applyForged(
                    recipe.assemble(new SingleRecipeInput(getInputItem()), level.registryAccess()), newQuality);
            if (!canAcceptResult(result)) {
                // No state changes and miniLast is not refreshed, so the timeout keeps running.
                // The reported quality is what the strike would have produced.
                return new HardStrike(HardStatus.BLOCKED, zone, newQuality);
            }

            // The result is assembled first because assembling reads the input stack. This
            // extraction also fires the input-slot reset.
            inventory.extractItem(INPUT_SLOT, recipe.ingredientCount(), false);
            ItemStack output = getOutputItem();
            if (output.isEmpty()) {
                inventory.setStackInSlot(OUTPUT_SLOT, result);
            } else {
                // The existing stack is copied and grown, then set back, so the change goes
                // through setStackInSlot and its change callback.
                ItemStack grown = output.copy();
                grown.grow(result.getCount());
                inventory.setStackInSlot(OUTPUT_SLOT, grown);
            }
            hits = 0;
            resetMinigame();
            setChanged();
            syncBlock();
            return new HardStrike(HardStatus.FINISHED, zone, newQuality);
        }

        // Any zone other than GREEN or YELLOW counts as a miss.
        switch (zone) {
            case GREEN -> perfect++;
            case YELLOW -> good++;
            default -> miss++;
        }
        hits++;
        quality = newQuality;
        // Each scored strike restarts the 160-tick timeout.
        miniLast = gameTime;
        setChanged();
        syncBlock();
        return new HardStrike(HardStatus.HIT, zone, newQuality);
    }

    /**
     * Empty results are refused. With output present, the item and components must match, and the
     * total must fit the smaller stack limit. Example: 60 in the slot plus 8 against a limit of 64
     * gives 68, which is refused.
     */
    private boolean canAcceptResult(ItemStack result) {
        ItemStack output = getOutputItem();
        if (result.isEmpty()) {
            return false;
        }
        if (output.isEmpty()) {
            return result.getCount() <= result.getMaxStackSize();
        }
        if (!ItemStack.isSameItemSameComponents(output, result)) {
            return false;
        }
        int maxSize = Math.min(output.getMaxStackSize(), result.getMaxStackSize());
        return output.getCount() + result.getCount() <= maxSize;
    }

    /**
     * Converts the accumulated hits into input consumption and output
     * production.
     */
    private void finishRecipe(ForgingRecipe recipe) {
        ItemStack stack = getInputItem();
        // The input may have changed since the hit was counted. In that case the hits are dropped
        // rather than finishing.
        if (!recipe.matches(new SingleRecipeInput(stack), level)) {
            hits = 0;
            return;
        }

        ItemStack result = recipe.assemble(new SingleRecipeInput(stack), level.registryAccess());
        if (!canAcceptResult(result)) {
            // Hits are kept, so the recipe can complete once the output has room.
            return;
        }

        // This also resets hits and the minigame through the input-slot callback.
        inventory.extractItem(INPUT_SLOT, recipe.ingredientCount(), false);

        ItemStack existingOutput = getOutputItem();
        if (existingOutput.isEmpty()) {
            inventory.setStackInSlot(OUTPUT_SLOT, result);
        } else {
            ItemStack grown = existingOutput.copy();
            grown.grow(result.getCount());
            inventory.setStackInSlot(OUTPUT_SLOT, grown);
        }

        hits = 0;
        setChanged();
        syncBlock();
    }

    private void saveHardState(CompoundTag tag) {
        tag.putBoolean("HardMode", hardMode);
        tag.putInt("Quality", quality);
        tag.putInt("Perfect", perfect);
        tag.putInt("Good", good);
        tag.putInt("Miss", miss);
        tag.putLong("MiniStart", miniStart);
        tag.putLong("MiniLast", miniLast);
    }

    /** Push the current state to watching clients. */
    private void syncBlock() {
        if (level != null && !level.isClientSide()) {
            // Flag 3 notifies neighbours and sends the update to clients. Does nothing on the
            // client or before the level is set.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Mirrors saveAdditional, so clients get the same fields the world saves.
        CompoundTag tag = super.getUpdateTag(registries);
        saveHardState(tag);
        tag.putInt("Hits", hits);
        tag.put("Inventory", inventory.serializeNBT(registries));
        if (selectedRecipe != null) {
            tag.putString("SelectedRecipe", selectedRecipe.toString());
        }
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        super.onDataPacket(connection, packet, registries);
        CompoundTag tag = packet.getTag();
        if (tag != null) {
            // Reapplies the full tag, so the client sees hits, mode, minigame timing and
            // inventory.
            loadAdditional(tag, registries);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        saveHardState(tag);
        tag.putInt("Hits", hits);
        tag.put("Inventory", inventory.serializeNBT(registries));
        if (selectedRecipe != null) {
            tag.putString("SelectedRecipe", selectedRecipe.toString());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clamped so a negative stored count cannot reach the progress maths. A missing key reads
        // as 0.
        hits = Math.max(0, tag.getInt("Hits"));
        hardMode = tag.getBoolean("HardMode");
        quality = tag.getInt("Quality");
        perfect = tag.getInt("Perfect");
        good = tag.getInt("Good");
        miss = tag.getInt("Miss");
        // A missing key falls back to -1, meaning idle. Reading 0 instead would look like a
        // sequence started at tick 0.
        miniStart = tag.contains("MiniStart") ? tag.getLong("MiniStart") : -1;
        miniLast = tag.contains("MiniLast") ? tag.getLong("MiniLast") : -1;
        // An absent inventory tag leaves the current contents in place.
        if (tag.contains("Inventory")) {
            inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        }
        // A malformed id parses to null, which leaves no recipe selected.
        selectedRecipe = tag.contains("SelectedRecipe")
                ? ResourceLocation.tryParse(tag.getString("SelectedRecipe"))
                : null;
    }
}
