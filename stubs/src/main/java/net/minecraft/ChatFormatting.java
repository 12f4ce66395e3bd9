// Stand-in for Minecraft's ChatFormatting: the text colours a component can carry.
package net.minecraft;

public enum ChatFormatting {
    RED, GREEN, YELLOW, GOLD, GRAY, WHITE
}
