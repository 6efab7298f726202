// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory.meta.trim;

import org.bukkit.NamespacedKey;
import standin.server.Constant;

public interface TrimPattern {
    /**
     * Unlike Bukkit, these constants are built here rather than looked up in the server's trim
     * pattern registry, so only the patterns listed exist.
     */
    TrimPattern BOLT = new Constant("BOLT");
    TrimPattern COAST = new Constant("COAST");
    TrimPattern DUNE = new Constant("DUNE");
    TrimPattern EYE = new Constant("EYE");
    TrimPattern FLOW = new Constant("FLOW");
    TrimPattern HOST = new Constant("HOST");
    TrimPattern RAISER = new Constant("RAISER");
    TrimPattern RIB = new Constant("RIB");
    TrimPattern SENTRY = new Constant("SENTRY");
    TrimPattern SHAPER = new Constant("SHAPER");
    TrimPattern SILENCE = new Constant("SILENCE");
    TrimPattern SNOUT = new Constant("SNOUT");
    TrimPattern SPIRE = new Constant("SPIRE");
    TrimPattern TIDE = new Constant("TIDE");
    TrimPattern VEX = new Constant("VEX");
    TrimPattern WARD = new Constant("WARD");
    TrimPattern WAYFINDER = new Constant("WAYFINDER");
    TrimPattern WILD = new Constant("WILD");

    NamespacedKey getKey();
}
