// Stand-in for Minecraft's KeyMapping: a named key binding bound to one GLFW key code.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final String category;
    private final int keyCode;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == this.keyCode;
    }
}
