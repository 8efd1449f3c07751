// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod names (holders where the game has holders).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the sounds named here are registered in this stub, while the game's SoundEvents registers
 * every vanilla sound.
 */
public final class SoundEvents {
    public static final SoundEvent ANVIL_PLACE = register("block.anvil.place");
    public static final SoundEvent ANVIL_USE = register("block.anvil.use");
    public static final SoundEvent AXE_STRIP = register("item.axe.strip");
    public static final SoundEvent ITEM_BREAK = register("entity.item.break");
    public static final SoundEvent ITEM_PICKUP = register("entity.item.pickup");
    public static final SoundEvent MUD_BREAK = register("block.mud.break");
    public static final SoundEvent MUD_PLACE = register("block.mud.place");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_BASS = registerHolder("block.note_block.bass");
    public static final Holder.Reference<SoundEvent> NOTE_BLOCK_FLUTE = registerHolder("block.note_block.flute");
    public static final SoundEvent STONE_BREAK = register("block.stone.break");
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = registerHolder("ui.button.click");
    public static final SoundEvent VILLAGER_WORK_SHEPHERD = register("entity.villager.work_shepherd");
    public static final SoundEvent WOODEN_BUTTON_CLICK_ON = register("block.wooden_button.click_on");
    public static final SoundEvent WOOD_BREAK = register("block.wood.break");
    public static final SoundEvent WOOL_BREAK = register("block.wool.break");
    public static final SoundEvent ZOMBIE_ATTACK_IRON_DOOR = register("entity.zombie.attack_iron_door");

    private static SoundEvent register(String name) {
        return registerHolder(name).value();
    }

    private static Holder.Reference<SoundEvent> registerHolder(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return BuiltInRegistries.SOUND_EVENT.add(id, SoundEvent.createVariableRangeEvent(id));
    }
}
