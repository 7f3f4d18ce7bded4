// Stand-in for Minecraft's server services (the game is not served by any registry reachable here).
package net.minecraft.server;

import net.minecraft.server.players.UserNameToIdCache;

public record Services(UserNameToIdCache nameToIdCache) {}
