/*
 * Registers the economy chat commands with Brigadier and holds their handlers, which check
 * arguments and then hand off to BalanceManager, CollectionBox, AuctionManager, the shop classes
 * or the menu classes. Player names typed as plain words become UUIDs through Players.resolve,
 * while /pay takes an online player entity. A payment goes through a confirmation menu whose
 * callback checks the balance again before moving money. /shop enable, /shop reload and the whole
 * /eco tree are gated by isAdmin. Rejections detected in these handlers return 0, and other paths
 * return 1.
 */
package com.brireza.eco.commands;

import com.brireza.eco.EconomyConfig;
import com.brireza.eco.EconomyMod;
import com.brireza.eco.auction.AuctionListGui;
import com.brireza.eco.auction.AuctionManager;
import com.brireza.eco.balance.BalanceManager;
import com.brireza.eco.collection.CollectionBox;
import com.brireza.eco.gui.ConfirmGui;
import com.brireza.eco.shop.SellGui;
import com.brireza.eco.shop.SellingClosed;
import com.brireza.eco.shop.ShopConfig;
import com.brireza.eco.shop.ShopGui;
import com.brireza.eco.shop.ShopSession;
import com.brireza.eco.util.EcoUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.item.Items;

/** All command registration. */
public final class EcoCommands {

    // /baltop rank colors as exact RGB
    private static final int GOLD = 0xFFD700, PURPLE = 0xB266FF, BRONZE = 0xCD7F32, PLAIN = 0xAAAAAA;

    private EcoCommands() {}

    // Operators only; the console (no player) always passes.
    private static boolean isAdmin(CommandSourceStack s) {
        // A command block source also has no player, so it passes as well.
        ServerPlayer p = s.getPlayer();
        if (p == null) return true;
        // Only membership in the server's operator list is checked; the operator permission level
        // plays no part.
        return s.getServer().getPlayerList().isOp(new NameAndId(p.getGameProfile()));
    }

    /** Non-italic line in an exact RGB color. */
    private static MutableComponent colored(String s, int rgb) {
        return Component.literal(s).withStyle(st -> st.withItalic(false).withColor(TextColor.fromRgb(rgb)));
    }

    private static void printBaltop(CommandSourceStack source) {
        // At most ten entries come back, already in rank order.
        List<BalanceManager.Entry> top = BalanceManager.top(10);
        source.sendSystemMessage(EcoUtil.plain("═══ ", ChatFormatting.DARK_GRAY)
                .append(EcoUtil.plain("Top Balances", ChatFormatting.GOLD))
                .append(EcoUtil.plain(" ═══", ChatFormatting.DARK_GRAY)));
        if (top.isEmpty()) {
            source.sendSystemMessage(EcoUtil.plain("No accounts yet.", ChatFormatting.GRAY));
            return;
        }
        for (int i = 0; i < top.size(); i++) {
            BalanceManager.Entry e = top.get(i);
            int rank = i + 1;
            // Ranks 1 to 3 get gold, purple and bronze, and rank 4 onward is grey. For example,
            // the second entry prints as "#2 <name>" in purple.
            int color = switch (rank) {
                case 1 -> GOLD; case 2 -> PURPLE; case 3 -> BRONZE; default -> PLAIN;
            };
            String prefix = (rank == 1 ? "🏆 " : "") + "#" + rank + " " + e.name();
            MutableComponent line = colored(prefix, color)
                    .append(EcoUtil.plain(" — ", ChatFormatting.DARK_GRAY))
                    .append(EcoUtil.plain(EcoUtil.money(e.balance()), ChatFormatting.GREEN));
            source.sendSystemMessage(line);
        }
    }

    /** Registers all economy commands. */
    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // /balance (also /bal, /money)
        LiteralArgumentBuilder<CommandSourceStack> balance = Commands.literal("balance")
                .executes(EcoCommands::showOwn)
                .then(Commands.argument("player", StringArgumentType.word()).executes(EcoCommands::showOther));
        d.register(balance);
        // The aliases only show your own balance; looking up another player needs /balance
        // <player>.
        d.register(Commands.literal("bal").executes(EcoCommands::showOwn));
        d.register(Commands.literal("money").executes(EcoCommands::showOwn));

        // /baltop — top balances
        d.register(Commands.literal("baltop").executes(ctx -> {
            printBaltop(ctx.getSource());
            return 1;
        }));

        // /pay — pay with a confirmation menu
        d.register(Commands.literal("pay")
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                .executes(EcoCommands::pay))));

        // /shop, /shop enable <bool>, /shop reload
        d.register(Commands.literal("shop")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    // The session is reset before page 0 opens, so every /shop starts from the
                    // first page.
                    ShopSession.reset(p);
                    new ShopGui(p, 0).open();
                    return 1;
                })
                // enable/reload require OP
                .then(Commands.literal("enable").requires(EcoCommands::isAdmin)
                        .then(Commands.argument("value", BoolArgumentType.bool()).executes(EcoCommands::setSellingEnabled)))
                .then(Commands.literal("reload").requires(EcoCommands::isAdmin)
                        .executes(EcoCommands::reloadShop)));

        // /sell — same menu as clicking Sell inside the shop; closed while selling is disabled
        d.register(Commands.literal("sell").executes(ctx -> {
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            // While selling is closed, the player gets the closed notice and the command returns 0
            // without opening the menu.
            if (SellingClosed.active()) { SellingClosed.tell(p); return 0; }
            new SellGui(p).open();
            return 1;
        }));

        // /ah — auction house. /ah sell <price> lists the held item; /ah claim collects
        //   items waiting in the collection box.
        LiteralArgumentBuilder<CommandSourceStack> ah = Commands.literal("ah")
                .executes(ctx -> {
                    // getPlayerOrException throws for a non-player source, so running this from
                    // the console makes Brigadier report an error.
                    new AuctionListGui(ctx.getSource().getPlayerOrException()).open();
                    return 1;
                })
                .then(Commands.literal("sell").then(Commands.argument("price", IntegerArgumentType.integer(1))
                        .executes(EcoCommands::ahSell)))
                .then(Commands.literal("claim").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    int n = CollectionBox.claim(p);
                    // claim only messages when something was delivered. The empty-box line is
                    // shown only when nothing was delivered and nothing remains, so a full
                    // inventory with pending items prints nothing from this handler.
                    if (n <= 0 && CollectionBox.pendingCount(p.getUUID()) <= 0) {
                        p.sendSystemMessage(EcoUtil.plain("Your auction collection box is empty.", ChatFormatting.GRAY));
                    }
                    return 1;
                }));
        d.register(ah);
        // The alias only opens the listing; it has no sell or claim subcommands.
        d.register(Commands.literal("auction").executes(ctx -> {
            new AuctionListGui(ctx.getSource().getPlayerOrException()).open();
            return 1;
        }));

        // /eco — OP required
        d.register(Commands.literal("eco").requires(EcoCommands::isAdmin)
                .then(Commands.literal("give")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1)).executes(c -> adminAdjust(c, "give")))))
                .then(Commands.literal("take")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(1)).executes(c -> adminAdjust(c, "take")))))
                .then(Commands.literal("set")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .then(Commands.argument("amount", IntegerArgumentType.integer(0)).executes(c -> adminAdjust(c, "set"))))));
    }

    // /balance
    private static int showOwn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        p.sendSystemMessage(EcoUtil.plain("Balance: ", ChatFormatting.GRAY)
                .append(EcoUtil.plain(EcoUtil.money(BalanceManager.get(p.getUUID())), ChatFormatting.GREEN)));
        return 1;
    }

    private static int showOther(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        String name = StringArgumentType.getString(ctx, "player");
        // This tries an online player, then the server's name cache, and then, only in offline
        // mode, a name-derived UUID.
        UUID target = Players.resolve(ctx.getSource().getServer(), name);
        if (target == null) {   // likely a typo or a made-up name
            p.sendSystemMessage(EcoUtil.plain("Unknown player \"" + name + "\" — no such Minecraft account.", ChatFormatting.RED));
            return 0;
        }
        p.sendSystemMessage(EcoUtil.plain(name + "'s balance: ", ChatFormatting.GRAY)
                .append(EcoUtil.plain(EcoUtil.money(BalanceManager.get(target)), ChatFormatting.GREEN)));
        return 1;
    }

    // /pay
    private static int pay(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer from = ctx.getSource().getPlayerOrException();
        ServerPlayer to = EntityArgument.getPlayer(ctx, "player");
        // The argument already enforces a minimum of 1. The int is widened to long because the
        // balance calls take long amounts.
        long amount = IntegerArgumentType.getInteger(ctx, "amount");
        if (to.getUUID().equals(from.getUUID())) {
            from.sendSystemMessage(EcoUtil.plain("You can't pay yourself.", ChatFormatting.RED));
            return 0;
        }
        // This early check only stops the menu from opening when the payer is already short; no
        // money is reserved.
        if (!BalanceManager.has(from.getUUID(), amount)) {
            from.sendSystemMessage(EcoUtil.plain("You don't have " + EcoUtil.money(amount) + ".", ChatFormatting.RED));
            return 0;
        }
        // Money moves only when the player confirms in the menu, which runs doPay.
        new ConfirmGui(from, "Confirm Payment", Items.GOLD_INGOT,
                List.of(EcoUtil.plain("Pay ", ChatFormatting.GRAY)
                        .append(EcoUtil.plain(EcoUtil.money(amount), ChatFormatting.GOLD))
                        .append(EcoUtil.plain(" to ", ChatFormatting.GRAY))
                        .append(EcoUtil.plain(to.getGameProfile().name(), ChatFormatting.AQUA))),
                () -> doPay(from, to, amount), null).open();
        return 1;
    }

    private static void doPay(ServerPlayer from, ServerPlayer to, long amount) {
        // re-check now — the balance may have changed while the confirm menu was open
        if (!BalanceManager.has(from.getUUID(), amount)) {
            from.sendSystemMessage(EcoUtil.plain("You no longer have enough money.", ChatFormatting.RED));
            return;
        }
        // The payer's add is negative and the recipient's positive, so the combined total of the
        // two accounts is unchanged.
        BalanceManager.add(from.getUUID(), -amount);
        BalanceManager.add(to.getUUID(), amount);
        // The log shows the raw amount after a dollar sign, while chat messages format it with
        // EcoUtil.money.
        EconomyMod.LOGGER.info("[PAY]: {} paid ${} to {}", from.getGameProfile().name(), amount, to.getGameProfile().name());
        from.sendSystemMessage(EcoUtil.plain("Paid " + EcoUtil.money(amount) + " to " + to.getGameProfile().name(), ChatFormatting.GREEN));
        to.sendSystemMessage(EcoUtil.plain("Received " + EcoUtil.money(amount) + " from " + from.getGameProfile().name(), ChatFormatting.GREEN));
    }

    // /shop enable <bool> — disabling broadcasts to everyone.
    private static int setSellingEnabled(CommandContext<CommandSourceStack> ctx) {
        boolean enabled = BoolArgumentType.getBool(ctx, "value");
        // This is computed before the setter runs; afterwards the comparison would always be
        // false.
        boolean changed = enabled != EconomyConfig.sellingEnabled();
        EconomyConfig.setSellingEnabled(enabled);
        EconomyMod.LOGGER.info("[SHOP] ENABLE: {} set selling enabled={}", ctx.getSource().getTextName(), enabled);
        // The true flag also relays the feedback to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal(
                enabled ? "Shop selling enabled — players can sell again."
                        : "Shop selling disabled — /sell and the Sell buttons are closed. Buying still works.")
                .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.YELLOW), true);
        // The broadcast goes out only on an actual switch from enabled to disabled. Disabling
        // twice, or enabling, sends nothing to other players.
        if (changed && !enabled) {
            EcoUtil.broadcast(ctx.getSource().getServer(), EcoUtil.plain(SellingClosed.message(), ChatFormatting.YELLOW));
        }
        return 1;
    }

    private static int reloadShop(CommandContext<CommandSourceStack> ctx) {
        // The category count is read after load, so it reflects the new file. A count of 1 prints
        // "1 category" and 3 prints "3 categories".
        ShopConfig.load();
        int n = ShopConfig.categories().size();
        EconomyMod.LOGGER.info("[SHOP] RELOAD: {} reloaded shop config ({} categories)", ctx.getSource().getTextName(), n);
        ctx.getSource().sendSuccess(() -> Component.literal("Shop config reloaded — " + n + " categor"
                + (n == 1 ? "y" : "ies") + " loaded.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    // /eco give|take|set
    private static int adminAdjust(CommandContext<CommandSourceStack> ctx, String op) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "player");
        long amount = IntegerArgumentType.getInteger(ctx, "amount");
        // null = the name can't be resolved to an account, almost always a typo.
        UUID target = Players.resolve(ctx.getSource().getServer(), name);
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal("Unknown player \"" + name
                    + "\". On an online-mode server the name must be a real Minecraft account."));
            return 0;
        }
        // give and take use the new balance returned by add, with take passing a negative amount.
        // set returns nothing, so the balance is read back with get.
        long now = switch (op) {
            case "give" -> BalanceManager.add(target, amount);
            case "take" -> BalanceManager.add(target, -amount);
            default -> { BalanceManager.set(target, amount); yield BalanceManager.get(target); }
        };
        // The name is recorded exactly as typed, against the resolved UUID, after the balance
        // change.
        BalanceManager.updateName(target, name);
        EconomyMod.LOGGER.info("[ECO]: {} ${} {} (balance now ${})", op, amount, name, now);
        // The same "Set" wording is used for give, take and set, followed by the resulting
        // balance.
        ctx.getSource().sendSuccess(() -> Component.literal("Set " + name + "'s balance: " + EcoUtil.money(now))
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    // /ah sell <price> — list the held item
    private static int ahSell(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // The argument keeps the price at 1 or more. AuctionManager does the remaining checks and
        // messaging, and this handler always returns 1.
        long price = IntegerArgumentType.getInteger(ctx, "price");
        AuctionManager.listHeldItem(p, price);
        return 1;
    }
}
