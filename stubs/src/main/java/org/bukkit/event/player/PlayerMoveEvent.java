// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.event.player;

import org.bukkit.event.Cancellable;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    private Location from;
    private Location to;

    public Location getFrom() { return from; }
    public Location getTo() { return to; }
    /**
     * Accepts any location, unlike Bukkit, which rejects a null location or one without a world.
     */
    public void setTo(Location to) { this.to = to; }

    public PlayerMoveEvent(Player player, Location from, Location to) {
        super(player);
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
