// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.entity;

public interface DragonFireball extends Fireball {
}
