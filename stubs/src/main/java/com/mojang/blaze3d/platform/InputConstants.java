// Stand-in for Minecraft's InputConstants: key codes (GLFW's) and which keys are held down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_W = GLFW.GLFW_KEY_W;
    public static final int KEY_S = GLFW.GLFW_KEY_S;
    public static final int KEY_UP = GLFW.GLFW_KEY_UP;
    public static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;

    /** The keys held on the host's keyboard (the console's press/release words). */
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {}

    public static boolean isKeyDown(int key) {
        return HELD.contains(key);
    }

    /** Host side: a key goes down or up. */
    public static void setKeyDown(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }
}
