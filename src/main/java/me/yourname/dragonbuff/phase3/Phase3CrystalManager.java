/*
 * Puts end crystals back for phase 3. Positions come from the plugin's saved crystal locations.
 * When that list is empty, it logs a warning and uses a built-in ring of ten positions instead.
 * Either way, a position only gets a crystal when none is already within half a block, so repeated
 * calls do not stack crystals.
 */
package me.yourname.dragonbuff.phase3;

import java.util.List;

import me.yourname.dragonbuff.DragonBuffPlugin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EnderDragon;

/**
 * Phase 3 end crystal management.
 */
public class Phase3CrystalManager {
    private final EnderDragon dragon;
    private final DragonBuffPlugin plugin;

    public Phase3CrystalManager(EnderDragon dragon, DragonBuffPlugin plugin) {
        this.dragon = dragon;
        this.plugin = plugin;
    }

    public void respawnEndCrystals() {
        World world = dragon.getWorld();
        List<Location> crystalLocations = plugin.getVanillaCrystalLocations();

        if (crystalLocations.isEmpty()) {
            plugin.getLogger().warning("No crystal locations saved, using default positions!");
            spawnDefaultCrystals(world);
            return;
        }

        for (Location loc : crystalLocations) {
            // Only the saved coordinates are used; the location is rebuilt in the dragon's world.
            Location actualLoc = new Location(world, loc.getX(), loc.getY(), loc.getZ());
            if (!hasCrystalAt(world, actualLoc)) {
                world.spawn(actualLoc, EnderCrystal.class, crystal -> {
                    crystal.setShowingBottom(false);
                });
            }
        }
    }

    private void spawnDefaultCrystals(World world) {
        // Ten crystals spaced 36° apart on a circle of radius 42 around x = 0, z = 0. For example,
        // i = 1 gives angle ≈ 0.628 rad, x ≈ 33.98 and z ≈ 24.69.
        int num = 10;
        double radius = 42.0;

        for (int i = 0; i < num; i++) {
            double angle = i * (2.0 * Math.PI / num);
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;
            Location loc = new Location(world, x, 0, z);
            // Each crystal sits one block above the highest block in its column.
            loc.setY(world.getHighestBlockYAt(loc.getBlockX(), loc.getBlockZ()) + 1);

            if (!hasCrystalAt(world, loc)) {
                world.spawn(loc, EnderCrystal.class, crystal -> crystal.setShowingBottom(false));
            }
        }
    }

    /**
     * Any crystal inside a box of half-size 0.5 around the point counts as present.
     */
    private boolean hasCrystalAt(World world, Location loc) {
        return world.getNearbyEntities(loc, 0.5, 0.5, 0.5).stream()
            .anyMatch(entity -> entity instanceof EnderCrystal);
    }
}
