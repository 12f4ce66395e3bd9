// Stand-in for Minecraft's LocalPlayer: the player the client plays as; its messages show on the client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import host.Out;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(GameProfile profile) {
        super(new Level(true), profile);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Out.line("[" + (actionBar ? "actionbar " : "chat ") + getGameProfile().getName() + "] " + message.getString());
    }
}
