/*
 * Shows a 9x3 chest menu of 27 gray panes with three live slots: an info item at the center slot
 * 13 showing the title and lore, Confirm at 11 and Cancel at 15. Each button first closes the menu
 * and then runs its Runnable, so the action runs with the screen already gone.
 */
package com.brireza.eco.gui;

import com.brireza.eco.util.EcoUtil;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Generic yes/no confirmation screen for an important action. Shows a description of the
 * thing being confirmed, Confirm, and Cancel. Confirm closes the screen and runs the action;
 * Cancel closes it and runs the optional cancel callback.
 */
public class ConfirmGui extends SimpleGui {
  private final String title;
  private final Item icon;
  private final List<Component> lore;
  private final Runnable onConfirm;
  private final Runnable onCancel;

  public ConfirmGui(ServerPlayer player, String title, Item icon,
                    List<Component> lore, Runnable onConfirm, Runnable onCancel) {
    super(MenuType.GENERIC_9x3, player, false);
    this.title = title;
    this.icon = icon;
    this.lore = lore;
    this.onConfirm = onConfirm;
    this.onCancel = onCancel;
    setTitle(EcoUtil.plain(title, ChatFormatting.DARK_GREEN));
    // build reads title, icon, lore and the callbacks, so it must run after the assignments above.
    build();
  }

  private void gset(int slot, GuiElementBuilder b) { setSlot(slot, b.build()); }

  private void build() {
    GuiElementBuilder pane = new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(DyeColor.GRAY))
      .setName(Component.empty());
    // One builder fills every slot, since gset builds a fresh element each time; slots 11, 13 and
    // 15 are overwritten below.
    for (int s = 0; s < this.getSize(); s++) { gset(s, pane); }

    GuiElementBuilder info = new GuiElementBuilder(icon).setName(EcoUtil.plain(title, ChatFormatting.WHITE));
    // lore must not be null; an empty list gives an item with only its name.
    for (Component line : lore) { info.addLoreLine(line); }
    gset(13, info);

    gset(11, new GuiElementBuilder(Items.CONCRETE.pick(DyeColor.LIME))
      .setName(EcoUtil.plain("✔ Confirm", ChatFormatting.GREEN))
      .setCallback((i, t, a, g) -> { this.close(); onConfirm.run(); }));

    gset(15, new GuiElementBuilder(Items.CONCRETE.pick(DyeColor.RED))
      .setName(EcoUtil.plain("✖ Cancel", ChatFormatting.RED))
      .setCallback((i, t, a, g) -> { this.close(); if (onCancel != null) { onCancel.run(); } }));
  }
}
