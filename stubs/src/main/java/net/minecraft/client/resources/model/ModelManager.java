// Stand-in for Minecraft's ModelManager: baked models by location; unknown ones give the missing model.
package net.minecraft.client.resources.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ModelManager {
    private final BakedModel missingModel = new SimpleBakedModel("missing");
    private final Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>();

    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, missingModel);
    }

    /** Host-facing: bakes (adds) a model for a location, as ModelEvent.RegisterAdditional asks. */
    public BakedModel register(ModelResourceLocation location) {
        return models.computeIfAbsent(location, l -> new SimpleBakedModel(l.toString()));
    }
}
