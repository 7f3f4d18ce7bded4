// Stand-in for Minecraft's hands (the game is not served by any registry reachable here).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
