package com.zenderia.craftbound.blocks;

import com.zenderia.craftbound.item.CraftBoundItems;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Clay table block entity: a 16x16x16 grid of clay pixels, the selected
 * forming recipe with its template, and the brush size and axis.
 */
public class ClayTableBlockEntity extends BlockEntity {
    public static final int MAX_BRUSH = 4;
    /** Directions for {@link #rotate(int)}. */
    public static final int ROTATE_UP = 0;
    public static final int ROTATE_DOWN = 1;
    public static final int ROTATE_LEFT = 2;
    public static final int ROTATE_RIGHT = 3;

    /**
     * 64 longs of 64 bits hold 16^3 = 4096 cells. Cell index i is bit (i & 63) of word i >> 6;
     * index 70 is word 1, bit 6.
     */
    private final long[] clay = new long[64];
    /**
     * Must equal the number of set bits in clay; isComplete compares it against the template's bit
     * count.
     */
    private int clayCount = 0;
    private ResourceLocation selectedRecipeId;
    private int hits = 0;
    /** Brush size and axis. */
    private int brush = 1;
    private int brushAxis = 2;

    /**
     * The table's own copy of the recipe template, moved along with the clay
     * by {@link #rotate(int)}; null means the recipe's raw bits are used.
     */
    private long[] template = null;

    public ClayTableBlockEntity(BlockPos pos, BlockState state) {
        super(CraftBoundBlockEntity.CLAY_TABLE.get(), pos, state);
    }

    public ResourceLocation getSelectedRecipeId() {
        return selectedRecipeId;
    }

    public RecipeHolder<ClayFormingRecipe> getSelectedRecipe() {
        if (level == null || selectedRecipeId == null) {
            return null;
        }
        return ClayForming.find(level, selectedRecipeId);
    }

    /**
     * Selects a recipe and builds the template from it, shifted so its lowest
     * filled cell sits at y = 0 and z = 0. Changing the recipe drops the clay
     * on the table as items.
     */
    public void setSelectedRecipe(ResourceLocation id) {
        // Clay drops only when the recipe actually changes. Reselecting the same recipe keeps the
        // clay but still rebuilds the template and resets hits.
        if (!Objects.equals(selectedRecipeId, id)) {
            dropClayPixels();
        }
        selectedRecipeId = id;
        template = null;
        hits = 0;
        var holder = getSelectedRecipe();
        if (holder != null) {
            long[] bits = holder.value().bits();
            int[] bounds = bounds(bits, null);
            if (bounds != null) {
                // Only y and z are normalised to 0; x keeps the recipe's own position.
                template = shiftBits(bits, 0, -bounds[1], -bounds[2]);
            }
        }
        sync();
    }

    /** The current template: the table's copy, falling back to the recipe's bits. */
    private long[] templateBits() {
        if (selectedRecipeId == null) {
            return null;
        }
        if (template != null) {
            return template;
        }
        var holder = getSelectedRecipe();
        return holder == null ? null : holder.value().bits();
    }

    public boolean hasTemplate(int cx, int cy, int cz) {
        if (!ClayFormingRecipe.inRange(cx, cy, cz)) {
            return false;
        }
        long[] bits = templateBits();
        if (bits == null) {
            return false;
        }
        int i = ClayFormingRecipe.index(cx, cy, cz);
        return ((bits[i >> 6] >>> (i & 63)) & 1L) != 0;
    }

    public int getBrush() {
        return brush;
    }

    public void setBrush(int size) {
        // Clamped to 1..MAX_BRUSH; 0 becomes 1 and 9 becomes 4.
        this.brush = Math.max(1, Math.min(MAX_BRUSH, size));
        sync();
    }

    public int getBrushAxis() {
        return brushAxis;
    }

    public void setBrushAxis(int axis) {
        // floorMod keeps the axis in 0..2 for negatives too; -1 becomes 2.
        this.brushAxis = Math.floorMod(axis, 3);
        sync();
    }

    public int getHits() {
        return hits;
    }

    public int getClayCount() {
        return clayCount;
    }

    public boolean hasClay(int cx, int cy, int cz) {
        if (!ClayFormingRecipe.inRange(cx, cy, cz)) {
            return false;
        }
        int i = ClayFormingRecipe.index(cx, cy, cz);
        return ((clay[i >> 6] >>> (i & 63)) & 1L) != 0;
    }

    /**
     * Sets one cell without calling {@link #sync()}; returns whether it
     * changed. Any change resets the hit count.
     */
    public boolean setClayQuiet(int cx, int cy, int cz, boolean filled) {
        // Setting a cell to its current value is a no-op that returns false and keeps hits.
        if (!ClayFormingRecipe.inRange(cx, cy, cz) || hasClay(cx, cy, cz) == filled) {
            return false;
        }
        int i = ClayFormingRecipe.index(cx, cy, cz);
        if (filled) {
            clay[i >> 6] |= 1L << (i & 63);
            clayCount++;
        } else {
            clay[i >> 6] &= ~(1L << (i & 63));
            clayCount--;
        }
        hits = 0;
        return true;
    }

    /** Marks the block entity changed and sends its data to clients. */
    public void sync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            BlockState state = getBlockState();
            // Flag 3 notifies neighbours and clients. Passing the same state as old and new makes
            // clients receive the block entity data again.
            level.sendBlockUpdated(worldPosition, state, state, 3);
        }
    }

    /** The clay matches the template exactly. */
    public boolean isComplete() {
        long[] want = templateBits();
        if (want == null) {
            return false;
        }
        int total = 0;
        for (long word : want) {
            total += Long.bitCount(word);
        }
        // A differing bit count rejects early, before the word-by-word compare.
        if (total != clayCount) {
            return false;
        }
        for (int i = 0; i < want.length; i++) {
            if (want[i] != clay[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rotates the template and the clay together, then shifts the result so
     * its X span stays centred where it was (clamped to the grid) and its
     * lowest filled cell sits at y = 0 and z = 0.
     */
    public void rotate(int direction) {
        long[] base = templateBits();
        // Bounds cover template and clay together, so one offset moves both and they stay aligned.
        int[] before = bounds(base, clay);
        long[] newTemplate = base != null ? rotateBits(base, direction) : null;
        long[] newClay = rotateBits(clay, direction);
        int[] after = bounds(newTemplate, newClay);
        if (before != null && after != null) {
            int m = 15;
            // Integer centres: before x 3..8 gives 5, after x 6..12 gives 9, so dx = -4. The clamp
            // range is -6..3, so dx stays -4 and x becomes 2..8.
            int dx = (before[0] + before[3]) / 2 - (after[0] + after[3]) / 2;
            int dy = -after[1];
            int dz = -after[2];
            dx = Math.max(-after[0], Math.min(m - after[3], dx));
            dy = Math.min(dy, m - after[4]);
            if (newTemplate != null) {
                newTemplate = shiftBits(newTemplate, dx, dy, dz);
            }
            newClay = shiftBits(newClay, dx, dy, dz);
        }
        // With no recipe selected there is no base, so template stays null.
        if (newTemplate != null) {
            template = newTemplate;
        }
        // Copied into the existing array, which stays the one that is saved and compared.
        System.arraycopy(newClay, 0, clay, 0, clay.length);
        hits = 0;
        sync();
    }

    /** Bounding box {x0, y0, z0, x1, y1, z1} of the filled bits of both arrays, or null if none. */
    private static int[] bounds(long[] a, long[] b) {
        // 99 and -1 are sentinels; r[3] still below 0 means no bit was set in either array.
        int[] r = {99, 99, 99, -1, -1, -1};
        for (long[] src : new long[][]{a, b}) {
            if (src == null) {
                continue;
            }
            for (int y = 0; y < ClayFormingRecipe.SIZE; y++) {
                for (int z = 0; z < ClayFormingRecipe.SIZE; z++) {
                    for (int x = 0; x < ClayFormingRecipe.SIZE; x++) {
                        int i = ClayFormingRecipe.index(x, y, z);
                        if (((src[i >> 6] >>> (i & 63)) & 1L) != 0) {
                            if (x < r[0]) r[0] = x;
                            if (y < r[1]) r[1] = y;
                            if (z < r[2]) r[2] = z;
                            if (x > r[3]) r[3] = x;
                            if (y > r[4]) r[4] = y;
                            if (z > r[5]) r[5] = z;
                        }
                    }
                }
            }
        }
        return r[3] < 0 ? null : r;
    }

    private static long[] shiftBits(long[] src, int dx, int dy, int dz) {
        long[] next = new long[src.length];
        for (int y = 0; y < ClayFormingRecipe.SIZE; y++) {
            for (int z = 0; z < ClayFormingRecipe.SIZE; z++) {
                for (int x = 0; x < ClayFormingRecipe.SIZE; x++) {
                    int from = ClayFormingRecipe.index(x, y, z);
                    if (((src[from >> 6] >>> (from & 63)) & 1L) != 0) {
                        // Callers pick offsets that keep every filled cell within 0..15: -min for
                        // y and z, and a clamped dx.
                        int i = ClayFormingRecipe.index(x + dx, y + dy, z + dz);
                        next[i >> 6] |= 1L << (i & 63);
                    }
                }
            }
        }
        return next;
    }

    /**
     * Rotates the grid by 90 degrees: directions 0 and 1 turn about the
     * X axis, 2 and 3 about the Y axis.
     */
    private static long[] rotateBits(long[] src, int direction) {
        int m = 15;
        long[] next = new long[src.length];
        for (int y = 0; y < ClayFormingRecipe.SIZE; y++) {
            for (int z = 0; z < ClayFormingRecipe.SIZE; z++) {
                for (int x = 0; x < ClayFormingRecipe.SIZE; x++) {
                    int from = ClayFormingRecipe.index(x, y, z);
                    if (((src[from >> 6] >>> (from & 63)) & 1L) == 0) {
                        continue;
                    }
                    int nx = x, ny = y, nz = z;
                    switch (direction) {
                        // Direction 0 maps (y, z) to (15 - z, y), so cell y = 0, z = 0 goes to y =
                        // 15. Direction 1 undoes 0, and 3 undoes 2. Any value other than 0..2 acts
                        // as 3.
                        case 0 -> { ny = m - z; nz = y; }
                        case 1 -> { ny = z; nz = m - y; }
                        case 2 -> { nx = m - z; nz = x; }
                        default -> { nx = z; nz = m - x; }
                    }
                    int i = ClayFormingRecipe.index(nx, ny, nz);
                    next[i >> 6] |= 1L << (i & 63);
                }
            }
        }
        return next;
    }

    /**
     * One hammer hit. On the final hit the recipe result is given to the
     * player (or dropped) and the table cleared; a mismatch resets the hits.
     */
    public CraftBenchBlockEntity.HammerResult hit(Player player) {
        // Hits count only on the server; the client always gets NO_RECIPE.
        if (level == null || level.isClientSide) {
            return CraftBenchBlockEntity.HammerResult.NO_RECIPE;
        }
        var holder = getSelectedRecipe();
        if (holder == null) {
            return CraftBenchBlockEntity.HammerResult.NO_RECIPE;
        }
        if (!isComplete()) {
            // A mismatch resets the hit run, syncing only if there was one.
            if (hits != 0) {
                hits = 0;
                sync();
            }
            return CraftBenchBlockEntity.HammerResult.MISMATCH;
        }
        // Incremented before the check, so requiredHits of 1 or less finishes on the first
        // complete hit.
        hits++;
        if (hits < holder.value().requiredHits()) {
            sync();
            return CraftBenchBlockEntity.HammerResult.HIT;
        }
        ItemStack result = holder.value().result();
        // The clay is consumed, not dropped, and the table is emptied before the result is handed
        // out.
        Arrays.fill(clay, 0L);
        clayCount = 0;
        hits = 0;
        selectedRecipeId = null;
        template = null;
        // Whatever does not fit in the inventory is dropped at the player.
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
        sync();
        return CraftBenchBlockEntity.HammerResult.FINISHED;
    }

    /** Gives the result of a completed shape to the player and clears the table. */
    public boolean takeResult(Player player) {
        if (level == null || level.isClientSide || getSelectedRecipe() == null || !isComplete()) {
            return false;
        }
        ItemStack result = getSelectedRecipe().value().result();
        Arrays.fill(clay, 0L);
        clayCount = 0;
        hits = 0;
        selectedRecipeId = null;
        template = null;
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
        sync();
        return true;
    }

    /**
     * Clears the clay and the hit count; on the server the clay is dropped
     * as clay-pixel items in stacks of up to 64.
     */
    public void dropClayPixels() {
        // Taken before clearing, since the drop count is all that survives the reset.
        int amount = clayCount;
        Arrays.fill(clay, 0L);
        clayCount = 0;
        hits = 0;
        if (amount > 0 && level != null && !level.isClientSide) {
            while (amount > 0) {
                // Split into stacks of at most 64: 150 cells drop as 64, 64 and 22.
                int part = Math.min(amount, 64);
                Containers.dropItemStack(level,
                        worldPosition.getX() + 0.5, worldPosition.getY() + 1, worldPosition.getZ() + 0.5,
                        new ItemStack(CraftBoundItems.CLAY_PIXEL.get(), part));
                amount -= part;
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLongArray("Clay", clay);
        tag.putInt("Hits", hits);
        tag.putInt("Brush", brush);
        tag.putInt("BrushAxis", brushAxis);
        if (selectedRecipeId != null) {
            tag.putString("Recipe", selectedRecipeId.toString());
        }
        if (template != null) {
            tag.putLongArray("Template", template);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        Arrays.fill(clay, 0L);
        clayCount = 0;
        long[] saved = tag.getLongArray("Clay");
        // At most 64 words are read, and a shorter array leaves the rest empty. The count is
        // rebuilt from the bits rather than stored.
        for (int i = 0; i < Math.min(saved.length, clay.length); i++) {
            clay[i] = saved[i];
            clayCount += Long.bitCount(saved[i]);
        }
        hits = tag.getInt("Hits");
        // Missing keys fall back to brush 1 and axis 2; present values are clamped like their
        // setters.
        brush = tag.contains("Brush") ? Math.max(1, Math.min(MAX_BRUSH, tag.getInt("Brush"))) : 1;
        brushAxis = tag.contains("BrushAxis") ? Math.floorMod(tag.getInt("BrushAxis"), 3) : 2;
        // A string that does not parse leaves no recipe selected.
        selectedRecipeId = tag.contains("Recipe") ? ResourceLocation.tryParse(tag.getString("Recipe")) : null;
        long[] savedTemplate = tag.getLongArray("Template");
        // A template is kept only if it has exactly 64 words; otherwise the recipe's raw bits are
        // used.
        template = savedTemplate.length == clay.length ? savedTemplate : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved data: clay, hits, brush, recipe and template.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
