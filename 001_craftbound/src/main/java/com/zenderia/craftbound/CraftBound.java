/*
 * Mod entry point. The constructor attaches the mod's deferred registers to the mod event bus:
 * blocks, items, menus, creative tabs, block entities, and the assembly, forging and woodworking
 * recipe types with their serializers. It then subscribes a handler that registers three
 * client-to-server network payloads and registers the common config spec. The registers only take
 * effect when the bus later fires its registry events, so this setup has to happen during
 * construction.
 */
package com.zenderia.craftbound;

import com.zenderia.craftbound.blocks.AssemblyRecipeSerializer;
import com.zenderia.craftbound.blocks.AssemblyRecipeType;
import com.zenderia.craftbound.blocks.CraftBoundBlockEntity;
import com.zenderia.craftbound.blocks.CraftBoundBlocks;
import com.zenderia.craftbound.blocks.CraftBoundMenus;
import com.zenderia.craftbound.blocks.ForgingRecipeSerializer;
import com.zenderia.craftbound.blocks.ForgingRecipeType;
import com.zenderia.craftbound.blocks.SelectAssemblyRecipePayload;
import com.zenderia.craftbound.blocks.SelectWoodRecipePayload;
import com.zenderia.craftbound.blocks.WoodCutPayload;
import com.zenderia.craftbound.blocks.WoodWorkingRecipeSerializer;
import com.zenderia.craftbound.blocks.WoodWorkingRecipeType;
import com.zenderia.craftbound.item.CraftBoundItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod(CraftBound.MODID)
public class CraftBound {
    public static final String MODID = "craftbound";

    public CraftBound(IEventBus modEventBus, ModContainer modContainer) {
        CraftBoundBlocks.register(modEventBus);
        CraftBoundItems.register(modEventBus);
        CraftBoundMenus.register(modEventBus);
        CraftBoundTabs.register(modEventBus);
        WoodWorkingRecipeType.RECIPE_TYPES.register(modEventBus);
        WoodWorkingRecipeSerializer.SERIALIZERS.register(modEventBus);
        AssemblyRecipeType.RECIPE_TYPES.register(modEventBus);
        AssemblyRecipeSerializer.SERIALIZERS.register(modEventBus);
        ForgingRecipeType.RECIPE_TYPES.register(modEventBus);
        ForgingRecipeSerializer.SERIALIZERS.register(modEventBus);
        CraftBoundBlockEntity.register(modEventBus);
        // Payload registration happens later, when the bus fires RegisterPayloadHandlersEvent;
        // this line only hooks up the listener.
        modEventBus.addListener(this::registerPayloads);

        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Network protocol version for these payloads. Peers reporting a different version are
        // treated as incompatible, so change it whenever a payload's wire format changes.
        PayloadRegistrar registrar = event.registrar("1");
        // Each payload is accepted only in the play phase and only from client to server. The
        // handler passes the received payload and its context to the payload class's static handle
        // method.
        registrar.playToServer(
                SelectAssemblyRecipePayload.TYPE,
                SelectAssemblyRecipePayload.STREAM_CODEC,
                (payload, context) -> SelectAssemblyRecipePayload.handle(payload, context)
        );
        registrar.playToServer(
                SelectWoodRecipePayload.TYPE,
                SelectWoodRecipePayload.STREAM_CODEC,
                (payload, context) -> SelectWoodRecipePayload.handle(payload, context)
        );
        registrar.playToServer(
                WoodCutPayload.TYPE,
                WoodCutPayload.STREAM_CODEC,
                (payload, context) -> WoodCutPayload.handle(payload, context)
        );
    }
}
