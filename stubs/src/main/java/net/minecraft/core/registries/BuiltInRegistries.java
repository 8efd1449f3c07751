// Stand-in for Minecraft's BuiltInRegistries: the live registries, plus registry(key) for the host's DeferredRegister.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Unlike Minecraft, which fills its built-in registries in one bootstrap step at startup, each
 * registry here fills itself on first use. Its bootstrap runnable reads one field of a vanilla
 * holder class, which loads that class and so registers its entries; touch ignores its argument
 * because only that field read matters.
 */
public final class BuiltInRegistries {
    /**
     * Host-side index for registry(key); Minecraft keeps its registries in a root registry of
     * registries instead.
     */
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new LinkedHashMap<>();

    public static final Registry<Item> ITEM = add(new Registry<>(Registries.ITEM,
            ResourceLocation.withDefaultNamespace("air"), () -> touch(Items.AIR)));
    public static final Registry<Block> BLOCK = add(new Registry<>(Registries.BLOCK,
            ResourceLocation.withDefaultNamespace("air"), () -> touch(Blocks.AIR)));
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new Registry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new Registry<>(Registries.MENU));
    public static final Registry<RecipeType<?>> RECIPE_TYPE = add(new Registry<>(Registries.RECIPE_TYPE,
            null, () -> touch(RecipeType.CRAFTING)));
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(new Registry<>(Registries.RECIPE_SERIALIZER,
            null, () -> touch(RecipeSerializer.SHAPED_RECIPE)));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new Registry<>(Registries.CREATIVE_MODE_TAB));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(new Registry<>(Registries.DATA_COMPONENT_TYPE,
            null, () -> touch(DataComponents.DAMAGE)));
    public static final Registry<SoundEvent> SOUND_EVENT = add(new Registry<>(Registries.SOUND_EVENT,
            null, () -> touch(SoundEvents.ANVIL_USE)));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new Registry<>(Registries.PARTICLE_TYPE,
            null, () -> touch(ParticleTypes.BLOCK)));
    public static final Registry<Attribute> ATTRIBUTE = add(new Registry<>(Registries.ATTRIBUTE,
            null, () -> touch(Attributes.ATTACK_DAMAGE)));

    private static <T> Registry<T> add(Registry<T> registry) {
        ALL.put(registry.key(), registry);
        return registry;
    }

    private static void touch(Object vanillaEntry) {
        // Reading one field loads the vanilla holder class, which registers its entries.
    }

    /** Host: the registry for a Registries key, or null if the stand-in has none. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.get(key);
    }
}
