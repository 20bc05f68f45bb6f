// Stand-in for Minecraft's ChatFormatting (intermediary class_124): a plain host stand-in, not the real game.
package net.minecraft;

public enum class_124 {
    field_1074("black", 0x000000),
    field_1058("dark_blue", 0x0000AA),
    field_1077("dark_green", 0x00AA00),
    field_1062("dark_aqua", 0x00AAAA),
    field_1079("dark_red", 0xAA0000),
    field_1064("dark_purple", 0xAA00AA),
    field_1065("gold", 0xFFAA00),
    field_1080("gray", 0xAAAAAA),
    field_1063("dark_gray", 0x555555),
    field_1078("blue", 0x5555FF),
    field_1060("green", 0x55FF55),
    field_1075("aqua", 0x55FFFF),
    field_1061("red", 0xFF5555),
    field_1076("light_purple", 0xFF55FF),
    field_1054("yellow", 0xFFFF55),
    field_1068("white", 0xFFFFFF),
    field_1051("obfuscated", -1),
    field_1067("bold", -1),
    field_1055("strikethrough", -1),
    field_1073("underline", -1),
    field_1056("italic", -1),
    field_1070("reset", -1);

    private final String standinName;
    private final int standinColor;

    class_124(String name, int color) {
        this.standinName = name;
        this.standinColor = color;
    }

    /** RGB colour, or -1 for a format code. */
    public int standinColor() {
        return standinColor;
    }

    public boolean standinIsColor() {
        return standinColor >= 0;
    }

    @Override
    public String toString() {
        return standinName;
    }
}
