// Stand-in for Minecraft's CreativeModeTabs (intermediary class_7706): a plain host stand-in, not the real game.
package net.minecraft;

public final class class_7706 {
    private static final class_5321<class_2378<class_1761>> TABS =
            class_5321.method_29180(class_2960.method_60655("minecraft", "creative_mode_tab"));

    /** The tools and utilities tab. */
    public static final class_5321<class_1761> field_41060 =
            class_5321.method_29179(TABS, class_2960.method_60655("minecraft", "tools_and_utilities"));

    private class_7706() {
    }
}
