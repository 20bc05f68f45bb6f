// Stand-in for Minecraft's MutableComponent (intermediary class_5250): a plain host stand-in, not the real game.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_5250 implements class_2561 {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> standinLang;

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 standinLiteral(String text) {
        return new class_5250(text == null ? "null" : text, null, null);
    }

    static class_5250 standinTranslatable(String key, Object[] args) {
        return new class_5250(null, key, args);
    }

    /** Appends a sibling. */
    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    // Styles, colours and formats: the console prints plain text (class_2583 keeps nothing).
    public class_5250 method_27694(UnaryOperator<class_2583> change) {
        // The change function is never called and the style stays as it was, whereas Minecraft
        // applies the function to the component's style.
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) {
            out.append(literal);
        } else {
            // The key is looked up only in mod lang files and then humanised, unlike Minecraft,
            // which reads its loaded language and gives the bare key when the key is unknown.
            out.append(standinFormat(standinTranslate(key), args));
        }
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public String toString() {
        // Gives the plain text, unlike Minecraft, whose toString shows the component's structure,
        // such as its key and arguments.
        return getString();
    }

    /** The en_us text for a key, from every assets/<modid>/lang/en_us.json; the key itself if unknown. */
    public static String standinTranslate(String key) {
        String value = standinLang().get(key);
        if (value != null) {
            return value;
        }
        // Vanilla names are not shipped: a humanised id stands in ("item.minecraft.iron_ingot" -> "Iron Ingot").
        for (String prefix : new String[] {"item.minecraft.", "block.minecraft.", "entity.minecraft."}) {
            if (key.startsWith(prefix)) {
                return standinHumanize(key.substring(prefix.length()));
            }
        }
        return key;
    }

    private static String standinHumanize(String path) {
        StringBuilder out = new StringBuilder();
        for (String part : path.split("[_.]")) {
            if (part.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.toString();
    }

    /** %s, %1$s and %% substitution; a bad template gives the template unchanged. */
    private static String standinFormat(String template, Object[] args) {
        Matcher matcher = FORMAT.matcher(template);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int last = 0;
        try {
            while (matcher.find()) {
                out.append(template, last, matcher.start());
                last = matcher.end();
                String type = matcher.group(2);
                if ("%".equals(type)) {
                    out.append('%');
                    continue;
                }
                if (!"s".equals(type) && !"d".equals(type)) {
                    return template;
                }
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                if (index < 0 || index >= args.length) {
                    return template;
                }
                Object arg = args[index];
                out.append(arg instanceof class_2561 text ? text.getString() : String.valueOf(arg));
            }
        } catch (RuntimeException e) {
            return template;
        }
        out.append(template.substring(last));
        return out.toString();
    }

    private static synchronized Map<String, String> standinLang() {
        if (standinLang == null) {
            standinLang = standinLoadLang();
        }
        return standinLang;
    }

    /** The en_us lang file of every loaded mod id (assets/<id>/lang/en_us.json), as a loader finds it. */
    private static Map<String, String> standinLoadLang() {
        Map<String, String> lang = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = class_5250.class.getClassLoader();
        }
        for (String id : standin.boot.Main.modIds()) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + id + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStream in = files.nextElement().openStream()) {
                        JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                        if (root instanceof JsonObject object) {
                            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                                if (entry.getValue().isJsonPrimitive()) {
                                    lang.put(entry.getKey(), entry.getValue().getAsString());
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                // A missing or broken lang file is skipped: keys stay as they are.
            }
        }
        return lang;
    }
}
