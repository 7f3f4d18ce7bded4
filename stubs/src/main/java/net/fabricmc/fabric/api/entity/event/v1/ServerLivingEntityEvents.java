// Stand-in for the Fabric API (not served by any registry reachable here).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    /** After a living entity (a player among them) has died. */
    public static final Event<AfterDeath> AFTER_DEATH = new Event<>();

    private ServerLivingEntityEvents() {}

    public interface AfterDeath {
        /** {@code damageSource}: what killed it; the stand-in's deaths have none and pass null. */
        void afterDeath(LivingEntity entity, Object damageSource);
    }
}
