// Stand-in for Minecraft's Attributes: the vanilla attributes the mod names, registered under minecraft ids.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage");
    public static final Holder<Attribute> ATTACK_SPEED = register("generic.attack_speed");

    private static Holder<Attribute> register(String name) {
        return BuiltInRegistries.ATTRIBUTE.add(ResourceLocation.withDefaultNamespace(name),
                new Attribute("attribute.name." + name));
    }
}
