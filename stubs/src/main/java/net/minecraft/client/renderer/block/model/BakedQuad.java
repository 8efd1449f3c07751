// Stand-in for Minecraft's BakedQuad: one model quad as packed vertex data (8 ints per vertex, position first).
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
    private int[] vertices;

    public int[] getVertices() {
        return vertices;
    }
}
