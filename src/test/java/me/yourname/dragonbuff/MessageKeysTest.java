package me.yourname.dragonbuff;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Checks that every message key the main code passes to the message manager as a string literal
 * exists as a string in both bundled language files. It scans the Java sources with a regex,
 * collects the keys and reports the missing ones for each locale.
 */
class MessageKeysTest {
    /** Keys handed to MessageManager by literal: sendMessage(target, "key"...), getMessage("key"...), sendTitle(p, "title", "subtitle"...). */
    private static final Pattern SENT = Pattern.compile(
        "(?:sendMessage\\(\\w+, |getMessage\\(|sendTitle\\(\\w+, |sendActionBar\\(\\w+, )\"([a-z0-9-]+(?:\\.[a-z0-9-]+)+)\"(?:, \"([a-z0-9-]+(?:\\.[a-z0-9-]+)+)\")?");

    @Test
    void everySentMessageKeyResolvesInBothLanguages() throws IOException {
        // A TreeSet removes duplicate keys and sorts them, so a failure lists the missing keys in
        // a stable order.
        TreeSet<String> keys = new TreeSet<>();
        // Paths are relative to the project root, so the test must run from that directory.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                Matcher matcher = SENT.matcher(Files.readString(file));
                while (matcher.find()) {
                    keys.add(matcher.group(1));
                    if (matcher.group(2) != null) {
                        keys.add(matcher.group(2));
                    }
                }
            }
        }
        for (String locale : List.of("ru", "en")) {
            YamlConfiguration messages = YamlConfiguration.loadConfiguration(new File("src/main/resources/messages/" + locale + ".yml"));
            // Comparing to an empty list makes a failure print exactly the keys missing from that
            // locale.
            assertEquals(List.of(), keys.stream().filter(key -> !messages.isString(key)).toList(), locale);
        }
    }
}
