// Stand-in for Minecraft's living entity (the game is not served by any registry reachable here).
package net.minecraft.world.entity;

public abstract class LivingEntity {}
