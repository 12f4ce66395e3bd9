// Stand-in for brigadier's Suggestions: a sorted list of completions without duplicates.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    private Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Texts sorted ignoring case, each once. */
    public static Suggestions create(Collection<String> texts) {
        TreeSet<String> sorted = new TreeSet<>(String.CASE_INSENSITIVE_ORDER.thenComparing(t -> t));
        sorted.addAll(texts);
        List<Suggestion> list = new ArrayList<>();
        for (String t : sorted) {
            list.add(new Suggestion(t));
        }
        return new Suggestions(List.copyOf(list));
    }

    /**
     * Unlike brigadier, which also takes the command text and keeps each suggestion's range, this
     * stub merges plain texts only.
     */
    public static Suggestions merge(Collection<Suggestions> all) {
        List<String> texts = new ArrayList<>();
        for (Suggestions s : all) {
            for (Suggestion one : s.list) {
                texts.add(one.getText());
            }
        }
        return create(texts);
    }
}
