/*
 * Boots the plugin's subsystems, each in its own try block so that one failure is logged and the
 * rest still start. It keeps a list of End crystal locations that are loaded from or captured into
 * crystals.yml. It rebuilds shaped recipes from catalog items and configurable 3x3 matrices, runs
 * two repeating background tasks, and pushes config values onto live dragons and marked withers.
 * The config file goes through sanitizing, default filling and a migration to version 9 before
 * anything reads it. The other managers are built in onEnable and reached through the getters or
 * the static instance.
 */
package me.yourname.dragonbuff;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.yourname.dragonbuff.advancements.DragonAdvancementManager;
import me.yourname.dragonbuff.command.DragonBuffCommand;
import me.yourname.dragonbuff.gui.DragonBuffGuiController;
import me.yourname.dragonbuff.items.DragonItemCatalog;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.listeners.ArmorActivationListener;
import me.yourname.dragonbuff.listeners.ArmorBonusListener;
import me.yourname.dragonbuff.listeners.ArmorTrimListener;
import me.yourname.dragonbuff.listeners.BossDamageModifierListener;
import me.yourname.dragonbuff.listeners.ChestplateAbilityListener;
import me.yourname.dragonbuff.listeners.DragonAdvancementListener;
import me.yourname.dragonbuff.listeners.DragonAnvilListener;
import me.yourname.dragonbuff.listeners.DragonDeathListener;
import me.yourname.dragonbuff.listeners.DragonDynamiteListener;
import me.yourname.dragonbuff.listeners.DragonListener;
import me.yourname.dragonbuff.listeners.DragonMaceAbilityListener;
import me.yourname.dragonbuff.listeners.DragonPhaseListener;
import me.yourname.dragonbuff.listeners.DragonPickaxeListener;
import me.yourname.dragonbuff.listeners.DragonSpearAbilityListener;
import me.yourname.dragonbuff.listeners.DragonTotemListener;
import me.yourname.dragonbuff.listeners.DragonTridentAbilityListener;
import me.yourname.dragonbuff.listeners.FullSetMaceReflectListener;
import me.yourname.dragonbuff.listeners.HelmetAbilityListener;
import me.yourname.dragonbuff.listeners.LeggingsAbilityListener;
import me.yourname.dragonbuff.listeners.ProjectileHitListener;
import me.yourname.dragonbuff.listeners.SwordAbilityListener;
import me.yourname.dragonbuff.listeners.VoidSaveListener;
import me.yourname.dragonbuff.listeners.WitherDeathListener;
import me.yourname.dragonbuff.listeners.WitherSpawnListener;
import me.yourname.dragonbuff.tasks.DragonFireballTask;
import me.yourname.dragonbuff.tasks.ItemLoreUpdateTask;
import me.yourname.dragonbuff.utils.CrystalConfigManager;
import me.yourname.dragonbuff.utils.CustomRecipeManager;
import me.yourname.dragonbuff.utils.MessageManager;
import me.yourname.dragonbuff.utils.SetBonusTask;
import me.yourname.dragonbuff.utils.TextSanitizer;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Wither;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class DragonBuffPlugin extends JavaPlugin {

    /**
     * Set first thing in onEnable, so it is null until the plugin is enabled.
     */
    private static DragonBuffPlugin instance;
    /**
     * Every key that clearPluginRecipes removes on refresh. It must list each recipe key passed to
     * registerCatalogRecipe in registerRecipes, or the remove step would miss that recipe.
     */
    private static final String[] RECIPE_KEYS = {
        "dragon_sword",
        "dragon_totem",
        "dragon_helmet",
        "dragon_chestplate",
        "dragon_leggings",
        "dragon_boots",
        "dragon_pickaxe",
        "dragon_mace",
        "dragon_spear",
        "dragon_trident",
        "dragon_dynamite_stage_one",
        "dragon_dynamite_stage_two"
    };
    
    /**
     * Filled either from crystals.yml at enable or by a capture in saveVanillaCrystalLocations.
     * The getter hands out this same list, and updates clear and refill it in place so callers
     * holding it see the new contents.
     */
    private final List<Location> vanillaCrystalLocations = new ArrayList<>();
    private MessageManager messageManager;
    private CrystalConfigManager crystalConfigManager;
    private CustomRecipeManager customRecipeManager;
    private DragonBuffGuiController guiController;
    private DragonAdvancementManager advancementManager;
    /**
     * The task handles are null whenever the task is not scheduled; cancelBackgroundTasks relies
     * on that.
     */
    private BukkitTask setBonusTask;
    private BukkitTask itemLoreTask;
    /**
     * Non-null only while a debounced save is waiting; onDisable uses this to decide whether to
     * flush a save.
     */
    private BukkitTask pendingConfigSaveTask;
    
    public static DragonBuffPlugin getInstance() {
        return instance;
    }
    
    public MessageManager getMessageManager() {
        return messageManager;
    }
    
    public CrystalConfigManager getCrystalConfigManager() {
        return crystalConfigManager;
    }

    public DragonBuffGuiController getGuiController() {
        return guiController;
    }

    public CustomRecipeManager getCustomRecipeManager() {
        return customRecipeManager;
    }

    public DragonAdvancementManager getAdvancementManager() {
        return advancementManager;
    }
    
    public List<Location> getVanillaCrystalLocations() {
        return vanillaCrystalLocations;
    }
    
    /**
     * Scans every entity in the given world and keeps only crystals that pass isTrackedCrystal.
     * Locations are cloned before they are stored. When nothing qualifies, both the in-memory list
     * and the file are left untouched.
     */
    public void saveVanillaCrystalLocations(World endWorld) {
        List<Location> trackedCrystals = new ArrayList<>();
        for (var entity : endWorld.getEntities()) {
            if (entity instanceof EnderCrystal crystal && isTrackedCrystal(crystal.getLocation())) {
                trackedCrystals.add(crystal.getLocation().clone());
            }
        }

        if (trackedCrystals.isEmpty()) {
            getLogger().warning("No top end crystals found for capture, keeping current crystals.yml");
            return;
        }

        // Sorting gives an order that does not depend on entity iteration order. For example,
        // crystals at y=76 and y=80 always come out with the y=76 one first; ties fall back to X,
        // then Z.
        trackedCrystals.sort(Comparator.comparingDouble(Location::getY)
                .thenComparingDouble(Location::getX)
                .thenComparingDouble(Location::getZ));
        vanillaCrystalLocations.clear();
        vanillaCrystalLocations.addAll(trackedCrystals);
        getLogger().info("Saved " + vanillaCrystalLocations.size() + " end crystals");

        // The save happens after the in-memory list is replaced, so the file and the list hold the
        // same sorted order.
        crystalConfigManager.saveLocations(vanillaCrystalLocations);
    }

    /**
     * Captures only when nothing is loaded and no crystals.yml exists. An existing file is never
     * overwritten here, even if it held no locations. The config flag defaults to true.
     */
    public void saveVanillaCrystalLocationsIfNeeded(World endWorld) {
        if (endWorld == null) {
            return;
        }

        if (vanillaCrystalLocations.isEmpty()) {
            if (crystalConfigManager.fileExists()) {
                return;
            }
            if (getConfig().getBoolean("dragon.crystals.capture.auto-save-if-file-missing", true)) {
                saveVanillaCrystalLocations(endWorld);
            }
        }
    }

    /**
     * During the first call from onEnable, customRecipeManager is still null because it is
     * constructed later, so only the config file is prepared then.
     */
    public void reloadPluginConfig() {
        prepareConfigFile();
        if (customRecipeManager != null) {
            customRecipeManager.reload();
        }
    }

    /**
     * Each step has its own try, so a failure while refreshing recipes still lets the tasks
     * restart, the boss settings apply and the advancements register. The recipe books are synced
     * only after the recipes have been rebuilt.
     */
    public void applyRuntimeConfigChanges() {
        try {
            refreshRecipes();
            if (guiController != null) {
                guiController.syncAllRecipeBooks();
            }
        } catch (Exception exception) {
            getLogger().severe("Failed to refresh recipes: " + exception.getMessage());
            exception.printStackTrace();
        }
        try {
            restartBackgroundTasks();
        } catch (Exception exception) {
            getLogger().severe("Failed to restart background tasks: " + exception.getMessage());
            exception.printStackTrace();
        }
        try {
            reapplyLiveBossSettings();
        } catch (Exception exception) {
            getLogger().severe("Failed to reapply live boss settings: " + exception.getMessage());
            exception.printStackTrace();
        }
        if (advancementManager != null) {
            try {
                advancementManager.registerAdvancements();
            } catch (Exception exception) {
                getLogger().severe("Failed to register advancements: " + exception.getMessage());
                exception.printStackTrace();
            }
        }
    }

    /**
     * Unlike applyRuntimeConfigChanges, this has no catch here, so an exception outside the
     * per-recipe handling reaches the caller.
     */
    public void applyRecipeChanges() {
        refreshRecipes();
        if (guiController != null) {
            guiController.syncAllRecipeBooks();
        }
    }

    /**
     * Only the exact paths listed in requiresBackgroundTaskRestart and requiresLiveBossRefresh
     * trigger work. Any other path, including a recipe path, does nothing here.
     */
    public void applyGuiConfigChange(String path) {
        if (path == null || path.isBlank()) {
            return;
        }

        if (requiresBackgroundTaskRestart(path)) {
            restartBackgroundTasks();
        }

        if (requiresLiveBossRefresh(path)) {
            reapplyLiveBossSettings();
        }
    }

    /**
     * Debounce: each call cancels the pending save and schedules a new one 20 ticks later. A burst
     * of edits therefore writes the file once, 20 ticks after the last edit.
     */
    public void scheduleConfigSave() {
        if (pendingConfigSaveTask != null) {
            pendingConfigSaveTask.cancel();
        }

        pendingConfigSaveTask = getServer().getScheduler().runTaskLater(this, () -> {
            saveConfig();
            // Clearing the handle inside the task marks that no save is pending, so onDisable does
            // not save a second time.
            pendingConfigSaveTask = null;
        }, 20L);
    }
    
    @Override
    public void onEnable() {
        instance = this;

        // Register command executor
        registerCommandExecutor();

        // Load config
        try {
            // The config must be ready before the crystal block reads its auto-save flag and
            // before registerListeners reads the sword damage.
            reloadPluginConfig();
        } catch (Exception exception) {
            logStartupFailure("config", exception);
        }

        // Initialize message manager
        try {
            messageManager = new MessageManager(this);
        } catch (Exception exception) {
            logStartupFailure("messages", exception);
        }

        // Initialize crystal config manager
        try {
            crystalConfigManager = new CrystalConfigManager(this);
            // The loaded list is applied only when the file exists. Without a file, the list stays
            // empty and the capture below may run.
            List<Location> savedCrystals = crystalConfigManager.loadLocations();
            if (crystalConfigManager.fileExists()) {
                vanillaCrystalLocations.clear();
                vanillaCrystalLocations.addAll(savedCrystals);
                getLogger().info("Loaded " + savedCrystals.size() + " end crystals from crystals.yml");
            }

            // Save crystal locations on startup if world_the_end exists
            World end = getServer().getWorld("world_the_end");
            // The End world is looked up by the fixed name world_the_end. If it is not loaded, the
            // capture is skipped; saveVanillaCrystalLocationsIfNeeded repeats the same check for a
            // given world.
            if (end != null && vanillaCrystalLocations.isEmpty()) {
                if (!crystalConfigManager.fileExists() && getConfig().getBoolean("dragon.crystals.capture.auto-save-if-file-missing", true)) {
                    saveVanillaCrystalLocations(end);
                }
            }
        } catch (Exception exception) {
            logStartupFailure("crystals", exception);
        }

        // Initialize recipe manager, GUI and advancements
        try {
            // registerCatalogRecipe dereferences customRecipeManager. If this constructor fails,
            // every recipe registration throws and is logged by its own catch.
            customRecipeManager = new CustomRecipeManager(this);
        } catch (Exception exception) {
            logStartupFailure("recipes", exception);
        }
        try {
            // Built before registerListeners, which registers the controller as a listener only
            // when it is non-null.
            guiController = new DragonBuffGuiController(this);
        } catch (Exception exception) {
            logStartupFailure("gui", exception);
        }
        try {
            advancementManager = new DragonAdvancementManager(this);
        } catch (Exception exception) {
            logStartupFailure("advancements", exception);
        }

        // Register listeners
        try {
            registerListeners();
        } catch (Exception exception) {
            logStartupFailure("listeners", exception);
        }

        // Runs with whatever subsystems came up: it builds recipes, starts the background tasks,
        // applies boss settings to entities that already exist, and registers advancements.
        applyRuntimeConfigChanges();

        getLogger().info("DragonBuff enabled.");
        if (messageManager != null) {
            getLogger().info("Loaded locale: " + messageManager.getCurrentLocale());
            getLogger().info("Loaded messages: " + messageManager.getConfig().getKeys(true).size());
        } else {
            getLogger().warning("Message manager was not initialized. Fallback command messages will be used.");
        }
    }
    
    private void registerCommandExecutor() {
        // getCommand returns null when the command is not declared for the plugin; the executor is
        // then never bound and nothing is logged.
        PluginCommand cmd = getCommand("dragonbuff");
        if (cmd != null) {
            // One instance serves as both the executor and the tab completer.
            DragonBuffCommand executor = new DragonBuffCommand(this);
            cmd.setExecutor(executor);
            cmd.setTabCompleter(executor);
        }
    }
    
    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new DragonListener(), this);
        getServer().getPluginManager().registerEvents(new DragonAdvancementListener(this), this);
        getServer().getPluginManager().registerEvents(new DragonDeathListener(), this);
        getServer().getPluginManager().registerEvents(new ProjectileHitListener(), this);
        getServer().getPluginManager().registerEvents(new DragonPhaseListener(), this);
        getServer().getPluginManager().registerEvents(new DragonAnvilListener(), this);
        getServer().getPluginManager().registerEvents(new DragonTotemListener(this), this);
        getServer().getPluginManager().registerEvents(new DragonDynamiteListener(this), this);
        getServer().getPluginManager().registerEvents(new WitherSpawnListener(), this);
        getServer().getPluginManager().registerEvents(new WitherDeathListener(), this);
        getServer().getPluginManager().registerEvents(new VoidSaveListener(this), this);
        getServer().getPluginManager().registerEvents(new ArmorActivationListener(this), this);
        getServer().getPluginManager().registerEvents(new ArmorBonusListener(), this);
        getServer().getPluginManager().registerEvents(new HelmetAbilityListener(this), this);
        getServer().getPluginManager().registerEvents(new LeggingsAbilityListener(this), this);
        getServer().getPluginManager().registerEvents(new ArmorTrimListener(), this);
        getServer().getPluginManager().registerEvents(new ChestplateAbilityListener(this), this);
        getServer().getPluginManager().registerEvents(new DragonPickaxeListener(this), this);
        getServer().getPluginManager().registerEvents(new DragonMaceAbilityListener(this), this);
        getServer().getPluginManager().registerEvents(new DragonSpearAbilityListener(this), this);
        getServer().getPluginManager().registerEvents(new DragonTridentAbilityListener(this), this);
        getServer().getPluginManager().registerEvents(new FullSetMaceReflectListener(), this);
        getServer().getPluginManager().registerEvents(new BossDamageModifierListener(), this);
        if (guiController != null) {
            getServer().getPluginManager().registerEvents(guiController, this);
        }
        // The sword projectile damage is read once here and passed as a number to the constructor.
        // Neither config-change path list includes it.
        double swordDamage = getConfig().getDouble("items.sword.projectile-damage", 10.0);
        getServer().getPluginManager().registerEvents(new SwordAbilityListener(this, new NamespacedKey(this, "dragon_sword_proj"), swordDamage), this);
    }

    private void logStartupFailure(String subsystem, Exception exception) {
        getLogger().severe("Failed to initialize " + subsystem + ": " + exception.getMessage());
        exception.printStackTrace();
    }
    
    @Override
    public void onDisable() {
        // A save that is still waiting would be lost once the scheduler stops, so it is written
        // immediately instead.
        if (pendingConfigSaveTask != null) {
            pendingConfigSaveTask.cancel();
            pendingConfigSaveTask = null;
            saveConfig();
        }
        cancelBackgroundTasks();
        getLogger().info("DragonBuff disabled.");
    }

    /**
     * When recipes are disabled, refreshRecipes has still cleared them, so turning the switch off
     * removes every plugin recipe.
     */
    private void registerRecipes() {
        if (!getConfig().getBoolean("crafting.enable-recipes", true)) {
            return;
        }

        // The arguments are: the catalog item id, the recipe key (which must also appear in
        // RECIPE_KEYS), and the toggle key under crafting.recipes.
        registerCatalogRecipe("sword", "dragon_sword", "sword");
        registerCatalogRecipe("totem", "dragon_totem", "totem");
        registerCatalogRecipe("helmet", "dragon_helmet", "helmet");
        registerCatalogRecipe("chestplate", "dragon_chestplate", "chestplate");
        registerCatalogRecipe("leggings", "dragon_leggings", "leggings");
        registerCatalogRecipe("boots", "dragon_boots", "boots");
        registerCatalogRecipe("pickaxe", "dragon_pickaxe", "pickaxe");
        registerCatalogRecipe("mace", "dragon_mace", "mace");
        registerCatalogRecipe("spear", "dragon_spear", "spear");
        registerCatalogRecipe("trident", "dragon_trident", "trident");
        registerCatalogRecipe("dynamite1", "dragon_dynamite_stage_one", "dynamite-stage-1");
        registerCatalogRecipe("dynamite2", "dragon_dynamite_stage_two", "dynamite-stage-2");
    }

    private void refreshRecipes() {
        // Removing first keeps addRecipe from seeing a key that is already registered when recipes
        // are rebuilt.
        clearPluginRecipes();
        registerRecipes();
    }

    private void clearPluginRecipes() {
        for (String key : RECIPE_KEYS) {
            getServer().removeRecipe(new NamespacedKey(this, key));
        }
    }

    public void reapplyLiveBossSettings() {
        // One serializer is built once and shared by all withers; applyDragonSettings builds its
        // own.
        var serializer = LegacyComponentSerializer.legacyAmpersand();
        for (World world : getServer().getWorlds()) {
            for (EnderDragon dragon : world.getEntitiesByClass(EnderDragon.class)) {
                applyDragonSettings(dragon);
            }
            for (Wither wither : world.getEntitiesByClass(Wither.class)) {
                // Only withers carrying the dragon_wither metadata are changed; every ender dragon
                // in every world is changed.
                if (wither.hasMetadata("dragon_wither")) {
                    applyWitherSettings(wither, serializer);
                }
            }
        }
    }

    private void applyDragonSettings(EnderDragon dragon) {
        // Health comes from the current phase with a floor of 1. Current health is then clamped
        // into 1..max. For example, with phase2-health 900, a dragon at 1200 drops to 900, and a
        // dragon at 0.5 rises to 1.
        double health = Math.max(1.0, currentDragonPhaseHealth(dragon));
        AttributeInstance maxHealth = dragon.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(health);
            // getValue includes any attribute modifiers, so the clamp uses the effective maximum
            // rather than the base value that was just set.
            dragon.setHealth(Math.min(Math.max(1.0, dragon.getHealth()), maxHealth.getValue()));
        }

        AttributeInstance knockbackResistance = dragon.getAttribute(Attribute.KNOCKBACK_RESISTANCE);
        if (knockbackResistance != null) {
            knockbackResistance.setBaseValue(getConfig().getDouble("dragon.knockback-resistance", 1.0));
        }

        String baseName = getConfig().getString("dragon.custom-name", "&5&lДракон");
        String suffix = "";
        // The phase3 check comes before phase2, so a dragon carrying both markers gets the phase3
        // suffix. With no message manager, the suffix is empty.
        if (dragon.hasMetadata("phase3")) {
            suffix = messageManager != null ? messageManager.getMessage("name-suffix.phase3") : "";
        } else if (dragon.hasMetadata("phase2")) {
            suffix = messageManager != null ? messageManager.getMessage("name-suffix.phase2") : "";
        }
        dragon.customName(LegacyComponentSerializer.legacyAmpersand().deserialize(baseName + suffix));
        dragon.setCustomNameVisible(getConfig().getBoolean("dragon.custom-name-visible", false));
        // The unsuffixed name is stored so that other code can rebuild the name with a different
        // suffix.
        dragon.setMetadata("baseName", new FixedMetadataValue(this, baseName));

        // The old fireball task is cancelled before a new one is scheduled, so repeated reapplies
        // do not stack fireball timers on one dragon.
        if (dragon.hasMetadata("fireballTask")) {
            var metas = dragon.getMetadata("fireballTask");
            if (!metas.isEmpty() && metas.get(0).value() instanceof BukkitTask oldTask) {
                oldTask.cancel();
            }
            dragon.removeMetadata("fireballTask", this);
        }

        if (getConfig().getBoolean("features.fireball-task-enabled", true)) {
            // Phase3 dragons use their own interval (default 20 ticks); every other dragon uses
            // the default of 60. Each new task waits 100 ticks before it first runs, including
            // after a reapply.
            int interval = dragon.hasMetadata("phase3")
                ? getConfig().getInt("dragon.phase3-fireball-interval", 20)
                : getConfig().getInt("dragon.fireball.interval-ticks", 60);
            var task = new DragonFireballTask(dragon)
                .runTaskTimer(this, 100L, interval);
            dragon.setMetadata("fireballTask", new FixedMetadataValue(this, task));
        }
    }

    private void applyWitherSettings(Wither wither, LegacyComponentSerializer serializer) {
        // Uses the same health floor and 1..max clamp as the dragon, with a default of 1600.
        double health = Math.max(1.0, getConfig().getDouble("wither.health", 1600.0));
        AttributeInstance maxHealth = wither.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth != null) {
            maxHealth.setBaseValue(health);
            wither.setHealth(Math.min(Math.max(1.0, wither.getHealth()), maxHealth.getValue()));
        }

        String name = getConfig().getString("wither.display-name", "&5&lДраконий иссушитель");
        wither.customName(serializer.deserialize(name));
        wither.setCustomNameVisible(getConfig().getBoolean("wither.custom-name-visible", true));
    }

    private void restartBackgroundTasks() {
        // Cancelling first means a restart never leaves two copies of a task running.
        cancelBackgroundTasks();

        if (getConfig().getBoolean("performance.set-bonus-task-enabled", true)) {
            // The interval has a floor of 20 ticks: a configured 5 becomes 20. The first run is
            // delayed by one full interval.
            long setBonusInterval = Math.max(20L, getConfig().getLong("performance.set-bonus-task-interval-ticks", 60L));
            setBonusTask = new SetBonusTask(this).runTaskTimer(this, setBonusInterval, setBonusInterval);
        }
        if (getConfig().getBoolean("performance.item-lore-updates-enabled", true)) {
            // The lore interval has a floor of 10 ticks, so a configured 4 runs every 10.
            long loreInterval = Math.max(10L, getConfig().getLong("performance.item-lore-update-interval-ticks", 40L));
            itemLoreTask = new ItemLoreUpdateTask(this).runTaskTimer(this, loreInterval, loreInterval);
        }
    }

    private void cancelBackgroundTasks() {
        if (setBonusTask != null) {
            setBonusTask.cancel();
            setBonusTask = null;
        }
        if (itemLoreTask != null) {
            itemLoreTask.cancel();
            itemLoreTask = null;
        }
    }

    private boolean recipeEnabled(String recipeKey, boolean fallback) {
        // For example, the toggle key dynamite-stage-1 reads
        // crafting.recipes.dynamite-stage-1.enabled.
        return getConfig().getBoolean("crafting.recipes." + recipeKey + ".enabled", fallback);
    }

    /**
     * Builds one shaped recipe in four steps: create the result item, fetch a configured or
     * default 3x3 matrix, map its slots to letters, then trim the shape. Any failure along the way
     * skips or logs only this recipe.
     */
    private void registerCatalogRecipe(String itemId, String recipeKey, String toggleKey) {
        if (!recipeEnabled(toggleKey, true)) {
            return;
        }

        try {
            ItemStack result = DragonItemCatalog.createItem(itemId);
            if (result == null || result.getType().isAir()) {
                getLogger().warning("Skipping recipe " + recipeKey + ": result item could not be created.");
                return;
            }

            // The loop below indexes slots 0 to 8 in row-major order. A matrix shorter than 9
            // entries throws, and the catch logs it for this recipe only.
            ItemStack[] matrix = customRecipeManager.getRecipeMatrixOrDefault(itemId, DragonItemCatalog.defaultRecipeMatrix(itemId));
            // A matrix that is entirely empty registers nothing and logs nothing.
            if (matrix == null || !hasAnyRecipeIngredient(matrix)) {
                return;
            }

            RecipeChoice[] choices = new RecipeChoice[9];
            // Slot i goes to row i / 3 under its own letter A to I. An empty slot becomes a space,
            // so every row is exactly three characters.
            StringBuilder[] rows = new StringBuilder[] {new StringBuilder(), new StringBuilder(), new StringBuilder()};
            char[] symbols = new char[] {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I'};
            for (int i = 0; i < 9; i++) {
                choices[i] = createRecipeChoice(matrix[i]);
                rows[i / 3].append(choices[i] == null ? ' ' : symbols[i]);
            }

            // The shape is trimmed to its bounding box so a small recipe can be placed anywhere in
            // the crafting grid.
            String[] shape = trimRecipeShape(new String[] {rows[0].toString(), rows[1].toString(), rows[2].toString()});
            if (shape == null || shape.length == 0) {
                return;
            }

            NamespacedKey key = new NamespacedKey(this, recipeKey);
            ShapedRecipe recipe = new ShapedRecipe(key, result);
            recipe.shape(shape);
            // Only letters that appear in the trimmed shape get ingredients, which are exactly the
            // non-null choices.
            for (int i = 0; i < 9; i++) {
                if (choices[i] != null) {
                    recipe.setIngredient(symbols[i], choices[i]);
                }
            }
            getServer().addRecipe(recipe);
        } catch (Exception exception) {
            getLogger().severe("Could not register recipe " + recipeKey + ": " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Drops blank top and bottom rows, then cuts every remaining row to the shared leftmost and
     * rightmost used columns. For example, rows "   ", " B ", " E " give top 1, bottom 2, left 1,
     * right 1, and the result is "B", "E". It returns null when nothing is used.
     */
    private String[] trimRecipeShape(String[] rows) {
        if (rows == null || rows.length == 0) {
            return null;
        }

        int top = 0;
        int bottom = rows.length - 1;
        while (top <= bottom && rows[top].trim().isEmpty()) {
            top++;
        }
        while (bottom >= top && rows[bottom].trim().isEmpty()) {
            bottom--;
        }
        if (top > bottom) {
            return null;
        }

        // These start as sentinels so the first non-space character sets both bounds.
        int left = Integer.MAX_VALUE;
        int right = -1;
        for (int row = top; row <= bottom; row++) {
            String value = rows[row];
            for (int column = 0; column < value.length(); column++) {
                if (value.charAt(column) == ' ') {
                    continue;
                }
                left = Math.min(left, column);
                right = Math.max(right, column);
            }
        }
        if (right < left) {
            return null;
        }

        List<String> trimmed = new ArrayList<>();
        for (int row = top; row <= bottom; row++) {
            // Every row is cut to the same column range, so all rows keep equal length; this
            // relies on the input rows being equal length.
            trimmed.add(rows[row].substring(left, right + 1));
        }
        return trimmed.toArray(String[]::new);
    }

    private boolean hasAnyRecipeIngredient(ItemStack[] matrix) {
        for (ItemStack item : matrix) {
            // Uses the same empty test as createRecipeChoice, so "has an ingredient" and "produces
            // a choice" always agree.
            if (sanitizeRecipeIngredient(item) != null) {
                return true;
            }
        }
        return false;
    }

    private ItemStack sanitizeRecipeIngredient(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return null;
        }
        // Working on a clone leaves the configured matrix item untouched, and an amount of 1 keeps
        // the stack size out of the ingredient.
        ItemStack clone = item.clone();
        clone.setAmount(1);
        return clone;
    }

    private RecipeChoice createRecipeChoice(ItemStack item) {
        ItemStack ingredient = sanitizeRecipeIngredient(item);
        if (ingredient == null) {
            return null;
        }
        // ExactChoice compares the whole item, so a plugin item must be used as the ingredient.
        // Every other item matches any stack of its material.
        if (shouldUseExactChoice(ingredient)) {
            return new RecipeChoice.ExactChoice(ingredient);
        }
        return new RecipeChoice.MaterialChoice(ingredient.getType());
    }

    private boolean shouldUseExactChoice(ItemStack item) {
        return DragonItems.isDragonIngot(item)
            || DragonItems.isVoidIngot(item)
            || DragonItems.isDragonSword(item)
            || DragonItems.isDragonPickaxe(item)
            || DragonItems.isDragonMace(item)
            || DragonItems.isDragonSpear(item)
            || DragonItems.isDragonTrident(item)
            || DragonItems.isDragonDynamite(item)
            || DragonItems.isDragonTotem(item)
            || DragonItems.isDragonArmor(item);
    }

    /**
     * These paths are exactly those read by restartBackgroundTasks.
     */
    private boolean requiresBackgroundTaskRestart(String path) {
        return path.equals("performance.set-bonus-task-enabled")
            || path.equals("performance.set-bonus-task-interval-ticks")
            || path.equals("performance.item-lore-updates-enabled")
            || path.equals("performance.item-lore-update-interval-ticks");
    }

    /**
     * These paths are exactly those read by applyDragonSettings, applyWitherSettings and
     * currentDragonPhaseHealth.
     */
    private boolean requiresLiveBossRefresh(String path) {
        return path.equals("features.fireball-task-enabled")
            || path.equals("dragon.health")
            || path.equals("dragon.phase2-health")
            || path.equals("dragon.phase3-health")
            || path.equals("dragon.knockback-resistance")
            || path.equals("dragon.custom-name")
            || path.equals("dragon.custom-name-visible")
            || path.equals("dragon.fireball.interval-ticks")
            || path.equals("dragon.phase3-fireball-interval")
            || path.equals("wither.health")
            || path.equals("wither.display-name")
            || path.equals("wither.custom-name-visible");
    }

    /**
     * Phase3 is checked before phase2. The defaults rise from 800 to 900 to 1000 by phase.
     */
    private double currentDragonPhaseHealth(EnderDragon dragon) {
        if (dragon.hasMetadata("phase3")) {
            return getConfig().getDouble("dragon.phase3-health", 1000.0);
        }
        if (dragon.hasMetadata("phase2")) {
            return getConfig().getDouble("dragon.phase2-health", 900.0);
        }
        return getConfig().getDouble("dragon.health", 800.0);
    }

    private boolean isTrackedCrystal(Location location) {
        if (location == null) {
            return false;
        }

        // Both thresholds are read from config on every call, so a change applies to the next
        // capture.
        double minY = getConfig().getDouble("dragon.crystals.capture.minimum-y", 60.0);
        double minDistance = getConfig().getDouble("dragon.crystals.capture.minimum-distance-from-center", 30.0);
        if (location.getY() < minY) {
            return false;
        }

        // The distance is measured horizontally from x=0, z=0 and compared squared, so no square
        // root is needed. With the defaults, a crystal at x=20, z=25 gives 1025, which is at least
        // 900, so it is kept; one at x=10, z=10 gives 200 and is rejected.
        double distanceSquared = (location.getX() * location.getX()) + (location.getZ() * location.getZ());
        return distanceSquared >= (minDistance * minDistance);
    }

    private void prepareConfigFile() {
        // saveDefaultConfig writes the bundled file only when none exists. The raw text is then
        // sanitized before the YAML is parsed.
        saveDefaultConfig();
        File configFile = new File(getDataFolder(), "config.yml");
        sanitizeYamlFile(configFile);
        try {
            reloadConfig();
            // Defaults are merged in and saved, then the config is reloaded so the in-memory
            // config matches the file before migration reads it.
            getConfig().options().copyDefaults(true);
            saveConfig();
            reloadConfig();
            migrateConfigValues();
        } catch (Exception ex) {
            getLogger().warning("Config file is broken, restoring defaults.");
            try {
                // The broken file is kept as config.broken.yml before being overwritten. A failed
                // copy is ignored, so the reset still goes ahead.
                Files.copy(
                    configFile.toPath(),
                    new File(getDataFolder(), "config.broken.yml").toPath(),
                    StandardCopyOption.REPLACE_EXISTING
                );
            } catch (IOException ignored) {
            }
            // The bundled config replaces the file, and then the same merge, reload and migrate
            // steps run. Nothing catches a failure here.
            saveResource("config.yml", true);
            reloadConfig();
            getConfig().options().copyDefaults(true);
            saveConfig();
            reloadConfig();
            migrateConfigValues();
        }
    }

    private void migrateConfigValues() {
        int version = getConfig().getInt("config-version", 0);
        // Version 9 or later is left alone. Any older or missing version runs every step below
        // once.
        if (version >= 9) {
            return;
        }

        boolean changed = false;
        // Only configs below version 7 have stage-1 set-fire forced on, and only when it is
        // currently false or missing.
        if (version < 7 && !getConfig().getBoolean("items.dynamite.stage-1.set-fire", false)) {
            getConfig().set("items.dynamite.stage-1.set-fire", true);
            changed = true;
        }

        changed |= migrateTriggerDefault("items.sword.ability-trigger", "SNEAK_RIGHT_CLICK", "SNEAK_SWAP");
        changed |= migrateTriggerDefault("items.pickaxe.mega-trigger", "SNEAK_RIGHT_CLICK", "SNEAK_SWAP");
        changed |= migrateTriggerDefault("items.mace.ability-trigger", "SNEAK_RIGHT_CLICK", "SNEAK_SWAP");
        changed |= migrateTriggerDefault("items.spear.beam-trigger", "SNEAK_RIGHT_CLICK", "SNEAK_SWAP");

        // Each step returns whether it changed a value, and the results are combined with
        // or-assign so no step is skipped.
        changed |= migrateIntDefault("performance.set-bonus-task-interval-ticks", 40, 60);
        changed |= migrateIntDefault("performance.item-lore-update-interval-ticks", 20, 40);
        changed |= ensureConfigValue("performance.item-lore-update-storage-enabled", false);
        changed |= ensureConfigValue("performance.item-lore-storage-scan-interval-runs", 4);
        changed |= ensureConfigValue("set-bonus.enderman-aggro-interval-runs", 3);
        // The version is always set to 9 here, so changed is always true and the file is always
        // saved during a migration.
        getConfig().set("config-version", 9);
        changed = true;

        if (changed) {
            saveConfig();
            reloadConfig();
        }
    }

    private boolean migrateTriggerDefault(String path, String from, String to) {
        // A blank value, a missing value or the old default (case-insensitive) becomes the new
        // trigger. Any other value chosen by the user is kept.
        String current = getConfig().getString(path, "");
        if (current == null || current.isBlank() || current.equalsIgnoreCase(from)) {
            getConfig().set(path, to);
            return true;
        }
        return false;
    }

    private boolean migrateIntDefault(String path, int from, int to) {
        // Reading with the old value as the fallback means a missing key also counts as old. For
        // example, a missing set-bonus interval becomes 60, while a configured 50 stays 50.
        if (getConfig().getInt(path, from) == from) {
            getConfig().set(path, to);
            return true;
        }
        return false;
    }

    private boolean ensureConfigValue(String path, Object value) {
        // Only missing keys are added; existing values, even unusual ones, are kept.
        if (getConfig().contains(path)) {
            return false;
        }
        getConfig().set(path, value);
        return true;
    }

    private void sanitizeYamlFile(File file) {
        if (!file.exists()) {
            return;
        }
        try {
            String raw = Files.readString(file.toPath(), StandardCharsets.UTF_8);
            String sanitized = TextSanitizer.sanitizeYamlText(raw);
            // The file is written back only when sanitizing changed its text, so a clean file is
            // not rewritten.
            if (!raw.equals(sanitized)) {
                Files.writeString(file.toPath(), sanitized, StandardCharsets.UTF_8);
                getLogger().warning("Removed invalid characters from " + file.getName());
            }
        } catch (IOException e) {
            getLogger().warning("Could not sanitize " + file.getName() + ": " + e.getMessage());
        }
    }
}
