// Stand-in for Brigadier (not served by any registry reachable here): true or false.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class BoolArgumentType {
    private BoolArgumentType() {}

    public static ArgumentType<Boolean> bool() {
        return w -> {
            if (w.equals("true") || w.equals("false")) return Boolean.parseBoolean(w);
            throw new CommandSyntaxException("Invalid boolean, expected true or false, got '" + w + "'");
        };
    }

    public static boolean getBool(CommandContext<?> context, String name) { return context.getArgument(name, Boolean.class); }
}
