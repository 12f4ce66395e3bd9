// Stand-in for Minecraft's PlayerSkin: which skin a player's face is drawn with.
package net.minecraft.client.resources;

public record PlayerSkin(String owner) {
}
