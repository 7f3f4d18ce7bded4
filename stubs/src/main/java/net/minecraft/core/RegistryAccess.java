// Stand-in for Minecraft's registry access (the game is not served by any registry reachable here):
// the server's handle on its registries, which in the stand-in are the global BuiltInRegistries.
package net.minecraft.core;

public final class RegistryAccess {}
