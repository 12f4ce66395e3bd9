// Stand-in for Minecraft's Component: chat and screen text, plain or translated through the language file.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    static MutableComponent empty() {
        return new MutableComponent("", null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    MutableComponent copy();
}
