package com.zenderia.craftbound.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Wears the tools that the bench and the anvil use. The stack is changed in place, so a tool kept
 * in a block entity slot wears without being set back.
 */
public final class ToolWear {
    private ToolWear() {
    }

    /**
     * Adds one point of damage. Returns true when that broke the tool; the stack is then empty and
     * the caller clears the hand that held it. Items without durability do not wear.
     */
    public static boolean damage(ItemStack stack, Level level, BlockPos pos) {
        if (stack.isEmpty() || !stack.isDamageableItem()) return false;

        int damage = stack.getDamageValue() + 1;
        if (damage < stack.getMaxDamage()) {
            stack.setDamageValue(damage);
            return false;
        }

        stack.shrink(1);
        level.playSound(null, pos, SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1f, 1f);
        return true;
    }
}
