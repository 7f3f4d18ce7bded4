// Stand-in for Brigadier (not served by any registry reachable here): a command that can't be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's has no plain-message constructor; it takes an exception type and a message.
     */
    public CommandSyntaxException(String message) { super(message); }
}
