// Stand-in host (not the real Paper server): a joined player; what it is told (messages, titles, action
// bars, sounds) is kept here and handed to the server's output.
package standin.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class StandinPlayer extends StandinLiving implements Player {
    private final StandinServer server;
    private final String name;
    private final Set<NamespacedKey> discovered = new HashSet<>();
    private final Map<NamespacedKey, StandinAdvancement.Progress> progress = new LinkedHashMap<>();
    public final List<String> messages = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();
    public final List<String> actionBars = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    private boolean op;
    private boolean sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;
    private int experience;

    StandinPlayer(StandinServer server, StandinWorld world, String name) {
        super(world, world.getSpawnLocation(), EntityType.PLAYER, 20.0, 0);
        this.server = server;
        this.name = name;
        this.openView = craftingView();
    }

    private InventoryView craftingView() {
        return new StandinView(new StandinInventory(this, 5, "Crafting", InventoryType.CRAFTING), equipment, this, InventoryType.CRAFTING, "Crafting");
    }

    private void tell(String kind, String text) {
        server.output.accept("[" + kind + " " + name + "] " + ChatColor.stripColor(text));
    }

    StandinServer getServerRef() {
        return server;
    }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return server.getPlayerExact(name) == this; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean value) { op = value; }
    @Override public boolean hasPermission(String permission) { return server.permissionDefault(permission, op); }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneak) { sneaking = sneak; }
    @Override public GameMode getGameMode() { return gameMode; }
    @Override public void setGameMode(GameMode mode) { gameMode = mode; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        tell("to", message);
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        titles.add(title + "\n" + subtitle);
        tell("title", title + " / " + subtitle);
    }

    @Override
    public void sendActionBar(String message) {
        actionBars.add(message);
        tell("action bar", message);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    /**
     * Only the running total changes; the real server also raises the player's level and progress
     * bar.
     */
    @Override public void giveExp(int amount) { experience += amount; }
    @Override public int getTotalExperience() { return experience; }

    @Override
    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        return progress.computeIfAbsent(advancement.getKey(), key -> new StandinAdvancement.Progress((StandinAdvancement) advancement, this));
    }

    @Override public PlayerInventory getInventory() { return equipment; }
    @Override public InventoryView getOpenInventory() { return openView; }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // The view is typed CHEST whatever the inventory's own type, where the real server opens a
        // view matching the inventory.
        openView(new StandinView(inventory, equipment, this, InventoryType.CHEST, inventory instanceof StandinInventory s ? s.title() : "Chest"));
        return openView;
    }

    /** Opens a view as it is, the way the server opens a workbench or an anvil. */
    public void openView(InventoryView view) {
        openView = view;
    }

    @Override
    public void closeInventory() {
        // No InventoryCloseEvent is called, unlike the real server.
        openView = craftingView();
    }

    @Override public boolean discoverRecipe(NamespacedKey recipe) { return server.getRecipe(recipe) != null && discovered.add(recipe); }
    @Override public boolean undiscoverRecipe(NamespacedKey recipe) { return discovered.remove(recipe); }
    @Override public boolean hasDiscoveredRecipe(NamespacedKey recipe) { return discovered.contains(recipe); }
}
