package com.zenderia.craftbound.blocks;

import com.mojang.logging.LogUtils;
import com.zenderia.craftbound.item.CraftBoundItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Cuts a log with a Handsaw to get its planks:
 * <ul>
 *     <li>For logs with a crafting recipe it derives the planks straight from the
 *     crafting recipe, so the result can never diverge from the table.</li>
 *     <li>For logs with no plank recipe it falls back to the
 *     matching plank item by naming convention, at the vanilla 4-per-log ratio.</li>
 * </ul>
 *
 * <p>A log is cut after {@value #CLICKS} rapid right-clicks with a short per-player
 * cooldown. For shortcut, there exist a stonecutter recipe, that converts one log to {@value #STONECUTTER_PLANKS} planks.
 */
@EventBusSubscriber(modid = "craftbound")
public class LogChopping {

    /** Right-clicks needed to cut a log. */
    public static final int CLICKS = 3;

    /** Ticks a player must wait between cuts (per player). */
    public static final int COOLDOWN_TICKS = 5;

    /** Stonecutter planks per chopped log (vanilla 1 log -> 4 planks). */
    public static final int STONECUTTER_PLANKS = 6;

    /** Rapid-clicking window: a gap above this between clicks on a block resets its progress. */
    private static final int PROGRESS_TIMEOUT = 100;

    /** Suffixes to strip from a log id ("stripped_" prefix is handled separately). */
    private static final String[] SUFFIXES = {"_log", "_stem", "_wood", "_hyphae", "_block"};

    /** One log to its plank result. */
    private record Pair(Item planks, int count) {
    }

    /**
     * Click count so far on one block and the game tick of the last counted click.
     */
    private record Progress(int clicks, long lastTick) {
    }

    /** Resolved log to plank mapping, cleared whenever server data reloads. */
    // Synchronized, as the client and the integrated server threads both resolve clicks.
    private static final Map<Item, Pair> CACHE = Collections.synchronizedMap(new HashMap<>());

    /** Per-block click progress, keyed by dimension + packed position. */
    private static final Map<String, Progress> PROGRESS = new HashMap<>();

    /** Last cut game tick per player. */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack tool = event.getItemStack();
        if (!tool.is(CraftBoundItems.HANDSAW.get())) {
            return;
        }
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(BlockTags.LOGS)) {
            return;
        }
        Pair pair = resolve(state.getBlock().asItem(), level);
        if (pair == null) {
            return;
        }

        // Cutting a log: handle it here instead of the vanilla interaction.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // Cancelling above runs on both sides and for either hand, so an off-hand or client click
        // is still consumed; only main-hand server clicks count.
        if (level.isClientSide || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        Player player = event.getEntity();
        long now = level.getGameTime();
        Long last = COOLDOWNS.get(player.getUUID());
        // A click within COOLDOWN_TICKS of this player's last counted click is ignored entirely,
        // with no sound, wear or progress. With last = 100, tick 104 is dropped and tick 105
        // counts.
        if (last != null && (now - last) < COOLDOWN_TICKS) {
            return;
        }
        COOLDOWNS.put(player.getUUID(), now);

        // The dimension id is part of the key so equal coordinates in different dimensions keep
        // separate progress. Progress is per block, so players clicking the same log share it.
        String key = level.dimension().location() + "@" + pos.asLong();
        Progress old = PROGRESS.get(key);
        // A gap of up to PROGRESS_TIMEOUT (100) ticks continues the count; a longer gap restarts
        // it at 1.
        int clicks = (old != null && now - old.lastTick() <= PROGRESS_TIMEOUT) ? old.clicks() + 1 : 1;

        level.playSound(null, pos, SoundEvents.AXE_STRIP, SoundSource.BLOCKS,
                1.0F, 0.9F + level.random.nextFloat() * 0.2F);
        // The final click sends a larger burst (30 particles instead of 14).
        if (level instanceof ServerLevel server) {
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    clicks >= CLICKS ? 30 : 14, 0.35, 0.35, 0.35, 0.05);
        }
        // When the wear call returns true the main hand is emptied, but this click still counts
        // and can still finish the cut.
        if (ToolWear.damage(tool, level, pos)) {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }

        // Progress is stored only below CLICKS, and the action bar shows e.g. "2/3".
        if (clicks < CLICKS) {
            PROGRESS.put(key, new Progress(clicks, now));
            player.displayClientMessage(Component.literal(clicks + "/" + CLICKS), true);
            return;
        }

        // Progress is removed before the block goes, so a log placed here later starts from zero.
        // destroyBlock(pos, false) drops nothing, so the planks below are the only drop.
        PROGRESS.remove(key);
        level.destroyBlock(pos, false);
        Block.popResource(level, pos, new ItemStack(pair.planks(), pair.count()));
    }

    /** Planks produced by cutting {@code log}, or {@link ItemStack#EMPTY} if unknown. */
    public static ItemStack planksFor(Item log, Level level) {
        Pair pair = resolve(log, level);
        return pair == null ? ItemStack.EMPTY : new ItemStack(pair.planks(), pair.count());
    }

    /** Resolved mapping for {@code log}, or {@code null} when it is not a (plankable) log. */
    private static Pair resolve(Item log, Level level) {
        // Blocks without an item form give air; this stops air from being resolved or cached.
        if (log == airItem()) {
            return null;
        }
        // containsKey is used because null results are cached too, so a log with no planks is not
        // rescanned on every click.
        if (CACHE.containsKey(log)) {
            return CACHE.get(log);
        }
        // Recipes win over naming; the result lives until the next data reload clears CACHE.
        Pair result = fromRecipes(log, level);
        if (result == null) {
            result = fromName(log);
        }
        CACHE.put(log, result);
        return result;
    }

    private static Item airItem() {
        return Items.AIR;
    }

    /** Derive the plank result from a single-input crafting recipe, if any recipe exists. */
    private static Pair fromRecipes(Item log, Level level) {
        try {
            ItemStack sample = new ItemStack(log);
            // The first matching recipe wins, in whatever order the recipe manager returns them.
            for (RecipeHolder<CraftingRecipe> holder : level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING)) {
                CraftingRecipe recipe = holder.value();
                NonNullList<Ingredient> ingredients = recipe.getIngredients();
                // Only recipes with exactly one non-empty ingredient count, so a 2x2 recipe using
                // four logs is skipped.
                if (ingredients.stream().filter(i -> !i.isEmpty()).count() != 1) {
                    continue;
                }
                ItemStack out = recipe.getResultItem(level.registryAccess());
                if (out.is(ItemTags.PLANKS) && ingredients.stream().anyMatch(i -> i.test(sample))) {
                    // A result count of 0 is raised to 1.
                    return new Pair(out.getItem(), Math.max(1, out.getCount()));
                }
            }
        } catch (RuntimeException ignored) {
            // Malformed recipe from a misbehaving provider - fall back to naming.
        }
        return null;
    }

    /** Resolve the planks item by swapping the log suffix for "_planks" in the same namespace. */
    private static Pair fromName(Item log) {
        // Example: "minecraft:stripped_oak_log" gives path "oak_log", then candidates "oak_planks"
        // and "oak_log_planks", both in the log's own namespace.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(log);
        String path = id.getPath();
        if (path.startsWith("stripped_")) {
            path = path.substring("stripped_".length());
        }
        List<String> candidates = new ArrayList<>();
        for (String suffix : SUFFIXES) {
            if (path.endsWith(suffix)) {
                candidates.add(path.substring(0, path.length() - suffix.length()) + "_planks");
            }
        }
        // The whole path plus "_planks" is always tried last, covering ids with none of the listed
        // suffixes.
        candidates.add(path + "_planks");
        for (String candidate : candidates) {
            ResourceLocation target = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), candidate);
            if (BuiltInRegistries.ITEM.containsKey(target)) {
                Item planks = BuiltInRegistries.ITEM.get(target);
                // A candidate is accepted only if it is registered and tagged as planks.
                if (new ItemStack(planks).is(ItemTags.PLANKS)) {
                    return new Pair(planks, 4);
                }
            }
        }
        return null;
    }

    /** When server data reloads, drop caches and register stonecutter shortcut recipes. */
    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        // Only server data loads rebuild; tag syncs on the client are skipped.
        if (event.getUpdateCause() != TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        // Both maps are cleared because cached results and progress may refer to recipes or items
        // from before the reload.
        CACHE.clear();
        PROGRESS.clear();
        try {
            RecipeManager manager = server.getRecipeManager();
            Level level = server.overworld();
            List<RecipeHolder<?>> all = new ArrayList<>();
            // Earlier chop recipes are left out so a reload never keeps a stale one or adds a
            // duplicate id.
            for (RecipeHolder<?> holder : manager.getRecipes()) {
                if (holder.id().getNamespace().equals("craftbound") && holder.id().getPath().startsWith("chop/")) {
                    continue; // drop stale chop stonecutter recipes, rebuild below
                }
                all.add(holder);
            }
            BuiltInRegistries.ITEM.getTag(ItemTags.LOGS).ifPresent((HolderSet<Item> set) -> {
                for (Holder<Item> logHolder : set) {
                    Item log = logHolder.value();
                    // Resolving here also refills CACHE, using the overworld's recipes from before
                    // the replacement below.
                    Pair pair = resolve(log, level);
                    if (pair == null) {
                        continue;
                    }
                    ResourceLocation logId = BuiltInRegistries.ITEM.getKey(log);
                    // One recipe id per log, including the log's own namespace so ids from different mods never collide.
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath("craftbound",
                            "chop/" + logId.getNamespace() + "/" + logId.getPath());
                    // The stonecutter always yields STONECUTTER_PLANKS (6), whatever count the
                    // crafting recipe gives.
                    all.add(new RecipeHolder<>(id,
                            new StonecutterRecipe("", Ingredient.of(log),
                                    new ItemStack(pair.planks(), STONECUTTER_PLANKS))));
                }
            });
            // The whole recipe set is swapped in one call; if building the list throws, nothing is
            // replaced and a warning is logged.
            manager.replaceRecipes(all);
        } catch (RuntimeException exception) {
            LogUtils.getLogger().warn("CraftBound: log stonecutter recipes failed", exception);
        }
    }
}
