// Stand-in for brigadier's LiteralCommandNode: a fixed word such as "add".
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(literal, command, requirement);
    }

    /** Matches only the whole word, followed by a space or the end. */
    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        String input = reader.getString();
        int start = reader.getCursor();
        int end = start + getName().length();
        if (input.startsWith(getName(), start) && (end == input.length() || input.charAt(end) == ' ')) {
            reader.setCursor(end);
            return getName();
        }
        throw new CommandSyntaxException("Expected " + getName());
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return builder.suggest(getName()).buildFuture();
    }
}
