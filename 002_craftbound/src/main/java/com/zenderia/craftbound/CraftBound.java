/*
 * Sets up the mod's shared side. The constructor attaches the deferred registers for blocks,
 * items, data components, menus, creative tabs, recipe types, recipe serializers and block
 * entities to the mod event bus. It also hooks a payload listener and registers the common config
 * spec. When the network event fires later, the listener binds five client-to-server packets; each
 * is decoded by its stream codec and passed to its own static handle method. Nothing here runs
 * game logic; it only wires up registries and handlers defined in other classes.
 */
package com.zenderia.craftbound;

import com.zenderia.craftbound.blocks.AssemblyRecipeSerializer;
import com.zenderia.craftbound.blocks.AssemblyRecipeType;
import com.zenderia.craftbound.blocks.ClayFigureClickPayload;
import com.zenderia.craftbound.blocks.ClayForming;
import com.zenderia.craftbound.blocks.ClayTablePayload;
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
import com.zenderia.craftbound.forge.CraftBoundComponents;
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

    /**
     * The loader calls this with the mod's own event bus. The registers attached here only create
     * their entries when registry events later fire on that bus, so they must be attached during
     * construction, before those events run.
     */
    public CraftBound(IEventBus modEventBus , ModContainer modContainer) {
        CraftBoundBlocks.register(modEventBus);
        CraftBoundItems.register(modEventBus);
        CraftBoundComponents.register (modEventBus);
        CraftBoundMenus.register(modEventBus);
        CraftBoundTabs.register(modEventBus);
        WoodWorkingRecipeType.RECIPE_TYPES.register(modEventBus);
        WoodWorkingRecipeSerializer.SERIALIZERS.register(modEventBus);
        AssemblyRecipeType.RECIPE_TYPES.register ( modEventBus );
        AssemblyRecipeSerializer.SERIALIZERS.register ( modEventBus );
        ClayForming.RECIPE_TYPES.register ( modEventBus );
        ClayForming.SERIALIZERS.register ( modEventBus );
        ForgingRecipeType.RECIPE_TYPES.register ( modEventBus );
        ForgingRecipeSerializer.SERIALIZERS.register ( modEventBus );
        CraftBoundBlockEntity.register ( modEventBus );

        // Payload types can only be registered when RegisterPayloadHandlersEvent fires, so the
        // method reference waits until then.
        modEventBus.addListener(this::registerPayloads);

        // A COMMON config loads on both client and server, so values from Config.SPEC can be read
        // from shared code.
        modContainer.registerConfig(ModConfig.Type.COMMON , Config.SPEC);

    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The string is the network version for these payloads, and client and server must
        // register matching versions to connect.
        final PayloadRegistrar registrar = event.registrar ("1");

        // playToServer means these packets are only accepted from a client going to the server.
        // The lambda forwards each decoded payload and its context to that payload's static
        // handler.
        registrar.playToServer (
                SelectAssemblyRecipePayload.TYPE ,
                SelectAssemblyRecipePayload.STREAM_CODEC ,
                ( payload , context ) -> SelectAssemblyRecipePayload.handle ( payload , context )
        );

        registrar.playToServer (
                ClayFigureClickPayload.TYPE ,
                ClayFigureClickPayload.STREAM_CODEC ,
                ( payload , context ) -> ClayFigureClickPayload.handle ( payload , context )
        );

        registrar.playToServer (
                ClayTablePayload.TYPE ,
                ClayTablePayload.STREAM_CODEC ,
                ( payload , context ) -> ClayTablePayload.handle ( payload , context )
        );

        registrar.playToServer (
                SelectWoodRecipePayload.TYPE ,
                SelectWoodRecipePayload.STREAM_CODEC ,
                ( payload , context ) -> SelectWoodRecipePayload.handle ( payload , context )
        );

        registrar.playToServer (
                WoodCutPayload.TYPE ,
                WoodCutPayload.STREAM_CODEC ,
                ( payload , context ) -> WoodCutPayload.handle ( payload , context )
        );
    }
}
