/*
 * Builds six-row chest menus for browsing catalog items, previewing and editing their crafting
 * grids, and changing plugin config values, then reacts to clicks and drags in them. Each menu is
 * created with a BaseHolder subclass that carries its item id or config page, and the listeners
 * use that holder to tell the menus apart and send the slot to the matching handler. Handlers
 * reopen other menus, write config values, or save or clear a custom recipe and then call the
 * plugin's applyRecipeChanges. On join, each catalog recipe key is undiscovered and then, when
 * allowed and registered, rediscovered in the player's recipe book.
 */
package me.yourname.dragonbuff.gui;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItemCatalog;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.MessageManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DragonBuffGuiController implements Listener {
    /**
     * Fourteen slots: columns two to eight of rows two and three in a nine-wide chest. A slot's
     * position in this list is the catalog index, so slot 19 (position 7) shows and opens
     * itemIds().get(7). Catalog entries past the fourteenth get no slot.
     */
    private static final List<Integer> MAIN_ITEM_SLOTS = List.of(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25);
    /**
     * The 3x3 crafting grid, listed row by row (10-12, 19-21, 28-30). Position i in this list
     * always pairs with matrix[i] when filling the menus and in readMatrix, so the order must not
     * change.
     */
    private static final List<Integer> RECIPE_GRID_SLOTS = List.of(10, 11, 12, 19, 20, 21, 28, 29, 30);
    /**
     * Twenty-one option slots in three rows of seven. An option's index in its page list is its
     * position here. DRAGON uses 14 of them, WITHER 10 and EFFECTS 11; options past the 21st would
     * not be drawn.
     */
    private static final List<Integer> CONFIG_SLOTS = List.of(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34);

    private final DragonBuffPlugin plugin;
    /**
     * Built once in the constructor and only read afterwards. Both openConfigMenu and
     * handleConfigMenuClick index these lists with the same CONFIG_SLOTS position.
     */
    private final Map<ConfigPage, List<ConfigOption>> pageOptions;

    public DragonBuffGuiController(DragonBuffPlugin plugin) {
        this.plugin = plugin;
        this.pageOptions = createPageOptions();
    }

    public void openMainMenu(Player player) {
        // Slots 45 to 53 of every menu form a bottom button row whose meaning depends on the
        // holder type.
        Inventory inventory = createInventory(new MainMenuHolder(), text("gui.menu.main-title", "&5DragonBuff GUI"));
        // Every slot is filled first, so the item icons and buttons set below overwrite the
        // filler.
        fill(inventory, Material.BLACK_STAINED_GLASS_PANE);

        List<String> itemIds = DragonItemCatalog.itemIds();
        // Stops at whichever runs out first: the 14 slots or the catalog ids.
        for (int index = 0; index < MAIN_ITEM_SLOTS.size() && index < itemIds.size(); index++) {
            inventory.setItem(MAIN_ITEM_SLOTS.get(index), decoratePreview(DragonItemCatalog.createItem(itemIds.get(index)), recipeHint(itemIds.get(index))));
        }

        // These slot numbers must match handleMainMenuClick. The help book at 53 has no branch
        // there, so clicking it does nothing.
        inventory.setItem(45, button(Material.BARRIER, text("gui.main.close.name", "&cClose"), lines("gui.main.close.lore", List.of("&7Closes this menu."))));
        inventory.setItem(47, button(Material.DRAGON_EGG, text("gui.main.dragon.name", "&5Dragon Settings"), lines("gui.main.dragon.lore", List.of("&7Dragon boss settings."))));
        inventory.setItem(49, button(Material.NETHER_STAR, text("gui.main.wither.name", "&8Wither Settings"), lines("gui.main.wither.lore", List.of("&7Dragon wither settings."))));
        inventory.setItem(51, button(Material.BLAZE_POWDER, text("gui.main.effects.name", "&bEffect Settings"), lines("gui.main.effects.lore", List.of("&7Particles and item values."))));
        inventory.setItem(53, button(Material.BOOK, text("gui.main.help.name", "&eHelp"), lines("gui.main.help.lore", List.of("&7Left click item: open recipe.", "&7Recipe editor saves to recipes.yml."))));
        player.openInventory(inventory);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Passing true undiscovers each key first, so players who joined while discovery was
        // allowed lose those recipes once it is turned off.
        syncRecipeBook(event.getPlayer(), true);
    }
    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Inventory topInventory = event.getView().getTopInventory();
        // Drags over inventories this controller did not build are left untouched.
        if (!(topInventory.getHolder() instanceof BaseHolder holder)) {
            return;
        }

        boolean touchesTop = false;
        // Starts true only in the recipe editor. Any dragged top slot outside the 3x3 grid clears
        // it, so a mixed drag places nothing.
        boolean onlyEditorGrid = holder instanceof RecipeEditorHolder;
        for (int rawSlot : event.getRawSlots()) {
            // Raw slot numbers below the top inventory's size belong to the menu. Higher numbers
            // are the player's own inventory.
            if (rawSlot < topInventory.getSize()) {
                touchesTop = true;
                if (!RECIPE_GRID_SLOTS.contains(rawSlot)) {
                    onlyEditorGrid = false;
                }
            }
        }
        // A drag that stays inside the player's own inventory behaves normally.
        if (!touchesTop) {
            return;
        }

        // Cancelled in every case, so the cursor stack stays with the player. In the editor the
        // grid then gets copies instead of moved items.
        event.setCancelled(true);
        // Every dragged grid slot gets its own single-item copy of the cursor, so the stack is not
        // split. For example, dragging 10 iron over three grid cells shows one iron in each cell
        // while the cursor keeps all 10.
        if (onlyEditorGrid && event.getOldCursor() != null && !event.getOldCursor().getType().isAir()) {
            for (int rawSlot : event.getRawSlots()) {
                if (rawSlot < topInventory.getSize() && RECIPE_GRID_SLOTS.contains(rawSlot)) {
                    topInventory.setItem(rawSlot, cleanItem(event.getOldCursor()));
                }
            }
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        Inventory topInventory = event.getView().getTopInventory();
        if (!(topInventory.getHolder() instanceof BaseHolder holder)) {
            return;
        }

        // A double-click gathers matching items from both inventories onto the cursor, menu icons
        // included, so it is blocked even when the click is in the player's inventory.
        if (event.getClick() == ClickType.DOUBLE_CLICK) {
            event.setCancelled(true);
            return;
        }

        // The editor applies its own cancel rules, because there shift-clicks from the player
        // inventory copy into the grid.
        if (holder instanceof RecipeEditorHolder recipeEditorHolder) {
            handleRecipeEditorClick(player, event, recipeEditorHolder);
            return;
        }

        Inventory clickedInventory = event.getClickedInventory();
        // A null clicked inventory means the click landed outside the window.
        if (clickedInventory == null) {
            event.setCancelled(true);
            return;
        }

        // Clicks in the player's own inventory are allowed. Only shift-moves are cancelled, since
        // they would push items into the menu.
        if (clickedInventory != topInventory) {
            if (event.isShiftClick() || event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                event.setCancelled(true);
            }
            return;
        }

        // Every click on a menu slot is cancelled, so icons and filler can never be taken out.
        event.setCancelled(true);
        if (holder instanceof MainMenuHolder) {
            handleMainMenuClick(player, event.getSlot());
        } else if (holder instanceof RecipeMenuHolder recipeMenuHolder) {
            handleRecipeMenuClick(player, event.getSlot(), recipeMenuHolder.itemId);
        } else if (holder instanceof ConfigMenuHolder configMenuHolder) {
            handleConfigMenuClick(player, event.getSlot(), event.getClick(), configMenuHolder.page);
        }
    }

    private void handleMainMenuClick(Player player, int slot) {
        // Gives -1 for slots that are not item slots. Item slots past the catalog size fall
        // through to the button checks and match none of them.
        int itemIndex = MAIN_ITEM_SLOTS.indexOf(slot);
        if (itemIndex >= 0 && itemIndex < DragonItemCatalog.itemIds().size()) {
            openRecipeMenu(player, DragonItemCatalog.itemIds().get(itemIndex));
            return;
        }

        if (slot == 45) {
            player.closeInventory();
        } else if (slot == 47) {
            openConfigMenu(player, ConfigPage.DRAGON);
        } else if (slot == 49) {
            openConfigMenu(player, ConfigPage.WITHER);
        } else if (slot == 51) {
            openConfigMenu(player, ConfigPage.EFFECTS);
        }
    }

    private void handleRecipeMenuClick(Player player, int slot, String itemId) {
        if (slot == 45) {
            openMainMenu(player);
            return;
        }

        if (slot == 47) {
            // Editing depends on the catalog's hasCraftingRecipe, while the preview's
            // crafting-table icon depends on Bukkit registration in hasRegisteredRecipe.
            if (!DragonItemCatalog.hasCraftingRecipe(itemId)) {
                messages().sendMessage(player, "gui.recipe-not-available");
                return;
            }

            // The flag defaults to true when absent. It can be changed from the EFFECTS config
            // page.
            if (!plugin.getConfig().getBoolean("gui.allow-recipe-editing", true)) {
                player.sendMessage(text("gui.recipe-editor.disabled", "&cRecipe editing is disabled."));
                return;
            }

            openRecipeEditor(player, itemId);
            return;
        }

        if (slot == 49) {
            player.closeInventory();
            return;
        }

        if (slot == 51) {
            discoverRecipe(player, itemId);
            return;
        }

        // giveItem checks the config flag and the permission again, because the slot is still
        // clickable when it shows the unavailable pane.
        if (slot == 53) {
            giveItem(player, itemId);
        }
    }

    private void handleRecipeEditorClick(Player player, InventoryClickEvent event, RecipeEditorHolder holder) {
        Inventory topInventory = event.getView().getTopInventory();
        Inventory clickedInventory = event.getClickedInventory();
        if (clickedInventory == null) {
            event.setCancelled(true);
            return;
        }

        // Clicks in the player's inventory are not moved. A shift-click is cancelled and drops a
        // single copy into the first empty grid cell, so the player keeps the whole stack.
        if (clickedInventory != topInventory) {
            if (event.isShiftClick()) {
                event.setCancelled(true);
                addToFirstEmpty(topInventory, event.getCurrentItem());
            } else if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                event.setCancelled(true);
            }
            return;
        }

        event.setCancelled(true);
        // For the top inventory the raw slot equals the menu slot index.
        int slot = event.getRawSlot();
        if (slot == 45) {
            openRecipeMenu(player, holder.itemId);
            return;
        }

        if (slot == 47) {
            // Emptying the grid here does not touch any saved recipe; nothing is stored until
            // Save.
            for (int gridSlot : RECIPE_GRID_SLOTS) {
                topInventory.setItem(gridSlot, null);
            }
            return;
        }

        if (slot == 49) {
            player.closeInventory();
            return;
        }

        if (slot == 51) {
            // readMatrix turns empty cells into null and every ingredient into a one-item copy, so
            // the saved matrix always has nine entries in grid order.
            ItemStack[] matrix = readMatrix(topInventory);
            if (!hasItems(matrix)) {
                player.sendMessage(text("gui.recipe-editor.empty", "&cThe recipe grid is empty."));
                return;
            }

            // Saved first, then applied, then the preview is reopened, so the preview reads the
            // recipe matrix after the change.
            plugin.getCustomRecipeManager().saveCustomRecipe(holder.itemId, matrix);
            plugin.applyRecipeChanges();
            player.sendMessage(text("gui.recipe-editor.saved", "&aCustom recipe saved and applied."));
            openRecipeMenu(player, holder.itemId);
            return;
        }

        if (slot == 53) {
            // Clearing the custom recipe and applying the change brings the item back to whatever
            // recipe the catalog gives when no custom one is saved.
            plugin.getCustomRecipeManager().clearCustomRecipe(holder.itemId);
            plugin.applyRecipeChanges();
            player.sendMessage(text("gui.recipe-editor.reset", "&aRecipe reset to default."));
            openRecipeMenu(player, holder.itemId);
            return;
        }

        // Grid cells take a copy of what the player points at without taking it: cursor by
        // default, the hotbar slot for a number key, or the off-hand for a swap. An empty source
        // clears the cell. For example, clicking with 32 gold on the cursor leaves one gold in the
        // cell and all 32 on the cursor.
        if (RECIPE_GRID_SLOTS.contains(slot)) {
            ItemStack placed = event.getCursor();
            if (event.getClick() == ClickType.NUMBER_KEY) {
                placed = player.getInventory().getItem(event.getHotbarButton());
            } else if (event.getClick() == ClickType.SWAP_OFFHAND) {
                placed = player.getInventory().getItemInOffHand();
            }

            if (placed == null || placed.getType().isAir()) {
                topInventory.setItem(slot, null);
            } else {
                topInventory.setItem(slot, cleanItem(placed));
            }
        }
    }

    private void handleConfigMenuClick(Player player, int slot, ClickType clickType, ConfigPage page) {
        if (slot == 45) {
            openMainMenu(player);
            return;
        }

        if (slot == 47) {
            // previous() and next() wrap around, so the three pages form a loop.
            openConfigMenu(player, page.previous());
            return;
        }

        if (slot == 49) {
            player.closeInventory();
            return;
        }

        if (slot == 51) {
            openConfigMenu(player, page.next());
            return;
        }

        int optionIndex = CONFIG_SLOTS.indexOf(slot);
        // A page with no list gets an empty one, so every slot index is rejected below.
        List<ConfigOption> options = pageOptions.getOrDefault(page, List.of());
        if (optionIndex < 0 || optionIndex >= options.size()) {
            return;
        }

        ConfigOption option = options.get(optionIndex);
        FileConfiguration config = plugin.getConfig();
        // Booleans: a middle click restores the default (a stored default of 0.5 or more counts as
        // on), any right click disables and any other click enables, shift-left included.
        if (option.type == ValueType.BOOLEAN) {
            boolean value = clickType == ClickType.MIDDLE ? option.defaultValue >= 0.5D : !clickType.isRightClick();
            config.set(option.path, value);
        } else {
            // Integer options read through getInt and decimal ones through getDouble, each falling
            // back to the option default when the path is unset.
            double current = option.type == ValueType.INTEGER
                    ? config.getInt(option.path, (int) option.defaultValue)
                    : config.getDouble(option.path, option.defaultValue);
            // Right clicks negate the step and shift clicks use the large step. For example,
            // Dragon Health at 800 with a shift-right click gives a delta of -100.
            double delta = clickType == ClickType.MIDDLE ? 0.0D : (clickType.isShiftClick() ? option.shiftStep : option.step) * (clickType.isRightClick() ? -1 : 1);
            // The result is clamped to [min, max]; a middle click sets the default directly.
            // Following the example, 800 - 100 = 700 lies inside [1, 5000] and is kept, while 50 -
            // 100 would be raised to 1.
            double updated = clickType == ClickType.MIDDLE
                    ? option.defaultValue
                    : Math.max(option.min, Math.min(option.max, current + delta));
            // Integers are stored as a rounded whole number held in a double. Decimals are rounded
            // to two places, so a sum such as 0.1 + 0.2 is stored as 0.3 rather than
            // 0.30000000000000004.
            config.set(option.path, option.type == ValueType.INTEGER ? (double) (int) Math.round(updated) : round(updated));
        }

        // Both plugin calls run before the confirmation, so the message and the redrawn icon read
        // the updated in-memory config.
        plugin.scheduleConfigSave();
        plugin.applyGuiConfigChange(option.path);
        messages().sendMessage(player, "gui.config-updated", "%setting%", optionName(option), "%value%", currentValue(option));

        Inventory topInventory = player.getOpenInventory().getTopInventory();
        // If the same page is still open, only the clicked icon is redrawn. Otherwise the whole
        // page is rebuilt.
        if (topInventory.getHolder() instanceof ConfigMenuHolder currentPage && currentPage.page == page) {
            topInventory.setItem(slot, optionItem(option));
        } else {
            openConfigMenu(player, page);
        }
    }

    private void openRecipeMenu(Player player, String itemId) {
        ItemStack preview = DragonItemCatalog.createItem(itemId);
        String title = displayName(preview, itemId);
        Inventory inventory = createInventory(new RecipeMenuHolder(itemId), text("gui.menu.recipe-title", "&5Recipe: &f%item%", "%item%", title));
        fill(inventory, Material.BLACK_STAINED_GLASS_PANE);
        // The grid cells are emptied so unused recipe positions show as blank rather than as
        // filler panes.
        clearSlots(inventory, RECIPE_GRID_SLOTS);

        // The indicator depends on whether Bukkit currently has a recipe registered under the
        // item's key.
        inventory.setItem(13, hasRegisteredRecipe(itemId)
                ? button(Material.CRAFTING_TABLE, text("gui.recipe.crafting-table.name", "&6Crafting Table"), lines("gui.recipe.crafting-table.lore", List.of("&7Current registered recipe.")))
                : button(Material.BARRIER, text("gui.recipe.no-crafting.name", "&eNo Crafting Recipe"), lines("gui.recipe.no-crafting.lore", List.of("&7This item is not crafted."))));

        // The catalog may return no matrix. Ingredients are shown as clones with their original
        // amounts, unlike the editor, which shows single items.
        ItemStack[] matrix = DragonItemCatalog.recipeMatrix(itemId);
        if (matrix != null) {
            for (int i = 0; i < RECIPE_GRID_SLOTS.size() && i < matrix.length; i++) {
                if (matrix[i] != null && !matrix[i].getType().isAir()) {
                    inventory.setItem(RECIPE_GRID_SLOTS.get(i), matrix[i].clone());
                }
            }
        }

        inventory.setItem(24, decoratePreview(preview, lines("gui.recipe.result-info", List.of("&7Crafting or reward result."))));
        inventory.setItem(32, button(Material.KNOWLEDGE_BOOK, text("gui.recipe.source.name", "&dSource"), recipeSource(itemId)));
        inventory.setItem(45, button(Material.ARROW, text("gui.recipe.back.name", "&aBack"), lines("gui.recipe.back.lore", List.of("&7Return to main menu."))));
        // These two lore lines are fixed text and are not looked up in the message files.
        inventory.setItem(47, button(Material.CARTOGRAPHY_TABLE, text("gui.recipe.edit.name", "&6Edit Recipe"), List.of(
            color("&7Open the editable recipe grid."),
            color("&7Saved changes go to recipes.yml.")
        )));
        inventory.setItem(49, button(Material.BARRIER, text("gui.recipe.close.name", "&cClose"), lines("gui.recipe.close.lore", List.of("&7Close the window."))));
        inventory.setItem(51, button(Material.WRITABLE_BOOK, text("gui.recipe.save.name", "&bSave Recipe"), lines("gui.recipe.save.lore", List.of("&7Adds recipe to recipe book."))));

        // Drawn per viewer. The same two conditions are checked again in giveItem when the slot is
        // clicked.
        boolean givingAllowed = plugin.getConfig().getBoolean("gui.allow-admin-give-from-gui", true) && player.hasPermission("dragonbuff.give");
        inventory.setItem(53, givingAllowed
            ? button(Material.CHEST, text("gui.recipe.claim.name", "&eGive Item"), lines("gui.recipe.claim.lore", List.of("&7Give the preview item.")))
            : button(Material.GRAY_STAINED_GLASS_PANE, text("gui.preview.unavailable.name", "&cUnavailable"), List.of(color("&7This action is disabled."))));
        player.openInventory(inventory);
    }

    private void openRecipeEditor(Player player, String itemId) {
        ItemStack preview = DragonItemCatalog.createItem(itemId);
        Inventory inventory = createInventory(new RecipeEditorHolder(itemId), text("gui.menu.editor-title", "&5Edit Recipe: &f%item%", "%item%", displayName(preview, itemId)));
        // Gray panes instead of black. isFillerItem accepts any stained-glass pane with a blank
        // name, so both fillers are rejected as ingredients.
        fill(inventory, Material.GRAY_STAINED_GLASS_PANE);
        clearSlots(inventory, RECIPE_GRID_SLOTS);

        ItemStack[] matrix = DragonItemCatalog.recipeMatrix(itemId);
        if (matrix != null) {
            for (int i = 0; i < RECIPE_GRID_SLOTS.size() && i < matrix.length; i++) {
                if (matrix[i] != null && !matrix[i].getType().isAir()) {
                    // Existing ingredients go through cleanItem, so the editor starts from
                    // one-item copies, just as Save would store them.
                    inventory.setItem(RECIPE_GRID_SLOTS.get(i), cleanItem(matrix[i]));
                }
            }
        }

        inventory.setItem(13, button(Material.CRAFTING_TABLE, text("gui.recipe-editor.grid.name", "&6Editable Crafting Grid"), List.of(
            color("&7Bottom inventory works normally."),
            color("&7Top grid stores copies only.")
        )));
        inventory.setItem(24, decoratePreview(preview, List.of(color("&7Result item for this recipe."))));
        inventory.setItem(32, button(Material.BOOK, text("gui.recipe-editor.help.name", "&eHow it works"), List.of(
            color("&7Pick items from inventory."),
            color("&7Click grid slot to set ingredient."),
            color("&7Shift-click adds to first empty slot.")
        )));

        inventory.setItem(45, button(Material.ARROW, text("gui.recipe.back.name", "&aBack"), lines("gui.recipe.back.lore", List.of("&7Return to recipe preview."))));
        inventory.setItem(47, button(Material.LAVA_BUCKET, text("gui.recipe-editor.clear.name", "&cClear Grid"), List.of(color("&7Remove every ingredient from the grid."))));
        inventory.setItem(49, button(Material.BARRIER, text("gui.recipe.close.name", "&cClose"), lines("gui.recipe.close.lore", List.of("&7Close the window."))));
        inventory.setItem(51, button(Material.EMERALD, text("gui.recipe-editor.save.name", "&aSave Craft"), List.of(
            color("&7Save to recipes.yml and re-register craft.")
        )));
        inventory.setItem(53, button(Material.BOOKSHELF, text("gui.recipe-editor.reset.name", "&eReset Default"), List.of(
            color("&7Delete custom recipe and restore bundled one.")
        )));
        player.openInventory(inventory);
    }

    private void openConfigMenu(Player player, ConfigPage page) {
        // The title comes from the page's own message path and fallback.
        Inventory inventory = createInventory(new ConfigMenuHolder(page), page.title(this));
        fill(inventory, Material.BLACK_STAINED_GLASS_PANE);

        List<ConfigOption> options = pageOptions.getOrDefault(page, List.of());
        for (int i = 0; i < CONFIG_SLOTS.size() && i < options.size(); i++) {
            inventory.setItem(CONFIG_SLOTS.get(i), optionItem(options.get(i)));
        }

        inventory.setItem(45, button(Material.ARROW, text("gui.config.back.name", "&aBack"), lines("gui.config.back.lore", List.of("&7Return to main menu."))));
        inventory.setItem(47, button(Material.SPECTRAL_ARROW, text("gui.config.previous.name", "&ePrevious Page"), List.of(color("&7Open previous config page."))));
        inventory.setItem(49, button(Material.BARRIER, text("gui.config.close.name", "&cClose"), lines("gui.config.close.lore", List.of("&7Close the window."))));
        inventory.setItem(51, button(Material.TIPPED_ARROW, text("gui.config.next.name", "&eNext Page"), List.of(color("&7Open next config page."))));
        inventory.setItem(53, button(Material.COMPASS, text("gui.config.controls.name", "&eControls"), lines("gui.config.controls.lore", List.of("&7LMB: increase / enable", "&7RMB: decrease / disable", "&7Shift: big step", "&7Middle: reset"))));
        player.openInventory(inventory);
    }

    /**
     * Every menu is created here so the holder gets a back reference. Its getInventory then
     * returns this inventory.
     */
    private Inventory createInventory(BaseHolder holder, String title) {
        // 54 slots is six rows, which the slot constants and the 45-53 button row depend on.
        Inventory inventory = Bukkit.createInventory(holder, 54, title);
        holder.inventory = inventory;
        return inventory;
    }

    /**
     * The filler's name is a black colour code followed by a space, which is blank once colours
     * are stripped. This is the mark isFillerItem uses to keep panes out of the recipe grid.
     */
    private void fill(Inventory inventory, Material material) {
        ItemStack filler = new ItemStack(material);
        ItemMeta meta = filler.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(color("&0 "));
            filler.setItemMeta(meta);
        }
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, filler);
        }
    }

    /**
     * Item types without meta get a plain icon with no name or lore.
     */
    private ItemStack optionItem(ConfigOption option) {
        ItemStack item = new ItemStack(option.material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(optionName(option));
        List<String> lore = new ArrayList<>();
        // The lines describe the option's path, its current value, its default and the four click
        // controls.
        lore.add(color(text("gui.config.path-format", "&7Path: &f%path%", "%path%", option.path)));
        lore.add(color(text("gui.config.current-format", "&7Current value: &a%value%", "%value%", currentValue(option))));
        lore.add(color(text("gui.config.default-format", "&7Default: &e%value%", "%value%", defaultValue(option))));
        lore.add("");
        lore.add(color(text("gui.config.control-left", "&7LMB: increase")));
        lore.add(color(text("gui.config.control-right", "&7RMB: decrease")));
        lore.add(color(text("gui.config.control-shift", "&7Shift: large step")));
        lore.add(color(text("gui.config.control-reset", "&7Middle click: reset")));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Formats the live config value the way handleConfigMenuClick reads it. Decimals always show
     * two places with a dot, since Locale.US is fixed, so 1.5 shows as 1.50.
     */
    private String currentValue(ConfigOption option) {
        FileConfiguration config = plugin.getConfig();
        if (option.type == ValueType.BOOLEAN) {
            return config.getBoolean(option.path, option.defaultValue >= 0.5D) ? text("gui.common.value-on", "&aON") : text("gui.common.value-off", "&cOFF");
        }
        if (option.type == ValueType.INTEGER) {
            return Integer.toString(config.getInt(option.path, (int) option.defaultValue));
        }
        return String.format(Locale.US, "%.2f", round(config.getDouble(option.path, option.defaultValue)));
    }

    /**
     * An integer default of 60.0 shows as 60, and a decimal default of 4.5 shows as 4.50.
     */
    private String defaultValue(ConfigOption option) {
        if (option.type == ValueType.BOOLEAN) {
            return option.defaultValue >= 0.5D ? text("gui.common.value-on", "&aON") : text("gui.common.value-off", "&cOFF");
        }
        if (option.type == ValueType.INTEGER) {
            return Integer.toString((int) Math.round(option.defaultValue));
        }
        return String.format(Locale.US, "%.2f", round(option.defaultValue));
    }

    /**
     * A null preview, meaning the catalog could not create the item, becomes a barrier button
     * instead of an empty slot.
     */
    private ItemStack decoratePreview(ItemStack preview, List<String> extraLore) {
        if (preview == null) {
            return button(Material.BARRIER, text("gui.preview.unavailable.name", "&cUnavailable"), lines("gui.preview.unavailable.lore", List.of("&7This item could not be created.")));
        }

        ItemStack item = preview.clone();
        // The icon always shows a single item, whatever amount the catalog item has.
        item.setAmount(1);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            List<String> lore = new ArrayList<>();
            if (meta.hasLore() && meta.getLore() != null) {
                lore.addAll(meta.getLore());
                // A blank separator line is added only when the item already has lore and there is
                // extra lore to append.
                if (!extraLore.isEmpty()) {
                    lore.add("");
                }
            }
            for (String line : extraLore) {
                lore.add(color(line));
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack button(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(color(name));
        // Each lore line is colour-translated and the list is rebuilt, so callers may pass raw
        // &-coded text.
        meta.setLore(lore.stream().map(this::color).toList());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Gives null for null, air or menu filler, and otherwise a one-item clone. Because of this,
     * the grid never holds real stacks or panes, and readMatrix sees null for every empty or
     * filler cell.
     */
    private ItemStack cleanItem(ItemStack item) {
        if (item == null || item.getType().isAir() || isFillerItem(item)) {
            return null;
        }
        ItemStack clone = item.clone();
        clone.setAmount(1);
        return clone;
    }

    // Menu filler panes carry a blank display name.
    private boolean isFillerItem(ItemStack item) {
        if (item == null) {
            return false;
        }
        Material type = item.getType();
        // The name suffix matches every colour of stained-glass pane.
        if (!type.name().endsWith("STAINED_GLASS_PANE")) {
            return false;
        }
        if (!item.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        // When the meta has a component display name, the text comes from the DragonItems helper.
        // Otherwise the legacy string name is used. In both cases a pane counts as filler only if
        // its name is blank once colour codes are removed.
        if (meta.displayName() != null) {
            return ChatColor.stripColor(DragonItems.getItemDisplayName(item)).isBlank();
        }
        return meta.hasDisplayName() && ChatColor.stripColor(meta.getDisplayName()).isBlank();
    }

    private void clearSlots(Inventory inventory, List<Integer> slots) {
        for (int slot : slots) {
            inventory.setItem(slot, null);
        }
    }

    /**
     * Scans the grid in row-major order and fills only the first empty cell. If all nine cells are
     * full, nothing happens.
     */
    private void addToFirstEmpty(Inventory inventory, ItemStack stack) {
        ItemStack clean = cleanItem(stack);
        if (clean == null) {
            return;
        }

        for (int slot : RECIPE_GRID_SLOTS) {
            ItemStack current = inventory.getItem(slot);
            if (current == null || current.getType().isAir()) {
                inventory.setItem(slot, clean.clone());
                return;
            }
        }
    }

    private ItemStack[] readMatrix(Inventory inventory) {
        // The size is fixed at nine to match RECIPE_GRID_SLOTS. Entry i comes from grid position
        // i.
        ItemStack[] matrix = new ItemStack[9];
        for (int i = 0; i < RECIPE_GRID_SLOTS.size(); i++) {
            matrix[i] = cleanItem(inventory.getItem(RECIPE_GRID_SLOTS.get(i)));
        }
        return matrix;
    }

    private boolean hasItems(ItemStack[] matrix) {
        // true as soon as any cell holds a non-air item. An all-null matrix gives false, and Save
        // is refused.
        for (ItemStack item : matrix) {
            if (item != null && !item.getType().isAir()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes every online player's recipe book, undiscovering each catalog key first, so a
     * change to the discovery flag or to registered recipes reaches players who are already
     * online.
     */
    public void syncAllRecipeBooks() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            syncRecipeBook(player, true);
        }
    }

    private void discoverRecipe(Player player, String itemId) {
        // Three gates in order: the recipe must be registered, the config flag must allow
        // discovery, and the catalog must give a key.
        if (!hasRegisteredRecipe(itemId)) {
            messages().sendMessage(player, "gui.recipe-not-available");
            return;
        }
        if (!plugin.getConfig().getBoolean("gui.allow-recipe-discovery", true)) {
            player.sendMessage(text("gui.recipe.discovery-disabled", "&cRecipe discovery is disabled."));
            return;
        }
        NamespacedKey key = DragonItemCatalog.recipeKey(plugin, itemId);
        if (key == null) {
            messages().sendMessage(player, "gui.recipe-not-available");
            return;
        }

        // Bukkit's discoverRecipe does nothing for a recipe the player already knows, so the
        // recipe is undiscovered first to make the second call take effect each time.
        player.undiscoverRecipe(key);
        player.discoverRecipe(key);
        messages().sendMessage(player, "gui.recipe-saved", "%item%", displayName(DragonItemCatalog.createItem(itemId), itemId));
    }

    private void syncRecipeBook(Player player, boolean refresh) {
        // Read once for the whole loop. When it is false and refresh is true, each catalog recipe
        // is undiscovered and none is rediscovered, which empties the plugin's recipes from the
        // book.
        boolean canRecipeBook = plugin.getConfig().getBoolean("gui.allow-recipe-discovery", true);
        for (String itemId : DragonItemCatalog.itemIds()) {
            NamespacedKey key = DragonItemCatalog.recipeKey(plugin, itemId);
            if (key == null) {
                // Items without a recipe key are skipped.
                continue;
            }
            syncRecipeBook(player, key, canRecipeBook, refresh);
        }
    }

    private void syncRecipeBook(Player player, NamespacedKey key, boolean canRecipeBook, boolean refresh) {
        if (player == null || key == null) {
            return;
        }
        if (refresh) {
            player.undiscoverRecipe(key);
        }
        // A key is discovered only while Bukkit has a recipe registered for it, so keys of
        // unregistered recipes stay undiscovered.
        if (canRecipeBook && Bukkit.getRecipe(key) != null) {
            player.discoverRecipe(key);
        }
    }

    private void giveItem(Player player, String itemId) {
        // The same two conditions that decide how the slot-53 button is drawn in openRecipeMenu.
        if (!plugin.getConfig().getBoolean("gui.allow-admin-give-from-gui", true) || !player.hasPermission("dragonbuff.give")) {
            player.sendMessage(text("gui.recipe.claim-disabled", "&cThis action is disabled."));
            return;
        }

        ItemStack item = DragonItemCatalog.createItem(itemId);
        if (item == null) {
            return;
        }

        // The message is sent after the hand-over and uses the created item's display name.
        DragonItems.giveOrDrop(player, item);
        messages().sendMessage(player, "gui.item-claimed", "%item%", DragonItems.getItemDisplayName(item));
    }

    private List<String> recipeHint(String id) {
        // Only items with a registered recipe get hint text that the message files can replace.
        // The others get fixed preview text.
        return hasRegisteredRecipe(id)
            ? lines("gui.hint.recipe-available", List.of("&7LMB: open recipe."))
            : List.of(color("&7LMB: open preview."));
    }

    private List<String> recipeSource(String id) {
        // The ingot and void_ingot items read their source lines from their own message paths.
        // Every other item shares the default path. In all cases the catalog's source info is the
        // fallback.
        if (id.equals("ingot")) {
            return lines("gui.source.ingot", DragonItemCatalog.recipeSourceInfo(id));
        }
        if (id.equals("void_ingot")) {
            return lines("gui.source.void-ingot", DragonItemCatalog.recipeSourceInfo(id));
        }
        return lines("gui.source.default", DragonItemCatalog.recipeSourceInfo(id));
    }

    private String displayName(ItemStack stack, String fallback) {
        String value = DragonItems.getItemDisplayName(stack);
        // Null or blank names fall back to the given id, so titles and messages are never empty.
        return value == null || value.isBlank() ? fallback : value;
    }

    private boolean hasRegisteredRecipe(String id) {
        // Checks Bukkit's registry, not the catalog, so a recipe removed from the server counts as
        // missing even if the catalog still knows the item.
        NamespacedKey key = DragonItemCatalog.recipeKey(plugin, id);
        return key != null && Bukkit.getRecipe(key) != null;
    }

    private MessageManager messages() {
        return plugin.getMessageManager();
    }

    /**
     * Call sites pass the placeholders as token and value pairs, for example "%item%" and the item
     * name.
     */
    private String text(String path, String fallback, String... placeholders) {
        return messages().formatWithFallback(path, fallback, placeholders);
    }

    private List<String> lines(String path, List<String> fallback, String... placeholders) {
        return messages().formatListWithFallback(path, fallback, placeholders);
    }

    private String optionName(ConfigOption option) {
        return text(option.messagePath, option.fallback);
    }

    private String color(String value) {
        // Turns & codes into section-sign colour codes. Text without codes is returned unchanged.
        return ChatColor.translateAlternateColorCodes('&', value);
    }

    private double round(double value) {
        // Rounds half up to two decimals. For example, 2.346 gives 234.6, which rounds to 235 and
        // comes back as 2.35.
        return Math.round(value * 100.0D) / 100.0D;
    }

    private Map<ConfigPage, List<ConfigOption>> createPageOptions() {
        // Constructor arguments in order: config path, message key, fallback name, icon, type,
        // default, min, max, step and shift step. For booleans, a default of 1.0 means on, and the
        // bounds and steps are not used.
        Map<ConfigPage, List<ConfigOption>> pages = new EnumMap<>(ConfigPage.class);
        pages.put(ConfigPage.DRAGON, List.of(
                new ConfigOption("dragon.health", "gui.option.dragon-health", "&5Dragon Health", Material.DRAGON_HEAD, ValueType.DECIMAL, 800.0D, 1.0D, 5000.0D, 25.0D, 100.0D),
                new ConfigOption("dragon.phase2-health", "gui.option.dragon-phase2-health", "&dPhase 2 HP", Material.PURPUR_BLOCK, ValueType.DECIMAL, 900.0D, 1.0D, 6000.0D, 25.0D, 100.0D),
                new ConfigOption("dragon.phase3-health", "gui.option.dragon-phase3-health", "&cPhase 3 HP", Material.END_CRYSTAL, ValueType.DECIMAL, 1000.0D, 1.0D, 7000.0D, 25.0D, 100.0D),
            new ConfigOption("dragon.knockback-resistance", "gui.option.dragon-knockback-resistance", "&bKnockback Resistance", Material.SHIELD, ValueType.DECIMAL, 1.0D, 0.0D, 1.0D, 0.05D, 0.20D),
            new ConfigOption("dragon.fireball.interval-ticks", "gui.option.dragon-fireball-interval", "&6Fireball Interval", Material.FIRE_CHARGE, ValueType.INTEGER, 60.0D, 1.0D, 400.0D, 5.0D, 20.0D),
            new ConfigOption("dragon.fireball.speed", "gui.option.dragon-fireball-speed", "&6Fireball Speed", Material.BLAZE_POWDER, ValueType.DECIMAL, 1.4D, 0.1D, 5.0D, 0.1D, 0.5D),
            new ConfigOption("dragon.fireball.explosion-power", "gui.option.dragon-fireball-power", "&6Explosion Power", Material.TNT, ValueType.DECIMAL, 4.5D, 0.0D, 20.0D, 0.5D, 2.0D),
            new ConfigOption("dragon.phase3-fireball-interval", "gui.option.dragon-phase3-fireball-interval", "&cPhase 3 Volley Interval", Material.FIRE_CORAL_BLOCK, ValueType.INTEGER, 20.0D, 1.0D, 200.0D, 5.0D, 20.0D),
            new ConfigOption("lightning-storm.enabled", "gui.option.lightning-enabled", "&eStorm Enabled", Material.LIGHTNING_ROD, ValueType.BOOLEAN, 1.0D, 0.0D, 1.0D, 1.0D, 1.0D),
                new ConfigOption("lightning-storm.phase2.initial-delay-ticks", "gui.option.phase2-lightning-start-delay", "&ePhase 2 Lightning Delay", Material.CLOCK, ValueType.INTEGER, 20.0D, 1.0D, 200.0D, 5.0D, 20.0D),
            new ConfigOption("dragon.phase2.beam.initial-delay-ticks", "gui.option.phase2-beam-start-delay", "&dPhase 2 Beam Delay", Material.END_ROD, ValueType.INTEGER, 40.0D, 1.0D, 300.0D, 5.0D, 20.0D),
            new ConfigOption("dragon.phase2.roar.initial-delay-ticks", "gui.option.phase2-roar-start-delay", "&6Phase 2 Roar Delay", Material.GOAT_HORN, ValueType.INTEGER, 60.0D, 1.0D, 300.0D, 5.0D, 20.0D),
                new ConfigOption("dragon.phase2.acid-rain.initial-delay-ticks", "gui.option.phase2-acid-start-delay", "&aPhase 2 Acid Delay", Material.DRAGON_BREATH, ValueType.INTEGER, 40.0D, 1.0D, 300.0D, 5.0D, 20.0D),
            new ConfigOption("dragon.phase3.void-pulse.enabled", "gui.option.phase3-void-pulse-enabled", "&8Void Pulse", Material.OBSIDIAN, ValueType.BOOLEAN, 1.0D, 0.0D, 1.0D, 1.0D, 1.0D)
        ));
        // The WITHER page. Note that the phase thresholds are edited independently; nothing here
        // keeps phase three below phase two.
        pages.put(ConfigPage.WITHER, List.of(
            new ConfigOption("wither.enabled", "gui.option.wither-enabled", "&8Dragon Wither Enabled", Material.WITHER_SKELETON_SKULL, ValueType.BOOLEAN, 1.0D, 0.0D, 1.0D, 1.0D, 1.0D),
            new ConfigOption("wither.health", "gui.option.wither-health", "&8Wither Health", Material.NETHER_STAR, ValueType.DECIMAL, 1600.0D, 1.0D, 10000.0D, 50.0D, 250.0D),
            new ConfigOption("wither.attack-start-delay-ticks", "gui.option.wither-attack-start-delay", "&7Attack Start Delay", Material.CLOCK, ValueType.INTEGER, 60.0D, 0.0D, 400.0D, 5.0D, 20.0D),
            new ConfigOption("wither.attack-interval-ticks", "gui.option.wither-attack-interval", "&7Attack Interval", Material.REPEATER, ValueType.INTEGER, 32.0D, 1.0D, 200.0D, 1.0D, 5.0D),
            new ConfigOption("wither.target-radius", "gui.option.wither-target-radius", "&7Target Radius", Material.SPYGLASS, ValueType.DECIMAL, 36.0D, 1.0D, 100.0D, 1.0D, 5.0D),
            new ConfigOption("wither.phase-two-threshold-percent", "gui.option.wither-phase2-threshold", "&dPhase 2 Threshold", Material.AMETHYST_SHARD, ValueType.DECIMAL, 66.0D, 1.0D, 100.0D, 1.0D, 5.0D),
            new ConfigOption("wither.phase-three-threshold-percent", "gui.option.wither-phase3-threshold", "&cPhase 3 Threshold", Material.NETHER_WART, ValueType.DECIMAL, 33.0D, 1.0D, 100.0D, 1.0D, 5.0D),
            new ConfigOption("wither.loot.void-ingot-amount", "gui.option.wither-void-ingot-amount", "&5Void Ingots", Material.NETHERITE_INGOT, ValueType.INTEGER, 1.0D, 0.0D, 64.0D, 1.0D, 4.0D),
            new ConfigOption("wither.attacks.dark-pulse.damage", "gui.option.wither-dark-pulse-damage", "&8Dark Pulse Damage", Material.SCULK, ValueType.DECIMAL, 8.0D, 0.0D, 50.0D, 1.0D, 5.0D),
            new ConfigOption("wither.attacks.skull-barrage.shots", "gui.option.wither-skull-barrage-shots", "&7Skull Barrage Shots", Material.WITHER_ROSE, ValueType.INTEGER, 5.0D, 1.0D, 30.0D, 1.0D, 3.0D)
        ));
        // The last three options are the gui flags this class reads itself, so toggling them
        // changes the recipe-book, give and edit checks the next time those run.
        pages.put(ConfigPage.EFFECTS, List.of(
                new ConfigOption("performance.particles.enabled", "gui.option.particles-enabled", "&bParticles Enabled", Material.BLAZE_POWDER, ValueType.BOOLEAN, 1.0D, 0.0D, 1.0D, 1.0D, 1.0D),
                new ConfigOption("performance.particles.scale", "gui.option.particles-scale", "&bParticle Multiplier", Material.GLOWSTONE_DUST, ValueType.DECIMAL, 1.0D, 0.0D, 10.0D, 0.1D, 0.5D),
                new ConfigOption("performance.particles.max-count-per-spawn", "gui.option.particles-max-count", "&bMax Particles", Material.FIREWORK_STAR, ValueType.INTEGER, 120.0D, 0.0D, 2000.0D, 10.0D, 50.0D),
                new ConfigOption("items.spear.beam-particle-count", "gui.option.spear-beam-particle-count", "&3Spear Beam Particles", Material.END_ROD, ValueType.INTEGER, 2.0D, 0.0D, 50.0D, 1.0D, 5.0D),
                new ConfigOption("items.chestplate.guardian-particle-count", "gui.option.guardian-particle-count", "&dGuardian Particles", Material.SHULKER_SHELL, ValueType.INTEGER, 12.0D, 0.0D, 100.0D, 1.0D, 5.0D),
                new ConfigOption("items.pickaxe.mega-radius-blocks", "gui.option.pickaxe-mega-radius", "&6Mega Pickaxe Radius", Material.NETHERITE_PICKAXE, ValueType.INTEGER, 12.0D, 1.0D, 64.0D, 1.0D, 4.0D),
                new ConfigOption("items.dynamite.stage-1.max-broken-blocks", "gui.option.dynamite1-max-broken-blocks", "&cTNT I Block Limit", Material.TNT, ValueType.INTEGER, 450.0D, 0.0D, 3000.0D, 50.0D, 250.0D),
                new ConfigOption("items.dynamite.stage-2.max-broken-blocks", "gui.option.dynamite2-max-broken-blocks", "&4TNT II Block Limit", Material.TNT_MINECART, ValueType.INTEGER, 1800.0D, 0.0D, 8000.0D, 100.0D, 500.0D),
                new ConfigOption("gui.allow-recipe-discovery", "gui.option.allow-recipe-discovery", "&aAllow Recipe Saving", Material.WRITABLE_BOOK, ValueType.BOOLEAN, 1.0D, 0.0D, 1.0D, 1.0D, 1.0D),
                new ConfigOption("gui.allow-admin-give-from-gui", "gui.option.allow-admin-give", "&aAllow GUI Give", Material.CHEST, ValueType.BOOLEAN, 1.0D, 0.0D, 1.0D, 1.0D, 1.0D),
                new ConfigOption("gui.allow-recipe-editing", "gui.option.allow-recipe-editing", "&aAllow Recipe Editing", Material.CARTOGRAPHY_TABLE, ValueType.BOOLEAN, 1.0D, 0.0D, 1.0D, 1.0D, 1.0D)
        ));
        return pages;
    }

    /**
     * Decides how an option is read, stepped, stored and shown.
     */
    private enum ValueType {
        BOOLEAN,
        INTEGER,
        DECIMAL
    }

    /**
     * Declaration order sets the page cycle used by previous() and next(). Each constant carries
     * its title message path and fallback.
     */
    private enum ConfigPage {
        DRAGON("gui.menu.dragon-title", "&5Dragon Settings"),
        WITHER("gui.menu.wither-title", "&8Wither Settings"),
        EFFECTS("gui.menu.effects-title", "&bEffect Settings");

        private final String path;
        private final String fallback;

        ConfigPage(String path, String fallback) {
            this.path = path;
            this.fallback = fallback;
        }

        private String title(DragonBuffGuiController controller) {
            return controller.text(path, fallback);
        }

        private ConfigPage previous() {
            ConfigPage[] values = values();
            // Adding values.length before subtracting avoids a negative remainder. DRAGON (0)
            // gives (0 + 3 - 1) % 3 = 2, which is EFFECTS.
            return values[(ordinal() + values.length - 1) % values.length];
        }

        private ConfigPage next() {
            ConfigPage[] values = values();
            // EFFECTS (2) gives (2 + 1) % 3 = 0, which wraps back to DRAGON.
            return values[(ordinal() + 1) % values.length];
        }
    }

    /**
     * One editable setting, with the bounds and step sizes that handleConfigMenuClick applies to
     * it.
     */
    private record ConfigOption(String path, String messagePath, String fallback, Material material, ValueType type,
                                double defaultValue, double min, double max, double step, double shiftStep) {
    }

    /**
     * Marks inventories built by this controller. Its inventory field stays null until
     * createInventory sets it.
     */
    private abstract static class BaseHolder implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    /**
     * No state: the type alone identifies the main menu.
     */
    private static final class MainMenuHolder extends BaseHolder {
    }

    /**
     * Carries the previewed item's id, so clicks on the preview know which item to edit, discover
     * or give.
     */
    private static final class RecipeMenuHolder extends BaseHolder {
        private final String itemId;

        private RecipeMenuHolder(String itemId) {
            this.itemId = itemId;
        }
    }

    /**
     * Carries the edited item's id, used when saving or resetting and when returning to the
     * preview.
     */
    private static final class RecipeEditorHolder extends BaseHolder {
        private final String itemId;

        private RecipeEditorHolder(String itemId) {
            this.itemId = itemId;
        }
    }

    /**
     * Carries the shown page, used for paging and for checking whether the open menu is still the
     * page being edited.
     */
    private static final class ConfigMenuHolder extends BaseHolder {
        private final ConfigPage page;

        private ConfigMenuHolder(ConfigPage page) {
            this.page = page;
        }
    }
}
