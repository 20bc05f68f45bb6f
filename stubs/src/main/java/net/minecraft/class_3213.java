// Stand-in for Minecraft's ServerBossEvent (intermediary class_3213): a plain host stand-in, not the real game.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A boss bar shown to a set of players. What a player sees is printed as
 * "[to <Name>] [bossbar] <name> (<percent>%)" whenever it changes for that player.
 */
public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();
    /** What each player was last shown of this bar. */
    private final Map<UUID, String> shown = new HashMap<>();
    private boolean visible = true;

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 overlay) {
        super(name, color, overlay);
    }

    public void method_14088(class_3222 player) {
        if (players.add(player)) {
            standinShow(player);
        }
    }

    public void method_14089(class_3222 player) {
        players.remove(player);
    }

    public void method_14094() {
        players.clear();
    }

    @Override
    public void method_5408(float progress) {
        super.method_5408(progress);
        players.forEach(this::standinShow);
    }

    @Override
    public void method_5413(class_2561 name) {
        super.method_5413(name);
        players.forEach(this::standinShow);
    }

    /** The bar as text: "<name> (<percent>%)". */
    public String standinText() {
        return name.getString() + " (" + Math.round(progress * 100.0F) + "%)";
    }

    private void standinShow(class_3222 player) {
        if (!visible) {
            return;
        }
        String text = standinText();
        if (!text.equals(shown.put(player.method_5667(), text))) {
            System.out.println("[to " + player.method_5820() + "] [bossbar] " + text);
        }
    }
}
