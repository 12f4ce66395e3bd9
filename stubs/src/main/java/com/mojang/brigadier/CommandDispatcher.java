// Stand-in for brigadier's CommandDispatcher: holds the command tree, runs commands and completes them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    private record Parsed<S>(CommandNode<S> node, CommandContext<S> context) {
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the input (no leading slash) through the nodes the source may use and runs the last one. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Parsed<S> parsed = parse(root, reader, new CommandContext<>(source, input, Map.of()));
        if (parsed.node().getCommand() == null) {
            // Brigadier reports a parse that ends on a node without an action as "Unknown
            // command"; this stub uses its own wording.
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        }
        return parsed.node().getCommand().run(parsed.context());
    }

    private Parsed<S> parse(CommandNode<S> node, StringReader reader, CommandContext<S> context)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            return new Parsed<>(node, context);
        }
        String input = reader.getString();
        if (node != root) {
            // Each child parse ends on a space or the end, so a space is next; something must follow it.
            reader.skip();
            if (!reader.canRead()) {
                throw new CommandSyntaxException("Incorrect argument for command", input, reader.getCursor());
            }
        }
        int start = reader.getCursor();
        // A matching literal wins over the arguments beside it.
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.canUse(context.getSource())) {
                reader.setCursor(start);
                try {
                    child.parse(reader);
                } catch (CommandSyntaxException e) {
                    continue;
                }
                return parse(child, reader, context);
            }
        }
        // When several argument children fail, this stub reports the first error. Brigadier
        // reports a child's error only when exactly one child failed, and otherwise gives a
        // generic unknown command or incorrect argument error.
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode) || !child.canUse(context.getSource())) {
                continue;
            }
            reader.setCursor(start);
            Object value;
            try {
                value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException(
                            "Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                if (error == null) {
                    error = new CommandSyntaxException(e.getRawMessage(), input, reader.getCursor());
                }
                continue;
            }
            try {
                return parse(child, reader, context.withArgument(child.getName(), value));
            } catch (CommandSyntaxException e) {
                if (error == null) {
                    error = e;
                }
            }
        }
        if (error != null) {
            throw error;
        }
        throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command",
                input, start);
    }

    /** Completions for the last, partly typed word of the input (no leading slash). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Unlike brigadier, which completes from ParseResults and keeps each suggestion's input
        // range, this stub reparses the raw text and returns plain texts.
        List<Suggestions> found = new ArrayList<>();
        collect(root, new StringReader(input), new CommandContext<>(source, input, Map.of()), found);
        return CompletableFuture.completedFuture(Suggestions.merge(found));
    }

    private void collect(CommandNode<S> node, StringReader reader, CommandContext<S> context,
            List<Suggestions> found) {
        int start = reader.getCursor();
        boolean lastWord = reader.getRemaining().indexOf(' ') < 0;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(context.getSource())) {
                continue;
            }
            if (lastWord) {
                try {
                    found.add(child.listSuggestions(context, new SuggestionsBuilder(reader.getString(), start)).join());
                } catch (CommandSyntaxException | CompletionException e) {
                    // A provider that fails suggests nothing.
                }
                continue;
            }
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() == ' ') {
                    reader.skip();
                    collect(child, reader, child instanceof ArgumentCommandNode
                            ? context.withArgument(child.getName(), value) : context, found);
                }
            } catch (CommandSyntaxException e) {
                // This child does not fit the typed word; its branch has nothing to offer.
            }
        }
        reader.setCursor(start);
    }
}
