// Stand-in for Brigadier's CommandSyntaxException: a parse or execution failure with a message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's takes an exception type and a Message, not a string.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
