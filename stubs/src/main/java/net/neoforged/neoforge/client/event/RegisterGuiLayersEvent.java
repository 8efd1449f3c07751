// Stand-in for NeoForge's RegisterGuiLayersEvent: mod-bus event recording HUD layers (id and draw callback) in order.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    /** Layers registered above all vanilla layers, by id, in drawing order. */
    public final Map<ResourceLocation, LayeredDraw.Layer> aboveAll = new LinkedHashMap<>();

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        aboveAll.put(id, layer);
    }
}
