// Host glue of the stand-in host (not a game class): the few vanilla items and tag contents that the shipped data names.
package host;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

final class VanillaData {
    /** Items the recipes in data/ name beside those the code names, and the planks tag the wood templates read. */
    static void register() {
        for (String name : List.of("leather", "string", "oak_slab", "stone_slab")) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
            if (!BuiltInRegistries.ITEM.containsKey(id)) Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
        }
        BuiltInRegistries.ITEM.bindTag(ItemTags.PLANKS, List.of(Items.OAK_PLANKS));
    }
}
