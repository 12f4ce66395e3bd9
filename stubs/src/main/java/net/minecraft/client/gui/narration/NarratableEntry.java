// Stand-in for Minecraft's NarratableEntry: an element that can describe itself to a screen reader.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    void updateNarration(NarrationElementOutput out);
}
