// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.projectiles;

import org.bukkit.entity.Projectile;
import org.bukkit.util.Vector;

public interface ProjectileSource {
    <T extends Projectile> T launchProjectile(Class<? extends T> projectile);
    <T extends Projectile> T launchProjectile(Class<? extends T> projectile, Vector velocity);
}
