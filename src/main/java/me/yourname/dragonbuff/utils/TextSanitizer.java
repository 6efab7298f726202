/*
 * Cleans text from localization files: strips byte-order marks, undoes one encoding mix-up when
 * that lowers a heuristic score, and, for whole YAML files, swaps characters YAML does not allow
 * for spaces.
 */
package me.yourname.dragonbuff.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Repairs common text corruption in localization files.
 */
public final class TextSanitizer {
    private static final Charset WINDOWS_1251 = Charset.forName("windows-1251");

    private TextSanitizer() {
    }

    public static String sanitizeYamlText(String input) {
        // Null and empty input both come back as an empty string.
        if (input == null || input.isEmpty()) {
            return "";
        }

        String normalized = normalizeText(input);
        StringBuilder result = new StringBuilder(normalized.length());
        // Whole code points are judged, so a character beyond the basic plane keeps both halves.
        for (int i = 0; i < normalized.length(); i += Character.charCount(normalized.codePointAt(i))) {
            int c = normalized.codePointAt(i);
            result.appendCodePoint(isYamlPrintable(c) ? c : ' ');
        }
        return result.toString();
    }

    public static String normalizeText(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }

        // Byte-order marks are dropped wherever they appear, not only at the start.
        String normalized = input.replace("\uFEFF", "");
        String repaired = repairMojibake(normalized);
        return repaired == null ? normalized : repaired;
    }

    private static String repairMojibake(String input) {
        // The text is turned back into windows-1251 bytes and read as UTF-8, which reverses UTF-8
        // text that was once read as windows-1251; characters with no windows-1251 form become
        // '?'.
        String repaired = new String(input.getBytes(WINDOWS_1251), StandardCharsets.UTF_8);
        // Bytes that are not valid UTF-8 decode to the replacement character, so the attempt is
        // discarded.
        if (repaired.contains("\uFFFD")) {
            return null;
        }
        // The repair is kept only if the score strictly drops; plain ASCII comes back unchanged,
        // scores equal, and the input is kept.
        if (mojibakeScore(repaired) >= mojibakeScore(input)) {
            return null;
        }
        return repaired;
    }

    private static int mojibakeScore(String input) {
        int score = 0;
        String lower = input.toLowerCase();
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            // Each occurrence of this fixed set of characters adds one.
            if (c == '\u0440' || c == '\u0441' || c == '\u0452' || c == '\u0453'
                || c == '\u0454' || c == '\u045C' || c == '\u045E') {
                score++;
            }
        }

        // The fixed two-character sequences add on top of their single characters.
        score += count(lower, "\u0432\u0452");
        score += count(lower, "\u0440 ");
        score += count(lower, "\u0441\u045A");
        score += count(lower, "\u0441\u201A");
        return score;
    }

    private static int count(String input, String needle) {
        int count = 0;
        // Occurrences are counted without overlap, since the search resumes after each match.
        for (int index = 0; (index = input.indexOf(needle, index)) >= 0; index += needle.length()) {
            count++;
        }
        return count;
    }

    private static boolean isYamlPrintable(int c) {
        int code = c;
        // Allows tab, line feed, carriage return, printable ASCII, U+0085 and the listed ranges;
        // other control characters, DEL, lone surrogates, U+FFFE and U+FFFF become spaces.
        return code == 0x09
            || code == 0x0A
            || code == 0x0D
            || (code >= 0x20 && code <= 0x7E)
            || code == 0x85
            || (code >= 0xA0 && code <= 0xD7FF)
            || (code >= 0xE000 && code <= 0xFFFD)
            || (code >= 0x10000 && code <= 0x10FFFF);
    }
}
