// Stand-in for Brigadier (not served by any registry reachable here): a command tree node and its builder
// in one: children, the command it runs and the requirement a source must meet to see it.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    /** Takes {@code word} for this node, putting a parsed argument into {@code arguments}; false if it does not match. */
    protected abstract boolean accept(String word, Map<String, Object> arguments) throws CommandSyntaxException;

    public T then(ArgumentBuilder<S, ?> argument) {
        // Two children with the same literal are both kept and the first match wins; Brigadier
        // merges same-named children into one node.
        children.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Command<S> getCommand() { return command; }

    public Predicate<S> getRequirement() { return requirement; }

    /** The child that takes {@code word} (literals before arguments), or null; a bad argument throws. */
    public ArgumentBuilder<S, ?> child(String word, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException error = null;
        for (boolean literals : new boolean[]{true, false}) {
            for (ArgumentBuilder<S, ?> c : children) {
                if (c instanceof LiteralArgumentBuilder != literals || !c.requirement.test(source)) continue;
                try {
                    if (c.accept(word, arguments)) return c;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
        }
        if (error != null) throw error;
        return null;
    }
}
