/*
 * Registers the /orders command tree: the bare command opens the order list screen at page 0, and
 * claim hands over waiting mailbox deliveries. The error method gives the rest of the order code
 * one way to print a red chat line.
 */
package com.brireza.orders;

import com.brireza.eco.util.EcoUtil;
import com.brireza.orders.gui.OrdersListGui;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/** /orders opens the buy-order list; /orders claim collects what your orders bought. */
public final class OrdersCommand {
    private OrdersCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("orders")
                .executes(ctx -> {
                    new OrdersListGui(ctx.getSource().getPlayerOrException(), 0, false).open();
                    return 1;
                })
                .then(Commands.literal("claim").executes(ctx -> {
                    // getPlayerOrException throws a CommandSyntaxException when the console runs
                    // the command, so both branches work only for players.
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    int n = MailboxManager.deliver(p);
                    // The no-deliveries note needs both conditions: nothing was delivered just
                    // now, and nothing is still pending, so a player with items still waiting
                    // never gets this message.
                    if (n <= 0 && MailboxManager.pendingTotal(p.getUUID()) <= 0) {
                        p.sendSystemMessage(EcoUtil.plain("You have no order deliveries waiting.", ChatFormatting.GRAY));
                    }
                    return 1;
                })));
    }

    /** A red error line in the player's chat. */
    public static void error(ServerPlayer player, String text) {
        player.sendSystemMessage(EcoUtil.plain(text, ChatFormatting.RED));
    }
}
