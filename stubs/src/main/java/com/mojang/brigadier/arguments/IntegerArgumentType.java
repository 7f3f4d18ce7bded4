// Stand-in for Brigadier (not served by any registry reachable here): a whole number with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class IntegerArgumentType {
    private IntegerArgumentType() {}

    public static ArgumentType<Integer> integer(int min) {
        return w -> {
            int value;
            try {
                // Integer.parseInt also accepts a leading plus sign, as in "+5", which Brigadier's
                // own integer reader rejects.
                value = Integer.parseInt(w);
            } catch (NumberFormatException e) {
                throw new CommandSyntaxException("Expected integer, got '" + w + "'");
            }
            if (value < min) throw new CommandSyntaxException("Integer must not be less than " + min + ", found " + value);
            return value;
        };
    }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }
}
