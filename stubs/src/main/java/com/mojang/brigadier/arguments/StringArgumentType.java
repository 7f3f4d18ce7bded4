// Stand-in for Brigadier (not served by any registry reachable here): a single word.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {
    private StringArgumentType() {}

    public static ArgumentType<String> word() { return w -> w; }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }
}
