// Stand-in for Minecraft's entity argument (the game is not served by any registry reachable here):
// a player's name, resolved to the online player when the command runs.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument {
    private EntityArgument() {}

    public static ArgumentType<String> player() { return name -> name; }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        ServerPlayer p = context.getSource().getServer().getPlayerList().getPlayer(context.getArgument(name, String.class));
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }
}
