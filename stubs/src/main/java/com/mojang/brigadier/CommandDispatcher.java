// Stand-in for Brigadier (not served by any registry reachable here): holds the registered command
// trees and parses a typed line against them, word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.put(command.getLiteral(), command);
    }

    /** Parses {@code input} (without the leading slash) for {@code source} and runs its command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        CommandSyntaxException unknown = new CommandSyntaxException("Unknown or incomplete command: /" + input.trim());
        ArgumentBuilder<S, ?> node = roots.get(words[0]);
        if (node == null || !node.getRequirement().test(source)) throw unknown;
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 1; i < words.length; i++) {
            node = node.child(words[i], source, arguments);
            if (node == null) throw unknown;
        }
        if (node.getCommand() == null) throw unknown;
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
