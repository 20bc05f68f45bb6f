// Stand-in for Minecraft's InteractionResult (intermediary class_1269): a plain host stand-in, not the real game.
package net.minecraft;

public final class class_1269 {
    public static final class_1269 field_5812 = new class_1269("SUCCESS", true);
    public static final class_1269 field_5811 = new class_1269("PASS", false);
    public static final class_1269 field_5814 = new class_1269("FAIL", false);
    public static final class_1269 field_21466 = new class_1269("CONSUME", true);

    private final String name;
    private final boolean accepted;

    private class_1269(String name, boolean accepted) {
        this.name = name;
        this.accepted = accepted;
    }

    /** True for SUCCESS and CONSUME: the interaction was handled. */
    public boolean standinAccepted() {
        return accepted;
    }

    @Override
    public String toString() {
        return name;
    }
}
