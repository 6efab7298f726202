// Stand-in host (not the real Paper server): a scheduler driven by server ticks.
package standin.server;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandinScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.cancelled || task.nextRun > currentTick) {
                continue;
            }
            if (task.period <= 0) {
                task.cancelled = true;
            } else {
                task.nextRun = currentTick + task.period;
            }
            try {
                task.runnable.run();
            } catch (RuntimeException exception) {
                task.owner.getLogger().log(java.util.logging.Level.WARNING, "Task #" + task.id + " generated an exception", exception);
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    public long currentTick() {
        return currentTick;
    }

    public int pendingTasks() {
        return (int) tasks.stream().filter(task -> !task.cancelled).count();
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0L, -1L);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1L);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        return schedule(plugin, runnable, delay, period == 0 ? 1L : period);
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) {
            // The real scheduler throws IllegalPluginAccessException here, not
            // IllegalStateException.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(nextId++, plugin, runnable, currentTick + Math.max(1L, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.stream().filter(task -> task.id == taskId).forEach(task -> task.cancelled = true);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.stream().filter(task -> task.owner == plugin).forEach(task -> task.cancelled = true);
    }

    @Override
    public boolean isQueued(int taskId) {
        return tasks.stream().anyMatch(task -> task.id == taskId && !task.cancelled);
    }

    private static final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }
    }
}
