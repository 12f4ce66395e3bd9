// Stand-in for Minecraft's DataFixTypes: which upgrader a saved file goes through (the mod passes none).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA
}
