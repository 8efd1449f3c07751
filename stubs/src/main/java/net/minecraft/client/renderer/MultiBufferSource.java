// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /**
     * Host-facing: a buffer source that draws nothing but counts the vertices added per render type
     * name (e.g. "lines", "entity_translucent"), so tests can see what a renderer emitted.
     */
    final class Counting implements MultiBufferSource {
        public final Map<String, Integer> vertices = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            String key = renderType.name();
            vertices.putIfAbsent(key, 0);
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    vertices.merge(key, 1, Integer::sum);
                    return this;
                }

                @Override
                public VertexConsumer setColor(int r, int g, int b, int a) {
                    return this;
                }

                @Override
                public VertexConsumer setUv(float u, float v) {
                    return this;
                }

                @Override
                public VertexConsumer setUv1(int u, int v) {
                    return this;
                }

                @Override
                public VertexConsumer setUv2(int u, int v) {
                    return this;
                }

                @Override
                public VertexConsumer setNormal(float x, float y, float z) {
                    return this;
                }
            };
        }

        public int count(String renderTypeName) {
            return vertices.getOrDefault(renderTypeName, 0);
        }
    }
}
