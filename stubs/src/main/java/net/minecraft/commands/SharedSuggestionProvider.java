// Stand-in for Minecraft's SharedSuggestionProvider: suggesting from a list of words.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Iterable<String> words, SuggestionsBuilder builder) {
        for (String w : words) builder.suggest(w);
        return builder.buildFuture();
    }
}
