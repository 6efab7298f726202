// Stand-in host (not the real Paper server): worlds, players, plugins, events, commands, recipes and
// advancements, enough for the plug-in to run. Time moves only through tick().
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandinServer implements Server, PluginManager, UnsafeValues {
    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
    }

    private static StandinServer loadingServer;
    private static Map<String, Object> loadingDescription;
    private static File loadingDataFolder;

    private final Logger logger = Logger.getLogger("Minecraft");
    private final Map<String, StandinWorld> worlds = new LinkedHashMap<>();
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<NamespacedKey, StandinAdvancement> advancements = new LinkedHashMap<>();
    private final StandinScheduler scheduler = new StandinScheduler();
    private final Console console = new Console();
    /** Where what the plug-in says to the console and to players goes; the host prints it. */
    public Consumer<String> output = line -> { };

    public StandinServer() {
        Bukkit.setServer(this);
        worlds.put("world", new StandinWorld(this, "world", World.Environment.NORMAL));
        worlds.put("world_the_end", new StandinWorld(this, "world_the_end", World.Environment.THE_END));
    }

    public static StandinServer current() {
        return (StandinServer) Bukkit.getServer();
    }

    public static StandinServer loading() {
        return loadingServer;
    }

    public Map<String, Object> loadingDescription() {
        return loadingDescription;
    }

    public File loadingDataFolder() {
        return loadingDataFolder;
    }

    /** Loads the plug-in at path (a jar or a class folder) by its plugin.yml and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File path, File pluginsFolder) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {path.toURI().toURL()}, getClass().getClassLoader());
        URL descriptionUrl = loader.findResource("plugin.yml");
        if (descriptionUrl == null) {
            throw new IOException("No plugin.yml in " + path);
        }
        Map<String, Object> description;
        try (InputStream in = descriptionUrl.openStream()) {
            description = new Yaml().load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String name = String.valueOf(description.get("name"));
        if (description.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((permission, settings) -> permissionDefaults.put(String.valueOf(permission),
                settings instanceof Map<?, ?> map && map.get("default") != null ? String.valueOf(map.get("default")) : "op"));
        }
        loadingServer = this;
        loadingDescription = description;
        loadingDataFolder = new File(pluginsFolder, name);
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader).getDeclaredConstructor().newInstance();
        } finally {
            loadingServer = null;
        }
        if (description.get("commands") instanceof Map<?, ?> declared) {
            Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            constructor.setAccessible(true);
            for (Map.Entry<?, ?> entry : declared.entrySet()) {
                PluginCommand command = constructor.newInstance(String.valueOf(entry.getKey()), plugin);
                Map<String, Object> settings = entry.getValue() instanceof Map<?, ?> map ? (Map<String, Object>) map : Map.of();
                command.setPermission((String) settings.get("permission"));
                command.setUsage((String) settings.get("usage"));
                command.setDescription((String) settings.get("description"));
                if (settings.get("aliases") instanceof List<?> aliases) {
                    command.setAliases(aliases.stream().map(String::valueOf).toList());
                }
                commands.put(command.getName().toLowerCase(Locale.ROOT), command);
                command.getAliases().forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
            }
        }
        plugins.add(plugin);
        logger.info("Enabling " + name + " v" + description.get("version"));
        plugin.setEnabled(true);
        return plugin;
    }

    public PluginCommand getPluginCommand(Plugin plugin, String name) {
        PluginCommand command = commands.get(name.toLowerCase(Locale.ROOT));
        return command != null && command.getPlugin() == plugin ? command : null;
    }

    /** The default a permission has in plugin.yml: true, false, op or not op; undeclared ones are for operators. */
    boolean permissionDefault(String permission, boolean op) {
        return switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    /** Advances the game by one tick: scheduled tasks first, then the entities of each world. */
    public void tick() {
        scheduler.tick();
        for (StandinWorld world : new ArrayList<>(worlds.values())) {
            world.tick();
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    public StandinPlayer join(String name) {
        StandinPlayer player = new StandinPlayer(this, worlds.get("world"), name);
        players.put(name.toLowerCase(Locale.ROOT), player);
        player.world().add(player);
        callEvent(new PlayerJoinEvent(player, name + " joined the game"));
        return player;
    }

    public void quit(StandinPlayer player) {
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        player.world().removeEntity(player);
        callEvent(new org.bukkit.event.player.PlayerQuitEvent(player, player.getName() + " left the game"));
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : new ArrayList<>(plugins)) {
            disablePlugin(plugin);
        }
    }

    /**
     * Crafts from a 3x3 grid as the crafting table does: the first shaped recipe whose shape, at any
     * offset, matches the grid is taken, a CraftItemEvent is fired, and unless it is cancelled one of
     * each ingredient is used up and the result goes to the player. Returns the result, or null.
     */
    public ItemStack craft(StandinPlayer player, ItemStack[] grid) {
        for (Recipe recipe : recipes.values()) {
            if (recipe instanceof ShapedRecipe shaped && matches(shaped, grid)) {
                StandinInventory table = new StandinInventory(null, 10, "Crafting", InventoryType.WORKBENCH);
                table.setItem(0, shaped.getResult());
                for (int i = 0; i < 9; i++) {
                    table.setItem(i + 1, grid[i]);
                }
                StandinView view = new StandinView(table, player.getInventory(), player, InventoryType.WORKBENCH, "Crafting");
                player.openView(view);
                CraftItemEvent event = new CraftItemEvent(shaped, view, InventoryType.SlotType.RESULT, 0, ClickType.LEFT, InventoryAction.PICKUP_ALL);
                callEvent(event);
                player.closeInventory();
                if (event.isCancelled()) {
                    return null;
                }
                for (ItemStack item : grid) {
                    if (item != null) {
                        item.setAmount(item.getAmount() - 1);
                    }
                }
                player.getInventory().addItem(shaped.getResult());
                return shaped.getResult();
            }
        }
        return null;
    }

    private static boolean matches(ShapedRecipe recipe, ItemStack[] grid) {
        String[] shape = recipe.getShape();
        Map<Character, RecipeChoice> choices = recipe.getChoiceMap();
        for (int offsetRow = 0; offsetRow + shape.length <= 3; offsetRow++) {
            for (int offsetColumn = 0; offsetColumn + shape[0].length() <= 3; offsetColumn++) {
                boolean match = true;
                for (int row = 0; row < 3 && match; row++) {
                    for (int column = 0; column < 3 && match; column++) {
                        int r = row - offsetRow;
                        int c = column - offsetColumn;
                        RecipeChoice choice = r >= 0 && r < shape.length && c >= 0 && c < shape[0].length() ? choices.get(shape[r].charAt(c)) : null;
                        ItemStack item = grid[row * 3 + column];
                        boolean empty = item == null || item.getType().isAir() || item.getAmount() <= 0;
                        match = choice == null ? empty : !empty && choice.test(item);
                    }
                }
                if (match) {
                    return true;
                }
            }
        }
        return false;
    }

    public StandinScheduler scheduler() {
        return scheduler;
    }

    public Console console() {
        return console;
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        Command command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override public String getName() { return "Stand-in"; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    @Override public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        return players.values().stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT)))
            .min(Comparator.comparingInt(p -> p.getName().length())).orElse(null);
    }
    @Override public Player getPlayerExact(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    @Override public List<World> getWorlds() { return List.copyOf(worlds.values()); }
    /**
     * The name must match exactly here, while Paper looks up worlds without regard to case.
     */
    @Override public StandinWorld getWorld(String name) { return worlds.get(name); }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }

    @Override
    public int broadcastMessage(String message) {
        for (StandinPlayer player : players.values()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return players.size();
    }

    @Override
    public int broadcast(Component message) {
        return broadcastMessage(LegacyComponentSerializer.legacySection().serialize(message));
    }

    @Override public CommandSender getConsoleSender() { return console; }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        Command command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        // A RuntimeException thrown by the command is only logged here, and true is still
        // returned, whereas Bukkit's dispatchCommand throws CommandException for an exception the
        // command does not catch.
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException exception) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", exception);
        }
        return true;
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        // Only shaped recipes are accepted: any other Recipe fails this cast with
        // ClassCastException, whereas Bukkit accepts every keyed recipe type.
        NamespacedKey key = ((ShapedRecipe) recipe).getKey();
        if (recipes.containsKey(key)) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + key);
        }
        recipes.put(key, recipe);
        return true;
    }

    @Override public Recipe getRecipe(NamespacedKey recipeKey) { return recipes.get(recipeKey); }

    @Override
    public boolean removeRecipe(NamespacedKey key) {
        for (StandinPlayer player : players.values()) {
            player.undiscoverRecipe(key);
        }
        return recipes.remove(key) != null;
    }

    @Override public Advancement getAdvancement(NamespacedKey key) { return advancements.get(key); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0 || size < 9 || size > 54) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandinInventory(owner, size, title, InventoryType.CHEST);
    }

    @Override public UnsafeValues getUnsafe() { return this; }

    @Override
    public Advancement loadAdvancement(NamespacedKey key, String advancement) {
        if (advancements.containsKey(key)) {
            throw new IllegalArgumentException("Advancement " + key + " already exists.");
        }
        // Only the criteria names are read from the JSON, and display, parent and rewards are
        // ignored, unlike Paper, which loads the whole advancement.
        JsonObject json = JsonParser.parseString(advancement).getAsJsonObject();
        if (!json.has("criteria") || json.getAsJsonObject("criteria").isEmpty()) {
            throw new IllegalArgumentException("Advancement " + key + " has no criteria");
        }
        StandinAdvancement result = new StandinAdvancement(key, List.copyOf(json.getAsJsonObject("criteria").keySet()));
        advancements.put(key, result);
        return result;
    }

    @Override
    public boolean removeAdvancement(NamespacedKey key) {
        return advancements.remove(key) != null;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are scanned, so handlers inherited
        // from a superclass are skipped, whereas Bukkit also registers inherited public ones. No
        // check is made that the plugin is enabled, where Bukkit throws
        // IllegalPluginAccessException.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event) || !handler.plugin().isEnabled()) {
                continue;
            }
            if (handler.annotation().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException exception) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.plugin().getName(), exception.getCause());
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            logger.info("Disabling " + plugin.getName());
            ((JavaPlugin) plugin).setEnabled(false);
            scheduler.cancelTasks(plugin);
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
    }

    /** The server console: always allowed, and what it is told goes to the output. */
    public final class Console implements CommandSender {
        public final List<String> messages = new ArrayList<>();

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            output.accept(ChatColor.stripColor(message));
        }

        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public boolean isOp() { return true; }
        @Override public void setOp(boolean value) { throw new UnsupportedOperationException("The console is always an operator"); }
    }
}
