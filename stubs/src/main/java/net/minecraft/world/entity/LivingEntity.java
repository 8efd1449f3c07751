// Stand-in for Minecraft's LivingEntity: the entity kind players belong to (hands live on Player here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }
}
