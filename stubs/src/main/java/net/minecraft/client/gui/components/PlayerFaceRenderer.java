// Stand-in for Minecraft's PlayerFaceRenderer: draws a player's face from their skin.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;

public final class PlayerFaceRenderer {
    private PlayerFaceRenderer() {}

    public static void draw(GuiGraphics g, PlayerSkin skin, int x, int y, int size) {
        g.face(skin.owner(), x, y, size);
    }
}
