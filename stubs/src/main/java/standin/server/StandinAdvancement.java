// Stand-in host (not the real Paper server): an advancement loaded from JSON, by its criteria, and a
// player's progress in it.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;

public record StandinAdvancement(NamespacedKey key, List<String> criteria) implements Advancement {
    @Override public NamespacedKey getKey() { return key; }
    @Override public Collection<String> getCriteria() { return criteria; }

    public static final class Progress implements AdvancementProgress {
        private final StandinAdvancement advancement;
        private final StandinPlayer player;
        private final Set<String> awarded = new LinkedHashSet<>();

        Progress(StandinAdvancement advancement, StandinPlayer player) {
            this.advancement = advancement;
            this.player = player;
        }

        @Override public Advancement getAdvancement() { return advancement; }
        @Override public boolean isDone() { return awarded.containsAll(advancement.criteria()); }

        @Override
        public boolean awardCriteria(String criteria) {
            boolean wasDone = isDone();
            boolean changed = advancement.criteria().contains(criteria) && awarded.add(criteria);
            // Finishing only prints the announcement line to the server output; unlike Paper, no
            // PlayerAdvancementDoneEvent is called and no rewards are given.
            if (changed && !wasDone && isDone()) {
                player.getServerRef().output.accept(player.getName() + " has made the advancement [" + advancement.key() + "]");
            }
            return changed;
        }

        @Override public boolean revokeCriteria(String criteria) { return awarded.remove(criteria); }

        @Override
        public Collection<String> getRemainingCriteria() {
            List<String> remaining = new ArrayList<>(advancement.criteria());
            remaining.removeAll(awarded);
            return remaining;
        }

        @Override public Collection<String> getAwardedCriteria() { return List.copyOf(awarded); }
    }
}
