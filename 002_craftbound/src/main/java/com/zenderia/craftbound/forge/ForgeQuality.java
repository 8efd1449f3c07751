package com.zenderia.craftbound.forge;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ForgeQuality {

    // Forged parts that record a quality when they come out of the Forging Anvil.
    public static final TagKey<Item> PARTS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("craftbound", "forged_parts")
    );

    // A piece can't lose more than 90% of its base durability, no matter how
    // negative its quality.
    private static final float MIN_FACTOR = 0.1F;

    private ForgeQuality() {
    }

    /**
     * An absent component reads as 0, so an unforged item and a 0% one look the same.
     */
    public static int get(ItemStack stack) {
        return stack.getOrDefault(CraftBoundComponents.FORGE_QUALITY, 0);
    }

    // Apply a percentage quality right out of the Forging Anvil: armor gets
    // its durability scaled, any valid forged part just records the number.
    public static ItemStack applyForged(ItemStack result, int percent) {
        // Nothing is written for 0%, which matches how get reads a missing component.
        if (percent == 0 || result.isEmpty()) {
            return result;
        }

        if (result.getItem() instanceof ArmorItem) {
            scaleDurability(result, percent);
            result.set(CraftBoundComponents.FORGE_QUALITY, percent);
        } else if (result.is(PARTS)) {
            result.set(CraftBoundComponents.FORGE_QUALITY, percent);
        }

        return result;
    }

    // Sum the qualities of the parts in a crafting grid, scale durability of
    // damageable results, and record the total on the result.
    public static ItemStack applyAssembled(ItemStack result, Iterable<ItemStack> ingredients) {
        if (result.isEmpty()) {
            return result;
        }

        // Example: parts at +20, -10 and +20 give +30. Opposite qualities can cancel to 0, which
        // leaves the result untouched.
        int sum = 0;
        for (ItemStack ingredient : ingredients) {
            sum += get(ingredient);
        }
        if (sum == 0) {
            return result;
        }

        boolean damageable = result.getMaxDamage() > 0;
        boolean ownItem = "craftbound".equals(BuiltInRegistries.ITEM.getKey(result.getItem()).getNamespace());

        // Non-damageable results from other mods get no component; craftbound's own items record
        // it even without durability.
        if (!damageable && !ownItem) {
            return result;
        }

        if (damageable) {
            scaleDurability(result, sum);
        }

        result.set(CraftBoundComponents.FORGE_QUALITY, sum);
        return result;
    }

    private static void scaleDurability(ItemStack stack, int percent) {
        int base = stack.getMaxDamage();
        if (base <= 0) {
            return;
        }

        // Example: base 250 at +20 gives 300, and at -50 gives 125. At -90 or below the factor is
        // held at 0.1, so 25.
        float factor = Math.max(MIN_FACTOR, 1.0F + percent / 100.0F);
        // Max 1 stops tiny bases rounding to 0, e.g. 4 x 0.1 = 0.4.
        stack.set(DataComponents.MAX_DAMAGE, Math.max(1, Math.round(base * factor)));
    }
}
