// Stand-in for Minecraft's ItemInput: an item named in a command.
package net.minecraft.commands.arguments.item;

import net.minecraft.world.item.Item;

public record ItemInput(Item getItem) {
}
