/*
 * Replaces the Ender Dragon's vanilla death loot with rewards built from the dragon.death config
 * section. On death it clears the normal drops and experience, rolls the configured drop entries,
 * makes sure a dragon ingot is among them, and plays lightning, sound and a title for everyone in
 * the dragon's world. A task scheduled 120 ticks later gives the rewards to the killer or drops
 * them, grants the configured experience and announces a second lightning strike.
 */
package me.yourname.dragonbuff.listeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import me.yourname.dragonbuff.DragonBuffPlugin;
import me.yourname.dragonbuff.items.DragonItems;
import me.yourname.dragonbuff.utils.MessageManager;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class DragonDeathListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDragonDeath(EntityDeathEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon)) return;

        DragonBuffPlugin plugin = DragonBuffPlugin.getInstance();
        MessageManager msg = plugin.getMessageManager();
        FileConfiguration cfg = plugin.getConfig();

        // Получаем конфигурацию смерти дракона
        ConfigurationSection deathSec = cfg.getConfigurationSection("dragon.death");
        // Without a dragon.death section the handler returns before touching drops, so vanilla
        // loot and experience stay as they are.
        if (deathSec == null) return;

        // Убираем стандартный дроп
        event.getDrops().clear();
        event.setDroppedExp(0);

        // Генерируем кастомные дропы на основе конфигурации
        List<ItemStack> rewards = generateRewards(deathSec, plugin);
        // A dragon ingot is inserted at the front whenever no rolled reward is one, so a kill
        // yields at least one ingot even if every chance roll fails.
        if (rewards.stream().noneMatch(DragonItems::isDragonIngot)) {
            rewards.add(0, DragonItems.createDragonIngot());
        }

        if (rewards.isEmpty()) {
            return;
        }

        // The killer is captured now and checked again for being online when the delayed task
        // runs.
        Player killer = dragon.getKiller();

        // Мощный эффект молнии
        dragon.getWorld().strikeLightningEffect(dragon.getLocation());

        // Звук и заголовок для всех игроков в мире
        for (Player p : dragon.getWorld().getPlayers()) {
            p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_DEATH, 1f, 1f);
            msg.sendTitle(p, "death.title", "death.subtitle", 10, 70, 20);
        }

        // Спавним предметы и даём опыт — с задержкой 6 секунд после смерти
        new BukkitRunnable() {
            @Override
            public void run() {
                Location dropLoc = dragon.getLocation().clone().add(0, 2, 0);

                for (ItemStack item : rewards) {
                    if (killer != null && killer.isOnline()) {
                        // Попытка добавить в инвентарь, если не вмещается — дроп рядом
                        HashMap<Integer, ItemStack> left = killer.getInventory().addItem(item.clone());
                        if (!left.isEmpty()) {
                            dragon.getWorld().dropItemNaturally(dropLoc, left.get(0));
                        }
                    } else {
                        dragon.getWorld().dropItemNaturally(dropLoc, item.clone());
                    }
                }

                // The experience amount is read when the task fires, defaulting to 50000, and only
                // an online killer receives it together with the chat notice.
                int exp = deathSec.getInt("experience", 50000);
                if (killer != null && killer.isOnline()) {
                    killer.giveExp(exp);
                    killer.sendMessage(msg.getMessage("death.exp-gained",
                            "%amount%", String.valueOf(exp)));
                }

                // Второй эффект молнии в локации дропа
                dragon.getWorld().strikeLightningEffect(dropLoc);
                dragon.getWorld().playSound(dropLoc, Sound.ENTITY_LIGHTNING_BOLT_IMPACT, 1f, 1f);

                // Сообщение после задержки
                for (Player p : dragon.getWorld().getPlayers()) {
                    msg.sendMessage(p, "death.lightning-effect");
                }
            }
        }.runTaskLater(plugin, 120L); // 120 тиков = 6 секунд
    }

    private List<ItemStack> generateRewards(ConfigurationSection deathSec, DragonBuffPlugin plugin) {
        List<ItemStack> rewards = new ArrayList<>();

        List<Map<?, ?>> dropsList = deathSec.getMapList("drops");
        // A missing or empty drops list gives an empty result, to which the caller still adds the
        // guaranteed ingot.
        if (dropsList == null || dropsList.isEmpty()) return rewards;

        String cfgDragonIngotName = plugin.getConfig().getString("items.dragon-ingot.display-name", "&5&lДраконий слиток");
        // The configured ingot name is colour-translated once here so it can be compared with each
        // entry's translated custom name below.
        String translatedCfgDragonIngotName = ChatColor.translateAlternateColorCodes('&', cfgDragonIngotName);

        for (Map<?, ?> itemMap : dropsList) {
            String matName = (String) itemMap.get("material");
            if (matName == null) continue;

            // Вероятность дропа
            double chance = itemMap.get("chance") instanceof Number n ? n.doubleValue() : 100;
            if (ThreadLocalRandom.current().nextDouble(100) > chance) continue;

            // Количество
            String amountStr = itemMap.get("amount") != null ? String.valueOf(itemMap.get("amount")) : "1";
            int amount = parseAmount(amountStr);
            if (amount <= 0) continue;

            // Кастомное имя
            String customName = null;
            if (itemMap.containsKey("custom-name") && itemMap.get("custom-name") instanceof String cn) {
                customName = cn;
            }

            // Проверяем спец-предметы
            if ("DRAGON_INGOT".equalsIgnoreCase(matName)) {
                ItemStack item = DragonItems.createDragonIngot();
                item.setAmount(amount);
                rewards.add(item);
                continue;
            }

            Material material = Material.matchMaterial(matName);
            if (material == null || material.isAir()) continue;

            // Дополнительная проверка: если указан netherite_ingot или netherite_scrap с кастомным именем драконьего слитка
            if (customName != null) {
                String translatedCustom = ChatColor.translateAlternateColorCodes('&', customName);
                // A netherite ingot or scrap whose translated custom name equals the configured
                // ingot name is likewise turned into the plugin's ingot.
                if (material == Material.NETHERITE_INGOT || material == Material.NETHERITE_SCRAP) {
                    if (translatedCfgDragonIngotName.equals(translatedCustom)) {
                        ItemStack item = DragonItems.createDragonIngot();
                        item.setAmount(amount);
                        rewards.add(item);
                        continue;
                    }
                }
            }

            ItemStack item = new ItemStack(material, amount);

            // Применяем кастомное имя
            if (customName != null) {
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', customName));
                    item.setItemMeta(meta);
                }
            }

            // Применяем лор, если указан
            if (itemMap.containsKey("lore") && itemMap.get("lore") instanceof List<?> loreList) {
                // Lore is applied only when it is a non-empty list made entirely of strings; any
                // other shape leaves the item without lore.
                if (!loreList.isEmpty() && loreList.stream().allMatch(o -> o instanceof String)) {
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        List<String> lore = new ArrayList<>();
                        for (Object line : loreList) lore.add(ChatColor.translateAlternateColorCodes('&', (String) line));
                        meta.setLore(lore);
                        item.setItemMeta(meta);
                    }
                }
            }

            rewards.add(item);
        }

        return rewards;
    }

    /**
     * Парсит количество из строки вида "64" или "16-64"
     */
    private int parseAmount(String value) {
        try {
            // A value containing a dash is a range with both ends inclusive and their order
            // ignored, so both 16-64 and 64-16 yield a value from 16 to 64.
            if (value.contains("-")) {
                String[] parts = value.split("-");
                int min = Integer.parseInt(parts[0]);
                int max = Integer.parseInt(parts[1]);
                return ThreadLocalRandom.current().nextInt(Math.min(min, max), Math.max(min, max) + 1);
            }
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 1;
        }
    }
}
