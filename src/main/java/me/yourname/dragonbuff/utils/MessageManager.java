/*
 * Loads localized chat messages from YAML files in a "messages" folder under the plugin's data
 * folder and turns them into colour-coded strings. Construction and reloadMessages first make sure
 * the folder and the bundled ru and en files exist, copying a top-level messages.yml into ru.yml
 * when only that exists. They then pick a locale from the plugin config, rewrite the chosen file
 * through TextSanitizer when its text changes, load it, and attach the bundled copy of the same
 * locale as defaults. Every lookup, send, broadcast, title and action-bar method reads from the
 * configuration held in messagesConfig, which each reload replaces.
 */
package me.yourname.dragonbuff.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Менеджер для работы с сообщениями
 */
public class MessageManager {
    /**
     * Used when the plugin config names no known or present locale, and reported by
     * getCurrentLocale before any load.
     */
    private static final String DEFAULT_LOCALE = "ru";

    private final JavaPlugin plugin;
    /**
     * Assigned on every reload before any early return, so after construction it is not null.
     */
    private FileConfiguration messagesConfig;
    private File messagesFile;
    private File messagesDirectory;
    private String currentLocale;
    
    public MessageManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // reloadMessages runs this same set-up again itself, so the folder work happens twice on
        // construction.
        saveDefaultMessages();
        reloadMessages();
    }
    
    /**
     * Сохраняет файл сообщений по умолчанию
     */
    public void saveDefaultMessages() {
        // Every other file helper builds paths from messagesDirectory, so it has to be assigned
        // before them.
        messagesDirectory = new File(plugin.getDataFolder(), "messages");
        messagesDirectory.mkdirs();
        // Must run before the bundled ru.yml is saved, because once ru.yml exists the legacy file
        // is no longer copied.
        migrateLegacyMessages();
        saveBundledLocale("ru");
        saveBundledLocale("en");
    }
    
    /**
     * Перезагружает файл сообщений
     */
    public void reloadMessages() {
        // Repeating the set-up restores deleted bundled files before the locale is chosen.
        saveDefaultMessages();
        currentLocale = resolveLocale();
        messagesFile = resolveLocaleFile(currentLocale);
        // Sanitizing first means the parser reads the repaired text rather than the raw file.
        sanitizeMessagesFile();
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);

        // For a custom locale with a file on disk but no bundled resource, for example "de", the
        // Russian bundle supplies the defaults.
        InputStream defaultStream = plugin.getResource("messages/" + currentLocale + ".yml");
        if (defaultStream == null) {
            defaultStream = plugin.getResource("messages/ru.yml");
        }
        // With neither resource in the jar, the loaded file is kept without defaults.
        if (defaultStream == null) {
            return;
        }

        try (InputStreamReader reader = new InputStreamReader(defaultStream, StandardCharsets.UTF_8)) {
            YamlConfiguration defaultConfig = YamlConfiguration.loadConfiguration(reader);
            messagesConfig.setDefaults(defaultConfig);
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not close bundled messages: " + exception.getMessage());
        }
    }
    
    /**
     * Возвращает сообщение с заменами цветов
     */
    public String getMessage(String path) {
        // A missing key produces a visible red line naming the path instead of null.
        String fallback = "&cMissing message: " + path;
        String message = messagesConfig == null ? fallback : messagesConfig.getString(path, fallback);
        // Section signs are turned back into '&' so both colour styles pass through the same
        // translation.
        String normalized = TextSanitizer.normalizeText(message).replace('§', '&');
        return ChatColor.translateAlternateColorCodes('&', normalized);
    }
    
    /**
     * Возвращает сообщение с заменами placeholder'ов
     */
    public String getMessage(String path, String... replacements) {
        String message = getMessage(path);
        
        // Заменяем пары ключ-значение
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                message = message.replace(replacements[i], replacements[i + 1]);
            }
        }
        
        return message;
    }
    
    /**
     * Возвращает список строк с заменами цветов и placeholder'ов
     */
    public List<String> getStringList(String path, String... replacements) {
        if (messagesConfig == null) {
            return List.of();
        }

        // Empty for a missing path and for a scalar value; a plain string is then wrapped as a
        // one-line list.
        List<String> rawList = messagesConfig.getStringList(path);
        if (rawList.isEmpty()) {
            String single = messagesConfig.getString(path);
            if (single == null) {
                return List.of();
            }
            rawList = List.of(single);
        }

        List<String> result = new ArrayList<>(rawList.size());
        for (String line : rawList) {
            // format substitutes before translating colours, so '&' codes inside replacement
            // values are coloured here.
            result.add(format(line, replacements));
        }
        return result;
    }

    /**
     * Проверяет наличие сообщения в наборе
     */
    public boolean contains(String path) {
        // Bukkit's contains also answers true for keys that only the bundled defaults hold.
        return messagesConfig != null && messagesConfig.contains(path);
    }

    /**
     * Активный язык сообщений.
     */
    public String getCurrentLocale() {
        return currentLocale == null ? DEFAULT_LOCALE : currentLocale;
    }
    
    /**
     * Отправляет сообщение игроку или в консоль
     */
    public void sendMessage(CommandSender sender, String path) {
        sender.sendMessage(getMessage(path));
    }
    
    /**
     * Отправляет сообщение с заменами
     */
    public void sendMessage(CommandSender sender, String path, String... replacements) {
        sender.sendMessage(getMessage(path, replacements));
    }
    
    /**
     * Отправляет сообщение игроку
     */
    public void sendMessage(Player player, String path) {
        player.sendMessage(getMessage(path));
    }
    
    /**
     * Отправляет сообщение игроку с заменами
     */
    public void sendMessage(Player player, String path, String... replacements) {
        player.sendMessage(getMessage(path, replacements));
    }
    
    /**
     * Отправляет сообщение всем игрокам
     */
    public void broadcastMessage(String path) {
        plugin.getServer().broadcastMessage(getMessage(path));
    }
    
    /**
     * Отправляет сообщение всем с заменами
     */
    public void broadcastMessage(String path, String... replacements) {
        plugin.getServer().broadcastMessage(getMessage(path, replacements));
    }
    
    /**
     * Отправляет заголовок игроку
     */
    public void sendTitle(Player player, String titlePath, String subtitlePath, 
                          int fadeIn, int stay, int fadeOut) {
        // Both lines are looked up, so a missing subtitle key shows the missing-message text as
        // the subtitle.
        player.sendTitle(getMessage(titlePath), getMessage(subtitlePath), fadeIn, stay, fadeOut);
    }
    
    /**
     * Отправляет action bar
     */
    public void sendActionBar(Player player, String path) {
        player.sendActionBar(getMessage(path));
    }
    
    /**
     * Отправляет action bar с заменами
     */
    public void sendActionBar(Player player, String path, String... replacements) {
        player.sendActionBar(getMessage(path, replacements));
    }
    
    /**
     * Сохраняет текущие изменения в файл (если нужно)
     */
    public void saveMessages() {
        // Nothing has been loaded yet, so there is nothing to write.
        if (messagesConfig == null || messagesFile == null) {
            return;
        }
        try {
            messagesConfig.save(messagesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + messagesFile.getName() + ": " + e.getMessage());
        }
    }
    
    /**
     * Возвращает текущую конфигурацию
     */
    public FileConfiguration getConfig() {
        return messagesConfig;
    }
    
    /**
     * Форматирует сообщение с fallback значением
     */
    public String formatWithFallback(String path, String fallback, String... replacements) {
        // Because contains counts bundled defaults, the fallback text is used only for keys in
        // neither file.
        if (contains(path)) {
            return getMessage(path, replacements);
        }

        return format(fallback, replacements);
    }
    
    /**
     * Форматирует список сообщений с fallback значением
     */
    public List<String> formatListWithFallback(String path, List<String> fallback, String... replacements) {
        if (contains(path)) {
            return getStringList(path, replacements);
        }

        // Each fallback line goes through the same repair, substitution and colour steps as stored
        // lines.
        List<String> result = new ArrayList<>(fallback.size());
        for (String line : fallback) {
            result.add(format(line, replacements));
        }
        return result;
    }

    /** Repairs the text, fills in the placeholder/value pairs, then translates the colour codes. */
    private static String format(String text, String... replacements) {
        String result = TextSanitizer.normalizeText(text).replace('§', '&');
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                result = result.replace(replacements[i], replacements[i + 1]);
            }
        }
        return ChatColor.translateAlternateColorCodes('&', result);
    }

    private void sanitizeMessagesFile() {
        // A missing file is left alone; the loader then simply gets an empty configuration.
        if (messagesFile == null || !messagesFile.exists()) {
            return;
        }

        try {
            String raw = Files.readString(messagesFile.toPath(), StandardCharsets.UTF_8);
            String sanitized = TextSanitizer.sanitizeYamlText(raw);
            // The file is written back only when sanitizing changed something; on failure the
            // warning is logged and the unsanitized file is still loaded.
            if (!raw.equals(sanitized)) {
                Files.writeString(messagesFile.toPath(), sanitized, StandardCharsets.UTF_8);
            }
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not sanitize " + messagesFile.getName() + ": " + exception.getMessage());
        }
    }

    private void saveBundledLocale(String locale) {
        File target = new File(messagesDirectory, locale + ".yml");
        // saveResource is called with replace false and only for absent files, so edits to
        // existing files survive.
        if (!target.exists()) {
            plugin.saveResource("messages/" + locale + ".yml", false);
        }
    }

    private void migrateLegacyMessages() {
        File legacyFile = new File(plugin.getDataFolder(), "messages.yml");
        File russianFile = new File(messagesDirectory, "ru.yml");
        // Copies only when the legacy file exists and ru.yml does not; the legacy file itself
        // stays in place.
        if (!legacyFile.exists() || russianFile.exists()) {
            return;
        }

        try {
            Files.copy(legacyFile.toPath(), russianFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not migrate legacy messages.yml: " + exception.getMessage());
        }
    }

    private String resolveLocale() {
        // "locale" wins over "language"; a blank "locale" falls through to "language", then to ru.
        String configured = plugin.getConfig().getString("locale");
        if (configured == null || configured.isBlank()) {
            configured = plugin.getConfig().getString("language", DEFAULT_LOCALE);
        }

        // " EN-GB " becomes "en-gb" after lowering and trimming, then "en_gb", which the next
        // checks map to "en".
        String normalized = configured.toLowerCase(Locale.ROOT).trim().replace('-', '_');
        if (normalized.equals("ru") || normalized.equals("ru_ru")) {
            return "ru";
        }
        if (normalized.equals("en") || normalized.equals("en_us") || normalized.equals("en_gb")) {
            return "en";
        }

        // Any other code is accepted only when a matching file exists, so "de" needs
        // messages/de.yml, otherwise ru is used.
        File customLocale = new File(messagesDirectory, normalized + ".yml");
        return customLocale.exists() ? normalized : DEFAULT_LOCALE;
    }

    private File resolveLocaleFile(String locale) {
        File target = new File(messagesDirectory, locale + ".yml");
        if (target.exists()) {
            return target;
        }

        // resolveLocale returns ru or en without checking the file, so the Russian file is
        // restored here before it is returned.
        saveBundledLocale(DEFAULT_LOCALE);
        return new File(messagesDirectory, DEFAULT_LOCALE + ".yml");
    }
}
