// Stand-in for Minecraft's feature flags (the game is not served by any registry reachable here):
// the stand-in has no experimental features, so a level's set is always the same.
package net.minecraft.world.flag;

public final class FeatureFlagSet {}
