// Stand-in for Minecraft's Minecraft: the one client, with its open screen, font and local player.
package net.minecraft.client;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    /** The GUI-scaled window size: a 1920x1080 window at GUI scale 3. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    @Nullable public Screen screen;
    @Nullable public LocalPlayer player;

    private Minecraft() {}

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The old screen is told it is removed; the new one (null closes) is opened at the GUI size. */
    public void setScreen(@Nullable Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Host side: one client tick for the open screen. */
    public void tick() {
        if (screen != null) screen.tick();
    }
}
