// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.event.player;

public enum PlayerAnimationType {
    ARM_SWING, OFF_ARM_SWING
}
