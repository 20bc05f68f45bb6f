// Stand-in launcher's table of GLFW key names (the codes are GLFW's public key constants), not part of the game.
package standin.host;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** GLFW key codes by name: "K", "ESCAPE", "F1", "GLFW_KEY_K", or a number. */
final class KeyNames {
    private static final Map<String, Integer> CODES = new HashMap<>();

    static {
        for (char c = 'A'; c <= 'Z'; c++) {
            CODES.put(String.valueOf(c), (int) c);
        }
        for (char c = '0'; c <= '9'; c++) {
            CODES.put(String.valueOf(c), (int) c);
        }
        for (int i = 1; i <= 25; i++) {
            CODES.put("F" + i, 289 + i);
        }
        // Only part of GLFW's key set is named here: GLFW also defines codes for keys such as
        // LEFT_SUPER (343), RIGHT_SUPER (347), CAPS_LOCK and the keypad keys, but their names give
        // -1 from this table.
        CODES.put("SPACE", 32);
        CODES.put("APOSTROPHE", 39);
        CODES.put("COMMA", 44);
        CODES.put("MINUS", 45);
        CODES.put("PERIOD", 46);
        CODES.put("SLASH", 47);
        CODES.put("SEMICOLON", 59);
        CODES.put("EQUAL", 61);
        CODES.put("LEFT_BRACKET", 91);
        CODES.put("BACKSLASH", 92);
        CODES.put("RIGHT_BRACKET", 93);
        CODES.put("GRAVE_ACCENT", 96);
        CODES.put("ESCAPE", 256);
        CODES.put("ENTER", 257);
        CODES.put("TAB", 258);
        CODES.put("BACKSPACE", 259);
        CODES.put("INSERT", 260);
        CODES.put("DELETE", 261);
        CODES.put("RIGHT", 262);
        CODES.put("LEFT", 263);
        CODES.put("DOWN", 264);
        CODES.put("UP", 265);
        CODES.put("PAGE_UP", 266);
        CODES.put("PAGE_DOWN", 267);
        CODES.put("HOME", 268);
        CODES.put("END", 269);
        CODES.put("LEFT_SHIFT", 340);
        CODES.put("LEFT_CONTROL", 341);
        CODES.put("LEFT_ALT", 342);
        CODES.put("RIGHT_SHIFT", 344);
        CODES.put("RIGHT_CONTROL", 345);
        CODES.put("RIGHT_ALT", 346);
    }

    private KeyNames() {
    }

    /** The key code, or -1 if the name is unknown. */
    static int code(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        if (key.startsWith("GLFW_KEY_")) {
            key = key.substring("GLFW_KEY_".length());
        }
        if (key.length() > 1 && key.chars().allMatch(Character::isDigit)) {
            return Integer.parseInt(key);
        }
        return CODES.getOrDefault(key, -1);
    }
}
