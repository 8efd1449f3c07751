// Stand-in for Mojang blaze3d's InputConstants: GLFW key codes; held keys are a set the host fills (no natives).
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_R = GLFW.GLFW_KEY_R;

    /** Host-facing: key codes currently held down; isKeyDown reads it. */
    public static final Set<Integer> HELD_KEYS = new HashSet<>();

    private InputConstants() {
    }

    public static boolean isKeyDown(long window, int key) {
        return HELD_KEYS.contains(key);
    }
}
