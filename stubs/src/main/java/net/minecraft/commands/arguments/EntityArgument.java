// Stand-in for Minecraft's EntityArgument: the players argument, read as a name or a selector.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {}

    public static EntityArgument players() {
        return new EntityArgument();
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        return ctx.getArgument(name, EntitySelector.class).findPlayers(ctx.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        // Only @s, @a, @p and bare names of 1 to 16 word characters pass. Minecraft's parser also
        // takes @r, bracketed options such as @a[limit=1], and UUIDs.
        if (text.startsWith("@") ? !List.of("@s", "@a", "@p").contains(text) : !text.matches("\\w{1,16}"))
            throw new CommandSyntaxException("Invalid name or selector: " + text);
        return new EntitySelector(text);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder builder) {
        List<String> words = new ArrayList<>();
        if (ctx.getSource() instanceof CommandSourceStack source)
            for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) words.add(p.getGameProfile().getName());
        words.addAll(List.of("@a", "@p", "@s"));
        return SharedSuggestionProvider.suggest(words, builder);
    }
}
