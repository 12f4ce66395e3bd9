// Stand-in for Minecraft's I18n: the en_us language files found on the classpath, with their format arguments.
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public final class I18n {
    private static Map<String, String> lang;

    private I18n() {}

    private static synchronized Map<String, String> lang() {
        if (lang == null) {
            lang = new HashMap<>();
            try {
                for (String ns : new String[] {"minecraft", "game"}) {
                    Enumeration<URL> urls = I18n.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                    while (urls.hasMoreElements()) {
                        try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet())
                                lang.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return lang;
    }

    public static boolean exists(String key) {
        return lang().containsKey(key);
    }

    /** The translated text with its arguments; an unknown key stands for itself, as in Minecraft. */
    public static String get(String key, Object... args) {
        String pattern = lang().getOrDefault(key, key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            // A bad pattern or argument list gives the raw pattern here, whereas Minecraft's I18n
            // returns it prefixed with "Format error: ".
            return pattern;
        }
    }
}
