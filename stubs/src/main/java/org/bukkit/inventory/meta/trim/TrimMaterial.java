// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory.meta.trim;

import org.bukkit.NamespacedKey;
import standin.server.Constant;

public interface TrimMaterial {
    /**
     * Unlike Bukkit, these constants are built here, not looked up in the server's trim material
     * registry.
     */
    TrimMaterial AMETHYST = new Constant("AMETHYST");
    TrimMaterial COPPER = new Constant("COPPER");
    TrimMaterial DIAMOND = new Constant("DIAMOND");
    TrimMaterial EMERALD = new Constant("EMERALD");
    TrimMaterial GOLD = new Constant("GOLD");
    TrimMaterial IRON = new Constant("IRON");
    TrimMaterial LAPIS = new Constant("LAPIS");
    TrimMaterial NETHERITE = new Constant("NETHERITE");
    TrimMaterial QUARTZ = new Constant("QUARTZ");
    TrimMaterial REDSTONE = new Constant("REDSTONE");

    NamespacedKey getKey();
}
