// Stand-in for Brigadier's CommandDispatcher: holds the command tree, runs typed lines and offers completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final Map<String, ArgumentBuilder<S, ?>> roots = new HashMap<>();

    /**
     * Any builder is accepted and nothing is returned. Brigadier's register takes a
     * LiteralArgumentBuilder and returns the built node.
     */
    public void register(ArgumentBuilder<S, ?> command) {
        roots.put(command.getName(), command);
    }

    /**
     * Brigadier's dispatcher has no such method.
     */
    public boolean hasCommand(String name) { return roots.containsKey(name); }

    /** Walks the tree along the line (literals before arguments) and runs the command of the node reached. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        StringReader reader = new StringReader(input, 0);
        ArgumentBuilder<S, ?> node = null;
        List<ArgumentBuilder<S, ?>> candidates = new ArrayList<>(roots.values());
        // No requires predicates are checked here, unlike in Brigadier.
        while (reader.canRead() || node == null) {
            if (node != null) reader.setCursor(reader.getCursor() + 1);
            node = match(reader, candidates, arguments);
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            candidates = node.getChildren();
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completions for the last, partly typed part of the line, from literals and suggestion providers. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> candidates = new ArrayList<>(roots.values());
        int start = 0;
        int space;
        while ((space = input.indexOf(' ', start)) >= 0 && candidates != null) {
            StringReader reader = new StringReader(input.substring(0, space), start);
            ArgumentBuilder<S, ?> node = match(reader, candidates, arguments);
            candidates = node == null || reader.getCursor() != space ? null : node.getChildren();
            start = space + 1;
        }
        if (candidates == null) return new SuggestionsBuilder(input, start).buildFuture();
        SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
        List<CompletableFuture<Suggestions>> parts = new ArrayList<>();
        for (ArgumentBuilder<S, ?> candidate : candidates) {
            if (candidate instanceof RequiredArgumentBuilder) {
                SuggestionProvider<S> provider = ((RequiredArgumentBuilder<S, ?>) candidate).getSuggestionsProvider();
                if (provider == null) continue;
                try {
                    parts.add(provider.getSuggestions(new CommandContext<>(source, arguments), new SuggestionsBuilder(input, start)));
                } catch (CommandSyntaxException ignored) {}
            } else if (candidate.getName().startsWith(literals.getRemaining())) {
                literals.suggest(candidate.getName());
            }
        }
        parts.add(literals.buildFuture());
        return CompletableFuture.allOf(parts.toArray(new CompletableFuture[0])).thenApply(done -> {
            // The TreeSet sorts case-sensitively and keeps only the texts. Brigadier merges
            // suggestions with their ranges and sorts them ignoring case.
            TreeSet<String> all = new TreeSet<>();
            for (CompletableFuture<Suggestions> part : parts) all.addAll(part.join().getList());
            return new Suggestions(new ArrayList<>(all));
        });
    }

    private ArgumentBuilder<S, ?> match(StringReader reader, List<ArgumentBuilder<S, ?>> candidates, Map<String, Object> arguments) {
        List<ArgumentBuilder<S, ?>> ordered = new ArrayList<>(candidates);
        ordered.sort((a, b) -> Boolean.compare(a instanceof RequiredArgumentBuilder, b instanceof RequiredArgumentBuilder));
        int start = reader.getCursor();
        for (ArgumentBuilder<S, ?> candidate : ordered) {
            try {
                Object value = candidate.parse(reader);
                if (!reader.canRead() || reader.getRemaining().charAt(0) == ' ') {
                    if (candidate instanceof RequiredArgumentBuilder) arguments.put(candidate.getName(), value);
                    return candidate;
                }
            } catch (CommandSyntaxException ignored) {}
            reader.setCursor(start);
        }
        return null;
    }
}
