// Stand-in for brigadier's CommandContext: the source, the input and the arguments parsed so far.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // Brigadier first swaps a primitive class such as int.class for its wrapper; here
        // isInstance is false for primitives, so such a request throws.
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is " + value.getClass().getSimpleName()
                    + ", not " + clazz.getSimpleName());
        }
        return clazz.cast(value);
    }

    /** A copy of this context with one more parsed argument. */
    public CommandContext<S> withArgument(String name, Object value) {
        Map<String, Object> copy = new HashMap<>(arguments);
        copy.put(name, value);
        return new CommandContext<>(source, input, copy);
    }
}
