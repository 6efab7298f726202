// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.event.player;

import org.bukkit.event.Cancellable;
import org.bukkit.entity.Player;

public class PlayerAnimationEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    private final PlayerAnimationType animationType;

    public PlayerAnimationType getAnimationType() { return animationType; }

    public PlayerAnimationEvent(Player player, PlayerAnimationType playerAnimationType) {
        super(player);
        this.animationType = playerAnimationType;
    }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
