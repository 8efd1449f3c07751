// Stand-in for Mojang blaze3d's Window: a fixed-size window with no native handle.
package com.mojang.blaze3d.platform;

public final class Window {
    private int guiScaledWidth = 480;
    private int guiScaledHeight = 270;

    public long getWindow() {
        return 0L;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
