// Stand-in for Minecraft's LootItem (intermediary class_77): a plain host stand-in, not the real game.
package net.minecraft;

public class class_77 extends class_79 {
    private final class_1792 item;

    private class_77(class_1792 item) {
        this.item = item;
    }

    /** An entry giving one of the item. */
    public static class_79.class_80<?> method_411(class_1935 item) {
        return new Builder(item.method_8389());
    }

    @Override
    public class_1799 standinCreate() {
        return new class_1799(item);
    }

    @Override
    public String toString() {
        return "item " + item;
    }

    private static final class Builder extends class_79.class_80<Builder> {
        private final class_1792 item;

        Builder(class_1792 item) {
            this.item = item;
        }

        @Override
        public class_79 standinBuild() {
            return new class_77(item);
        }
    }
}
