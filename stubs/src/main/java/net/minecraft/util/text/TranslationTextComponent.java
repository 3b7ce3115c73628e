// Stand-in for the game's net.minecraft.util.text.TranslationTextComponent (the real game is not served by any registry).
package net.minecraft.util.text;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text from the language files: every assets/<namespace>/lang/en_us.json on the classpath. */
public class TranslationTextComponent implements ITextComponent {
    private static final Pattern ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static Map<String, String> language;
    private final String key;

    public TranslationTextComponent(String key) {
        this.key = key;
    }

    @Override
    public String getString() {
        // Only en_us is read, and only from the namespace named by the key's second dot-separated
        // part, so "block.mymod.lamp" reads mymod; the game looks every key up in one table for
        // the chosen language.
        String namespace = key.contains(".") ? key.split("\\.")[1] : key;
        return lang(namespace).getOrDefault(key, key);
    }

    private static synchronized Map<String, String> lang(String namespace) {
        if (language == null) {
            language = new HashMap<>();
        }
        if (!language.containsKey("#" + namespace)) {
            language.put("#" + namespace, "");
            try (InputStream in = TranslationTextComponent.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
                if (in != null) {
                    StringBuilder sb = new StringBuilder();
                    InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                    char[] buf = new char[4096];
                    for (int n; (n = reader.read(buf)) > 0; ) {
                        sb.append(buf, 0, n);
                    }
                    Matcher m = ENTRY.matcher(sb);
                    while (m.find()) {
                        language.put(m.group(1), m.group(2).replace("\\\"", "\"").replace("\\\\", "\\"));
                    }
                }
            } catch (java.io.IOException ignored) {
                // no language file: keys stand for themselves
            }
        }
        return language;
    }

    @Override
    public String toString() {
        return getString();
    }
}
