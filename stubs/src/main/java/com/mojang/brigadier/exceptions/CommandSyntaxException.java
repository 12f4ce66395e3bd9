// Stand-in for brigadier's CommandSyntaxException: a command that could not be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;

    public CommandSyntaxException(String message) {
        super(message, null, false, false);
        this.rawMessage = message;
    }

    /** An error at a place in the input; the message ends with the text there, up to the end of its word. */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message + " at position " + cursor + ": " + where(input, cursor), null, false, false);
        this.rawMessage = message;
    }

    private static String where(String input, int cursor) {
        int end = input.indexOf(' ', cursor);
        end = end < 0 ? input.length() : end;
        return (cursor > 10 ? "..." : "") + input.substring(Math.max(0, cursor - 10), end) + "<--[HERE]";
    }

    /** The message without the place in the input. */
    public String getRawMessage() {
        return rawMessage;
    }
}
