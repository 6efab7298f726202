// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.advancement;

import java.util.Collection;

public interface AdvancementProgress {
    Advancement getAdvancement();
    boolean isDone();
    boolean awardCriteria(String criteria);
    boolean revokeCriteria(String criteria);
    Collection<String> getRemainingCriteria();
    Collection<String> getAwardedCriteria();
}
