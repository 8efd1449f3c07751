// Stand-in for NeoForge's ModelEvent: mod-bus model events; RegisterAdditional records extra standalone models to load.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
    protected ModelEvent() {
    }

    public static class RegisterAdditional extends ModelEvent {
        /** Registered model locations, in registration order. */
        public final Set<ModelResourceLocation> models = new LinkedHashSet<>();

        public void register(ModelResourceLocation model) {
            models.add(model);
        }
    }
}
