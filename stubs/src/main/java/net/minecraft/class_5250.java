// Stand-in for Minecraft's MutableComponent (intermediary class_5250): a plain host stand-in, not the real game.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class class_5250 implements class_2561 {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static Map<String, String> standinLang;

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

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

    /** Changes the style through the given function. */
    public class_5250 method_27694(UnaryOperator<class_2583> change) {
        style = change.apply(style);
        return this;
    }

    /** Adds a colour or format. */
    public class_5250 method_27692(class_124 formatting) {
        style = style.method_10977(formatting);
        return this;
    }

    /** Adds several colours or formats. */
    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) {
            style = style.method_10977(formatting);
        }
        return this;
    }

    public class_2583 standinStyle() {
        return style;
    }

    public List<class_2561> standinSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    /** The translation key, or null for literal text. */
    public String standinKey() {
        return key;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (key == null) {
            out.append(literal);
        } else {
            out.append(standinFormat(standinTranslate(key), args));
        }
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public String toString() {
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

    public static boolean standinHasTranslation(String key) {
        return standinLang().containsKey(key);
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

    /** Forgets the loaded lang files (for tests that add files). */
    public static synchronized void standinReloadLang() {
        standinLang = null;
    }

    private static Map<String, String> standinLoadLang() {
        Map<String, String> lang = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = class_5250.class.getClassLoader();
        }
        List<URL> files = new ArrayList<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                standinCollect(roots.nextElement(), files);
            }
            // Jars without directory entries: try the known namespaces directly.
            for (String ns : new String[] {"minecraft", "siegecore", "seasonsystem"}) {
                Enumeration<URL> direct = loader.getResources("assets/" + ns + "/lang/en_us.json");
                while (direct.hasMoreElements()) {
                    URL url = direct.nextElement();
                    if (!files.contains(url)) {
                        files.add(url);
                    }
                }
            }
        } catch (Exception ignored) {
            // No lang files: keys stay as they are.
        }
        for (URL url : files) {
            try (InputStream in = url.openStream()) {
                JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                if (root instanceof JsonObject object) {
                    for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                        if (entry.getValue().isJsonPrimitive()) {
                            lang.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            } catch (Exception ignored) {
                // A broken lang file is skipped.
            }
        }
        return lang;
    }

    private static void standinCollect(URL assets, List<URL> files) throws Exception {
        if ("file".equals(assets.getProtocol())) {
            File[] namespaces = new File(assets.toURI()).listFiles(File::isDirectory);
            if (namespaces == null) {
                return;
            }
            for (File ns : namespaces) {
                File file = new File(ns, "lang/en_us.json");
                if (file.isFile()) {
                    files.add(file.toURI().toURL());
                }
            }
            return;
        }
        URLConnection connection = assets.openConnection();
        if (connection instanceof JarURLConnection jarConnection) {
            JarFile jar = jarConnection.getJarFile();
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("assets/") && name.toLowerCase(Locale.ROOT).endsWith("/lang/en_us.json")
                        && name.split("/").length == 4) {
                    files.add(new URL("jar:" + jarConnection.getJarFileURL() + "!/" + name));
                }
            }
        }
    }
}
